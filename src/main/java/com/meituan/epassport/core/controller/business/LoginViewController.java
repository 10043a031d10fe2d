/*
 * Builds the login panel: it inflates a layout, wires a ViewPager of login pages and an optional
 * tab strip, and forwards login clicks to an account or mobile presenter. The constructor runs the
 * whole setup in a fixed order: onAttach inflates, onCreate finds the child views and sets the
 * adapter and then the tabs, and finally the view goes to the owner. onPause and onDestroy are
 * passed on to both presenters and to the SMS owner once onInitOwner has created it. Subclasses
 * change the layout, the adapter or the tab handling through the protected hooks.
 */
package com.meituan.epassport.core.controller.business;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.core.business.sms.SendSMSLoginOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.LoginMethodProvider;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

/**
 * @title: 登录展示层
 */
public class LoginViewController extends BasicViewController
        implements DefaultPagerAdapter.PagerListener {

    /**
     * Supplies the activity used for inflation and receives the inflated view; the same owner is
     * given to both presenters and to the SMS owner, and onDestroy sets it to null.
     */
    protected ViewControllerOwner<BizApiResponse<User>> mainOwner;

    protected TabLayout     mLoginTabLayout;
    protected ViewPager mLoginViewPager;

    protected View controllerView;
    // Controller ViewMode 详见 ParamMeasureSpec.java
    protected int viewMode;

    // region 具体到账号/手机的Presenter
    private LoginMethodProvider.Mobile mobilePresenter;
    private LoginMethodProvider.Account accountPresenter;
    /**
     * Stays null until onInitOwner runs, which the constructor does not call; onPause and
     * onDestroy check for null because of this.
     */
    protected LifeCycleViewControllerOwner sendSMSLoginOwner;
    // endregion

    /**
     * constructor
     *
     * @param owner controller owner
     */
    protected LoginViewController(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup root, int mode) {
        this.mainOwner = owner;
        this.accountPresenter = new LoginMethodProvider.Account(owner);
        this.mobilePresenter = new LoginMethodProvider.Mobile(owner);
        this.viewMode = mode;

        // Order matters: onAttach must create controllerView before onCreate looks up its
        // children, and addControllerView gets the view only after the tabs and pager are wired.
        // Because these steps run inside the constructor, subclass overrides of onAttach,
        // initViewPagerAction or resLayoutId run before subclass fields are set.
        onAttach(root);
        onCreate();
        mainOwner.addControllerView(controllerView);
    }

    public static LoginViewController of(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup root) {
        // Takes the view mode from the owner; the three-argument factory lets the caller supply it
        // instead.
        return new LoginViewController(owner, root, owner.mode());
    }

    public static LoginViewController of(ViewControllerOwner<BizApiResponse<User>> owner,
                                         ViewGroup root, int mode) {
        return new LoginViewController(owner, root, mode);
    }

    /**
     * Initializes the child views and their actions.
     */
    @Override
    public void onCreate() {
        initChildView();
        initViewAction();
    }

    @Override
    public void onPause() {
        accountPresenter.onPause();
        mobilePresenter.onPause();
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        accountPresenter.onDestroy();
        mobilePresenter.onDestroy();
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onDestroy();
        }
        // References are dropped after each part is destroyed, so this controller holds nothing
        // once destruction is done.
        accountPresenter = null;
        mobilePresenter = null;
        sendSMSLoginOwner = null;
        mainOwner = null;
    }

    private void initChildView() {
        mLoginTabLayout = (TabLayout) controllerView.findViewById(R.id.login_controller_tab);
        mLoginViewPager = (ViewPager) controllerView.findViewById(R.id.login_controller_viewPager);
    }

    /**
     * viewpager's view
     */
    private void initViewAction() {
        // The adapter is set before the tabs, because setupWithViewPager builds its tabs from the
        // pager's current adapter.
        initViewPagerAction();
        initTabLayoutAction(mLoginViewPager);
    }

    public void setOnPagerChangedListener(ViewPager.OnPageChangeListener changedListener) {
        // Without a pager or an adapter the listener is silently dropped, so call this after
        // construction.
        if (mLoginViewPager != null && mLoginViewPager.getAdapter() != null) {
            mLoginViewPager.addOnPageChangeListener(changedListener);
        }
    }

    /**
     * tablayout's view
     */
    protected void initTabLayoutAction(@NonNull ViewPager viewPager) {
        // The login type decoded from viewMode decides the tabs. A single method (MOBILE or
        // ACCOUNT) hides the strip. Either two-method order shows it, colours the indicator and
        // the selected text with the theme colour and the other tabs with biz_login_tab_normal,
        // and binds the strip to the pager with fixed-width tabs.
        EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(viewMode);
        int selectColor = ContextCompat
                .getColor(controllerView.getContext(), BizThemeManager.THEME.getThemeColor());
        switch (type) {
            case MOBILE:
            case ACCOUNT:
                // 隐藏，走不走都隐藏
                mLoginTabLayout.setVisibility(View.GONE);
                break;
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                mLoginTabLayout.setVisibility(View.VISIBLE);
                mLoginTabLayout.setSelectedTabIndicatorColor(selectColor);
                mLoginTabLayout.setTabTextColors(controllerView.getContext()
                        .getResources().getColor(
                                R.color.biz_login_tab_normal), selectColor);
                mLoginTabLayout.setupWithViewPager(viewPager);
                mLoginTabLayout.setTabMode(TabLayout.MODE_FIXED);
                break;
            default:
                // do nothing
                break;
        }
    }

    protected void initViewPagerAction() {
        // Set up the ViewPager with the sections adapter.
        mLoginViewPager.setAdapter(new DefaultPagerAdapter(this));
    }

    @Override
    protected int resLayoutId() {
        return R.layout.v2_controller_login;
    }

    // region Overriding behavior
    @Override
    public void onMobileLoginClick(MobileLoginInfo loginInfo) {
        mobilePresenter.invoke(loginInfo);
    }

    @Override
    public void onAccountLoginClick(AccountLoginInfo accountLoginInfo) {
        accountPresenter.invoke(accountLoginInfo);
    }

    // endregion

    @Override
    public void onInitOwner(ViewGroup root) {
        sendSMSLoginOwner = new SendSMSLoginOwner(mainOwner, root);
    }

    @Override
    public int fetchMode() {
        return viewMode;
    }

    @Override
    public void onAttach(ViewGroup root) {
        // attachToRoot is false, so root only supplies the layout parameters; the view reaches the
        // screen through the owner's addControllerView. The passport_container child starts
        // hidden.
        controllerView = LayoutInflater.from(mainOwner.getActivity()).inflate(resLayoutId(), root, false);
        // hide container
        controllerView.findViewById(R.id.passport_container).setVisibility(View.GONE);
    }
}
