/*
 * Shows a dialog that makes the user change whichever of the login name, shop name and contact
 * fields the passed User flags with the value 1, then sends the changes through
 * SensetiveModifyPresenter. onCreate reads the User from the arguments and stores hash codes of
 * its original values. Each edit hashes the trimmed inputs, colours every flagged row, and enables
 * the modify button only when all flagged fields differ from their originals. A click on modify
 * validates the input, builds a parameter map and calls presenter.modify, whose result arrives in
 * onSuccess or onFail. The left toolbar image logs the user out and closes the dialog without
 * saving.
 */
package com.meituan.epassport.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.utils.EncodingUtil;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;

public class SensetiveModifyFragment extends SimpleDialogFragment implements SensetiveModifyConcat.View, TextWatcher{
    private static final String TAG = "SenseModify";
    private SensetiveModifyPresenter presenter;
    private User mUser;
    private SimpleActionBar mToolbar;
    private LinearLayout lvAccountWrapper;
    private TextView tvHintLogin;
    private LinearLayout lvShopWrapper;
    private TextView tvHintShopname;
    private LinearLayout lvContactWrapper;
    private TextView tvHintContact;
    private EditText etAccount;
    private EditText etContactName;
    private EditText etShopName;
    private Button btnModify;

    /**
     * Hash codes of the original values, set in onCreate. A null or empty original is stored as 0,
     * which equals "".hashCode(), so an emptied field still counts as unchanged from an empty
     * original.
     */
    private int preAccountHash = 0;
    private int preShopNameHash = 0;
    private int preContactNameHash = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resize mode makes the soft keyboard shrink the dialog window instead of covering the
        // input rows; both the dialog and its window are null-checked first.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mUser is null when the arguments carry no "user" entry. The dialog then closes without
        // binding any view, so the view fields and listeners stay unset.
        if(mUser == null){
            dismiss();
        }else {
            mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
            lvAccountWrapper = (LinearLayout)view.findViewById(R.id.lv_account_wrapper);
            tvHintLogin = (TextView) view.findViewById(R.id.tv_hint_login);
            lvShopWrapper = (LinearLayout)view.findViewById(R.id.lv_shop_wrapper);
            tvHintShopname = (TextView) view.findViewById(R.id.tv_hint_shopname);
            lvContactWrapper = (LinearLayout)view.findViewById(R.id.lv_contact_wrapper);
            tvHintContact = (TextView) view.findViewById(R.id.tv_hint_contact);
            etAccount = (EditText) view.findViewById(R.id.et_account);
            etContactName = (EditText)view.findViewById(R.id.et_contact);
            etShopName = (EditText) view.findViewById(R.id.et_shopname);
            // Only rows whose flag equals 1 are shown. The same flag checks in checkHashChanged,
            // preCheckModify and getModifyParams keep hidden rows out of the comparison, the
            // validation and the request.
            lvAccountWrapper.setVisibility(mUser.getLoginSensitive() ==1 ? View.VISIBLE : View.GONE);
            lvShopWrapper.setVisibility(mUser.getNameSensitive() ==1 ? View.VISIBLE : View.GONE);
            lvContactWrapper.setVisibility(mUser.getContactSensitive() ==1 ? View.VISIBLE : View.GONE);
            etShopName.setText(mUser.getName() == null ? "" : mUser.getName());
            etAccount.setText(mUser.getLogin() == null ? "" : mUser.getLogin());
            etContactName.setText(mUser.getContact() == null ? "" : mUser.getContact());
            // Places the cursor after the prefilled text, or at 0 when the value is null.
            etShopName.setSelection(mUser.getName() == null ? 0 : mUser.getName().length());
            etAccount.setSelection(mUser.getLogin() == null ? 0 : mUser.getLogin().length());
            etContactName.setSelection(mUser.getContact() == null ? 0 : mUser.getContact().length());
            btnModify = (Button) view.findViewById(R.id.btn_modify);
            btnModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If validation fails, preCheckModify has already shown a toast through onFail
                    // and no request is sent.
                    if(preCheckModify()){
                        HashMap<String, String> params = getModifyParams();
                        presenter.modify(params);
                    }
                }
            });

            mToolbar.setLeftImage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing once isAlive reports false, so logout is never started from a
                    // detached fragment.
                    if(!isAlive()){
                        return;
                    }
                    //强制退出登录
                    EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
                        @Override
                        public void onLogoutSuccess() {
                            // The toast uses the application context because the dialog is usually
                            // dismissed before the callback arrives.
                            ToastUtil.show(V2SdkDelegate.application, "该账号已强制登出");
                        }

                        @Override
                        public void onLogoutFailure(String msg) {

                        }
                    });
                    // Dismisses at once without waiting for the logout result. Allowing state loss
                    // lets the dismissal go through even after the activity has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            //login name contact
            etShopName.addTextChangedListener(this);
            // The listeners are attached after the setText calls above, so prefilling does not
            // trigger afterTextChanged. The button therefore keeps its layout-defined enabled
            // state until the first edit.
            etContactName.addTextChangedListener(this);
            etAccount.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An edit in any one field rechecks all three, so the button state always reflects the
        // whole form.
        if(checkHashChanged()){
            btnModify.setEnabled(true);
        }else {
            btnModify.setEnabled(false);
        }
    }

    /**
     * For each flagged field, compares the hash of the trimmed current text with the stored
     * original. An unchanged row shows its hint and the red background; a changed row hides the
     * hint and turns green. Returns true only if every flagged field changed, and true when no
     * field is flagged. Example: original login "abc" and typed "abc " trim to the same string, so
     * the hashes match, the row turns red and the result is false.
     */
    private boolean checkHashChanged(){
        int curAccountHash = etAccount.getText() == null ? 0 :  etAccount.getText().toString().trim().hashCode();
        int curShopNameHash = etShopName.getText() == null ? 0: etShopName.getText().toString().trim().hashCode();
        int curContactHash = etContactName.getText() == null ? 0 : etContactName.getText().toString().trim().hashCode();
        // Starts true and is ANDed with each flagged field's result, so one unchanged field makes
        // the whole result false.
        boolean isChange = true;
        Drawable redDrawable = ContextCompat.getDrawable(getContext(), R.drawable.biz_sensetive_modify_item_bg);
        Drawable greenDrawable = ContextCompat.getDrawable(getContext(), R.drawable.biz_sensetive_modify_item_bg_success);
        if(mUser.getLoginSensitive() == 1){
            isChange &= curAccountHash != preAccountHash;
            tvHintLogin.setVisibility(curAccountHash == preAccountHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroud((View) etAccount.getParent(), curAccountHash == preAccountHash ? redDrawable : greenDrawable);
        }

        if(mUser.getNameSensitive() == 1){
            isChange &= curShopNameHash != preShopNameHash;
            tvHintShopname.setVisibility(curShopNameHash == preShopNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroud((View) etShopName.getParent(), curShopNameHash == preShopNameHash ? redDrawable : greenDrawable);
        }

        if(mUser.getContactSensitive() == 1){
            isChange &= curContactHash != preContactNameHash;
            tvHintContact.setVisibility(curContactHash == preContactNameHash ? View.VISIBLE : View.GONE);
            ViewUtils.setBackgroud((View) etContactName.getParent(), curContactHash == preContactNameHash ? redDrawable : greenDrawable);
        }

        return isChange;
    }

    /**
     * Checks the flagged fields in the order login, shop name, contact. It stops at the first
     * value that is empty after trimming or fails the UTF-8 check, shows that field's message and
     * returns false.
     */
    private boolean preCheckModify(){
        if(mUser.getLoginSensitive() == 1){
            String account = etAccount.getText() == null ? "" : etAccount.getText().toString().trim();
            if(TextUtils.isEmpty(account)){
                onFail("请输入登录名...");
                return false;
            }else if(!EncodingUtil.validateUtf8(account)){
                onFail("登录名存在非法字符");
                return false;
            }
        }

        if(mUser.getNameSensitive() == 1){
            String shopname = etShopName.getText() == null ? "" : etShopName.getText().toString().trim();
            if(TextUtils.isEmpty(shopname)){
                onFail("请输入商家名称...");
                return false;
            }else if(!EncodingUtil.validateUtf8(shopname)){
                onFail("商家名称存在非法字符");
                return false;
            }
        }

        if(mUser.getContactSensitive() == 1){
            String contactName = etContactName.getText() == null ? "" : etContactName.getText().toString().trim();
            if(TextUtils.isEmpty(contactName)){
                onFail("请输入联系人信息...");
                return false;
            }else if(!EncodingUtil.validateUtf8(contactName)){
                onFail("联系人存在非法字符");
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the keys "login", "name" and "contact" for the flagged fields only. Values are trimmed
     * the same way as in preCheckModify, so the request matches what was validated.
     */
    private HashMap<String, String> getModifyParams(){
        HashMap<String, String> modifyParams = new HashMap<>();
        if(mUser.getLoginSensitive() == 1){
            modifyParams.put("login", etAccount.getText().toString().trim());
        }
        if(mUser.getNameSensitive() == 1){
            modifyParams.put("name", etShopName.getText().toString().trim());
        }
        if(mUser.getContactSensitive() == 1){
            modifyParams.put("contact", etContactName.getText().toString().trim());
        }
        return modifyParams;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SensetiveModifyPresenter(this);
        // getArguments() must be non-null here or this line throws. A missing "user" entry leaves
        // mUser null, and onViewCreated then dismisses the dialog.
        mUser = (User) getArguments().get("user");

        if (mUser != null) {
            // Hashes the raw stored values; null or empty becomes 0 so it matches an empty field
            // in checkHashChanged.
            this.preAccountHash = TextUtils.isEmpty(mUser.getLogin()) ? 0 : mUser.getLogin().hashCode();
            this.preShopNameHash = TextUtils.isEmpty(mUser.getName()) ? 0 : mUser.getName().hashCode();
            this.preContactNameHash = TextUtils.isEmpty(mUser.getContact()) ? 0 : mUser.getContact().hashCode();
        }
    }

    @Override
    public int mode(){
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout's own background show. The
        // layout is inflated without a parent because the dialog window hosts it.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view =  inflater.inflate(R.layout.v2_fragment_sensetive_modify, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the presenter clears its subscriptions, so a modify response that arrives
        // later is not delivered to this fragment.
        if(this.presenter != null){
            this.presenter.destroy();
        }
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void dissProgress() {
        dismissLoading();
    }

    @Override
    public void onPostSuccess(Object data) {

    }

    @Override
    public void onPostFailure(EpassportException e) {

    }

    @Override
    public void onSuccess() {
        // Clears all three sensitivity flags, copies the trimmed inputs into the user and persists
        // it. The updated user then goes to dialogListener when one is set. This method does not
        // dismiss the dialog itself.
        mUser.setContactSensitive(0);
        mUser.setNameSensitive(0);
        mUser.setLoginSensitive(0);
        String curAccount = etAccount.getText().toString().trim();
        String curShopName = etShopName.getText().toString().trim();
        String curContactName = etContactName.getText().toString().trim();
        mUser.setContact(curContactName);
        mUser.setName(curShopName);
        mUser.setLogin(curAccount);
        StoreDelegate.saveUserInfo(getContext(), mUser);
        if(dialogListener != null){
            dialogListener.onChanged(mUser);

        }
    }

    @Override
    public void onFail(String msg) {
        // The toast uses the application context, so it can still be shown when the fragment's own
        // context is gone.
        ToastUtil.show(V2SdkDelegate.application, msg);
    }

    @Override
    public boolean isAlive() {
        return Utils.isAlive(this);
    }

}
