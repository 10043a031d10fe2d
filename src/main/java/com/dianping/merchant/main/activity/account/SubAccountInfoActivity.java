/*
 * Shows one managed sub-account of a shop and lets the user switch it into edit mode and submit
 * changes. onCreate reads the account object from the intent, or builds a fixed sample when the
 * schemetest parameter is 1. It then fills the form through setupView and requests the module
 * names of the account's permissions. The shop and permission rows open picker screens whose
 * results update shopId, shopName, moduleName and functionIds. Submit validates the form, refuses
 * an unchanged form and posts the update, while both requests are kept in fields so the callbacks
 * can tell them apart by reference.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.BasicItem;
import com.dianping.widget.BasicSingleEditItem;
import com.dianping.widget.PhoneNumberLayout;

public class SubAccountInfoActivity extends MerchantActivity implements View.OnClickListener {

    /**
     * These start from the account object and are replaced by the shop and permission picker
     * results in onActivityResult; functionIds stays null until the permission picker returns.
     */
    int shopId;
    String shopName, moduleName, functionIds;
    /**
     * Filled by subShopAccount from the form; checkName and checkPhone put the original values
     * back here when the field is left empty.
     */
    String accountName, accountPhoneNo, accountPwd;
    /**
     * isEdit starts false and only the edit button turns it on; ifFuntionModified turns on once
     * the permission picker returns OK and is sent as 1 or 0.
     */
    boolean isEdit, ifFuntionModified;

    BasicSingleEditItem accountItem, pwdItem;
    BasicItem shopItem, permissionItem;

    Button editButton, submitButton;
    DPObject dpAccount;

    /**
     * Non-null only while a request is in flight; the callbacks compare the incoming request
     * against these by reference.
     */
    MApiRequest subShopAccountReq;
    MApiRequest shopAccountInfoReq;
    private PhoneNumberLayout mPhoneNumberLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // With schemetest set to 1, a fixed sample account is built so the screen opens without an
        // account object in the intent.
        if(getStringParam("schemetest") != null && getStringParam("schemetest").equals("1")) {
            dpAccount = new DPObject("ManagedShopAccountDo")
                    .edit()
                    .putBoolean("IsEdit", true).putString("MobileNo", "13800000000").putString("Region", "中国").putString("AccountName", "demoaccount01").putInt("AccountId", 29599910).putString("InterCode", "+86").putString("ShopName", "示例店铺(测试店)").putInt("ShopId", 17165396).generate();
        }
        else {
            dpAccount = getDPObjectParam("managedshopaccountdo");
            // Without a ManagedShopAccountDo the screen cannot fill its fields, so it closes
            // before any field below is read.
            if (!DSUtils.isDPObjectof(dpAccount, "ManagedShopAccountDo")) {
                showShortToast("缺少必要参数");
                finish();
                return;
            }
        }

        shopId = dpAccount.getInt("ShopId");
        shopName = dpAccount.getString("ShopName");
        moduleName = dpAccount.getString("ModuleNames");

        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
        // setupView uses mPhoneNumberLayout, so it must run after the lookup and bindActivity
        // above.
        setupView();

        // Asks for the current module names of this account's permissions; onRequestFinish
        // replaces the subtitle taken from the intent with the answer.
        shopAccountInfoReq = mapiPost(
                "https://apie.dianping.com/mapi/findmodulenames.mp", this, "shopid",
                dpAccount.getInt("ShopId") + "", "currentshopaccountid",
                dpAccount.getInt("AccountId") + "",
                "edper", accountService().edper());

        mapiService().exec(shopAccountInfoReq, this);
    }

    private void initView(){
        shopItem = (BasicItem) findViewById(R.id.shop);
        accountItem = (BasicSingleEditItem) findViewById(R.id.account);
        pwdItem = (BasicSingleEditItem) findViewById(R.id.pwd);
        permissionItem = (BasicItem) findViewById(R.id.permission);

        editButton = (Button) findViewById(R.id.edit);
        submitButton = (Button) findViewById(R.id.submit);

        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.shop).setOnClickListener(this);
        findViewById(R.id.permission).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
	void setupView(){

        // The edit button follows the account's IsEdit flag, while the rest of the form follows
        // the isEdit field, so the form starts read-only either way.
        if (!dpAccount.getBoolean("IsEdit")) {
            editButton.setVisibility(View.GONE);
        }

        shopItem.setClickable(isEdit);
        shopItem.setSubTitle(dpAccount.getString("ShopName"));

        accountItem.getEditText().setEnabled(isEdit);
        // Current values are shown as hints rather than text, so an untouched field reads back as
        // empty and the check methods fall back to the original value.
        accountItem.setEditHint(dpAccount.getString("AccountName"));

        pwdItem.getEditText().setEnabled(isEdit);
        pwdItem.getEditText().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // In read-only mode a masked placeholder is shown; in edit mode the hint is blank, and an
        // empty password is sent as no change.
        pwdItem.setEditHint(isEdit?"":"******");

        permissionItem.setClickable(isEdit);
        permissionItem.setSubTitle(moduleName);

        // An indicator of 0 shows no arrow, matching the row not being clickable.
        shopItem.setIndicator(isEdit?R.drawable.arrow_normal:0);
        permissionItem.setIndicator(isEdit?R.drawable.arrow_normal:0);

        mPhoneNumberLayout.setColor(getResources().getColor(R.color.text_color_gray));
        mPhoneNumberLayout.setEnabled(isEdit);
        mPhoneNumberLayout.setInputHint(dpAccount.getString("MobileNo"));
        mPhoneNumberLayout.setCountryCode(dpAccount.getString("InterCode"), dpAccount.getString("Region"));
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.sub_account_info_activity);
    }

    void subShopAccount(){

        accountName = accountItem.getEditString();
        accountPwd = pwdItem.getEditString();
        accountPhoneNo = mPhoneNumberLayout.getPhoneNumber();
        String countryCode = mPhoneNumberLayout.getCountryCode();

        // Each check shows its own message and focuses the bad field; evaluation stops at the
        // first failure.
        if (!checkName(accountName)
                || !checkPwd(accountPwd)
                || !checkPhone(accountPhoneNo)) {
            return;
        }

        // After the checks, an empty name or phone already holds the original value, so an
        // untouched form with no picker changes matches every clause here and nothing is sent.
        if(accountName.equals(dpAccount.getString("AccountName")) && accountPwd.equals("") && !ifFuntionModified && accountPhoneNo.equals(dpAccount.getString("MobileNo")) && shopId==dpAccount.getInt("ShopId") && countryCode.equals(dpAccount.getString("InterCode"))){
            showAlertDialog("提示","请至少更改一项内容！");
            return;
        }

        // Posts the edit with isnew false and the current account id; the password is empty when
        // it was left unchanged.
        subShopAccountReq = mapiPost(
                "https://apie.dianping.com/mapi/createorupdateaccount.mp", this,
                "accountname", accountName, "password", accountPwd, "functionids","", 
                "mobileno",accountPhoneNo,"intercode",countryCode,"shopid",shopId+"", "isnew", "false","iffuntionmodified",ifFuntionModified?"1":"0","currentaccountid", dpAccount.getInt("AccountId") + "","functionids",functionIds,"edper", accountService().edper());

        mapiService().exec(subShopAccountReq, this);
        showProgressDialog("正在修改账号...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {

        dismissDialog();

        // The submit result shows the server's Content text and closes the screen with RESULT_OK.
        if(request == subShopAccountReq) {
            subShopAccountReq = null;
            DPObject res = (DPObject) response.result();
            showShortToast(res.getString("Content"));
            setResult(Activity.RESULT_OK);
            finish();
        }
        else if(request == shopAccountInfoReq) {
            shopAccountInfoReq = null;
            DPObject res = (DPObject) response.result();
            moduleName = res.getString("ModuleNames");
            permissionItem.setSubTitle(moduleName);
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {

        dismissDialog();
        // The error text is shown for either request before the field that tracks it is cleared.
        showShortToast(response.message().content());

        if(request == subShopAccountReq) {
            subShopAccountReq = null;
        }
        else if(request == shopAccountInfoReq) {
            shopAccountInfoReq = null;
        }

    }

    @Override
    public void onProgressDialogCancel(){
        // Only one request is aborted per cancel, with the submit request taking priority over the
        // module-name lookup.
        if (subShopAccountReq != null) {
            mapiService().abort(subShopAccountReq, this, true);
            subShopAccountReq = null;
        } else if (shopAccountInfoReq != null) {
            mapiService().abort(shopAccountInfoReq, this, true);
            shopAccountInfoReq = null;
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.edit){

            isEdit = true;
            setupView();

            editButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);

        }
        else if (v.getId()==R.id.submit) {

            subShopAccount();

        }
        else if(v.getId()==R.id.shop){

            // Request code 1 opens the shop picker with the current selection; onActivityResult
            // handles its result.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bindshoplist"));
            intent.putExtra("selectshopname", shopName);
            intent.putExtra("selectshopid", shopId);
            startActivityForResult(intent, 1);

        }
        else if(v.getId()==R.id.permission){

            // Request code 2 opens the permission picker and passes the previous selection and
            // modified flag along.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://bindprivileges"));
            intent.putExtra("managedshopaccountdo", dpAccount);
            intent.putExtra("functionids", functionIds);
            intent.putExtra("iffuntionmodified", ifFuntionModified);
            startActivityForResult(intent, 2);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A shop result is applied only if it is a BindShopInfoDo; anything else leaves the
        // current shop in place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            DPObject shopInfo = data.getParcelableExtra("shopinfo");
            if (DSUtils.isDPObjectof(shopInfo, "BindShopInfoDo")){
                shopName = shopInfo.getString("ShopName");
                shopId = shopInfo.getInt("ShopId");
                shopItem.setSubTitle(shopName);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            moduleName = data.getStringExtra("modulename");
            functionIds = data.getStringExtra("functionids");
            permissionItem.setSubTitle(moduleName);
            // Marks permissions as changed even if the same set was picked, so a later submit is
            // not treated as unchanged.
            ifFuntionModified = true;
        }
    }

    private boolean checkName(String str) {
        boolean ret = true;
        String number = "^[0-9]*$";
        String alphanumeric = "[0-9A-Za-z]{6,30}$";

        // An empty name keeps the original one. Otherwise an all-digit name needs at least 9
        // digits (12345678 fails, 123456789 passes), and any name must be 6 to 30 letters or
        // digits, since matches checks the whole string.
        if (TextUtils.isEmpty(str)) {
            accountName = dpAccount.getString("AccountName");
        } else if (str.matches(number) && str.length() < 9) {
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            accountItem.getEditText().requestFocus();
            ret = false;
        } else if (!str.matches(alphanumeric)) {
            showAlertDialog("提示", "账号由6-30位英文或数字组成,纯数字需多于8位");
            accountItem.getEditText().requestFocus();
            ret = false;
        }

        return ret;
    }

    private boolean checkPwd(String str) {
        boolean ret = true;

        // An empty password is accepted as no change; otherwise the length must be 6 to 32, so 5
        // or 33 characters are rejected.
        if (!TextUtils.isEmpty(str)) {         
            if (str.length() < 6 || str.length() > 32) {
                showAlertDialog("提示", "密码长度6-32位");
                pwdItem.getEditText().requestFocus();
                ret = false;
            }
        }

        return ret;
    }

    private boolean checkPhone(String str) {
        boolean ret = true;

        // An empty number falls back to the account's MobileNo; any other number must pass
        // OtherUtils.checkPhoneNo.
        if (TextUtils.isEmpty(str)) {      
            accountPhoneNo = dpAccount.getString("MobileNo");
        } else if (!OtherUtils.checkPhoneNo(str)) {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            ret = false;
        }

        return ret;
    }

}
