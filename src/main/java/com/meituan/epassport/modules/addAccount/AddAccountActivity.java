/*
 * Shows the account-login form as an add-account screen. onCreate sets up the toolbar with a back
 * button and title, and builds a view state that keeps the tenant input only when the theme shows
 * a tenant. showFragment then reuses the fragment already in the container, or creates one. Either
 * way it installs this view state and a new AddAccountPresenter before the fragment is used.
 */
package com.meituan.epassport.modules.addAccount;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.view.AccountLoginFragment;
import com.meituan.epassport.theme.BizThemeManager;

public class AddAccountActivity extends BaseActivity {

    private static final String ADD_ACCOUNT = "保存";
    private AccountLoginFragment mAccountLoginFragment;
    private AccountLoginViewState mViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_acount_add, true);
        showBackButton();
        setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        setToolbarTitle(getString(R.string.add_account));
        mViewState =
            new AccountLoginViewState.Builder()
                .keepTenantInput(BizThemeManager.THEME.isShowTenant())
                .keepWaimaiHint(false)
                .build();
        showFragment();
    }

    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment found here was restored with the activity, so it is reused instead of adding
        // a second copy to the container.
        mAccountLoginFragment =(AccountLoginFragment)fm.findFragmentById(R.id.add_fragment);
        if (mAccountLoginFragment == null) {
            mAccountLoginFragment = AccountLoginFragment.newInstance(ADD_ACCOUNT, null, 2);
        }
        // Both branches install the view state and presenter; only a fragment that is not yet
        // attached is added through a transaction.
        if (mAccountLoginFragment.isAdded()) {
            mAccountLoginFragment.onCreateViewStateHook(mViewState).onCreatePresenterHook(
                new AddAccountPresenter(mAccountLoginFragment,this));
        } else {
            mAccountLoginFragment.onCreateViewStateHook(mViewState).onCreatePresenterHook(
                new AddAccountPresenter(mAccountLoginFragment,this));
            // commitAllowingStateLoss lets the add go through even after instance state was saved,
            // though such a transaction can be lost if the activity is later restored.
            fm.beginTransaction().add(R.id.add_fragment, mAccountLoginFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
