/*
 * Screen that renames the signed-in account. It shows the current login from the SDK and enables
 * the complete button only while the new-name field has text. A tap passes that text to the
 * presenter. The presenter reports back through changeSuccess, which stores the new name, shows a
 * toast and closes, or through changeFailed, which shows the server's message.
 */
package com.meituan.epassport.modules.reset.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.base.SchedulerProvider;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.ToastUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChangeAccountActivity extends BaseActivity
        implements ChangeAccountContract.View {

    /**
     * Set in createPresenter and used by the complete button's click handler and onDestroy.
     */
    private ChangeAccountContract.Presenter mPresenter;
    private EditText mNewAccount;
    private Button mCompleteButton;
    private ImageView mClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_activity_change_account, true);
        setToolbarTitle(R.string.change_account);
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());

        // The presenter must exist before handleInteraction subscribes the click handler that
        // calls it.
        mPresenter = createPresenter();
        findViews();
        handleInteraction();
    }

    /**
     * Assigns the field itself as well as returning it, so the assignment in onCreate stores the
     * same object again.
     */
    protected ChangeAccountContract.Presenter createPresenter() {
        mPresenter = new ChangeAccountPresenter(this, SchedulerProvider.getInstance());
        InjectManager.getInstance(this).inject(mPresenter);
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // Clearing drops any in-flight change. If the screen is destroyed before the reply,
        // changeSuccess never runs and the stored name is not updated.
        mPresenter.unSubscribe();
        super.onDestroy();
    }

    private void findViews() {
        TextView mOriginAccount = (TextView) findViewById(R.id.origin_account);
        mNewAccount = (EditText) findViewById(R.id.user_account);
        mClear = (ImageView) findViewById(R.id.username_clear);
        mCompleteButton = (Button) findViewById(R.id.complete_button);
        mCompleteButton.setBackgroundResource(BizThemeManager.THEME.getBtnDrawable());

        // Shown once at creation, e.g. "原账号: alice" for the login alice; it is not refreshed after
        // a change.
        mOriginAccount.setText(String.format("原账号: %s", EPassportSDK.getInstance().getLogin(this)));
    }

    private void handleInteraction(){
        Observable<CharSequence> accountTextChangeOb = RxTextView.textChanges(mNewAccount);
        Observable<Boolean> accountFocusOb = RxView.focusChanges(mNewAccount);
        ObservableUtil.handleClearBtn(mClear, accountTextChangeOb, accountFocusOb);
        ObservableUtil.handleClearBtnClick(mClear, mNewAccount);

        // textChanges emits the field's current text on subscription, so the button starts
        // disabled while the field is empty and follows each later edit.
        accountTextChangeOb.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return !TextUtils.isEmpty(charSequence);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCompleteButton.setEnabled(aBoolean);
            }
        });

        RxView.clicks(mCompleteButton).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The text is sent as typed, with no trimming or format check beyond the non-empty
                // rule above.
                mPresenter.changeAccount(mNewAccount.getText().toString());
            }
        });
    }

    @Override
    public void changeSuccess() {
        // The name is read from the field again when the reply arrives, not taken from the value
        // sent with the request.
        BizPersistUtil.changeAccountName(this, mNewAccount.getText().toString());
        ToastUtil.show(this, getString(R.string.account_changed));
        this.finish();
    }

    @Override
    public void changeFailed(BizApiResponse<IntResult> response) {
        // The local failure string is passed to getErrorMsg along with the response to build the
        // toast text.
        ToastUtil.show(this, response.getErrorMsg(getString(R.string.change_account_failed)));
    }
}
