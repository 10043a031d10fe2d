/*
 * Builds the alternate login panel with the same flow as the plain one: inflate, find a
 * TabIndicator and the pager, set the adapter and then the tabs, and hand the view to the owner.
 * It differs in where its parts come from. Presenters come from LoginPresenterFactory and are
 * injected through InjectManager. PrettyPagerAdapter and PrettySMSLoginOwner stand in for the
 * plain adapter and SMS owner. Login clicks from the pager reach the presenters' execute methods.
 * Lifecycle calls go to the presenters and, once onInitOwner has created it, to the SMS owner.
 */
package com.meituan.epassport.core.controller.business;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.LifeCycleViewControllerOwner;
import com.meituan.epassport.core.business.sms.PrettySMSLoginOwner;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.controller.extra.PrettyPagerAdapter;
import com.meituan.epassport.core.presenter.AbsAccountPresenter;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.injector.InjectManager;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

public class PrettyLoginViewController extends BasicViewController implements DefaultPagerAdapter.PagerListener {

    protected ViewControllerOwner<BizApiResponse<User>> mainOwner;

    protected TabIndicator mTabIndicator;
    protected ViewPager    mLoginViewPager;

    protected View controllerView;
    // Controller ViewMode 详见 ParamMeasureSpec.java
    protected int viewMode;

    // region 具体到账号/手机的Presenter
    private AbsMobilePresenter mobilePresenter;
    private AbsAccountPresenter accountPresenter;
    protected LifeCycleViewControllerOwner sendSMSLoginOwner;
    // endregion

    /**
     * constructor
     *
     * @param owner controller owner
     */
    public PrettyLoginViewController(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup root, int mode) {
        this.mainOwner = owner;
        this.accountPresenter = LoginPresenterFactory.produceAccountPresenter(owner);
        this.mobilePresenter = LoginPresenterFactory.produceMobilePresenter(owner);
        this.viewMode = mode;

        // Both presenters are injected through the application context before any view is built,
        // so owner.getActivity() must already be non-null here.
        InjectManager.getInstance(owner.getActivity().getApplicationContext()).inject(mobilePresenter);
        InjectManager.getInstance(owner.getActivity().getApplicationContext()).inject(accountPresenter);

        // Same order as the plain controller: onAttach creates controllerView, onCreate finds its
        // children and wires the pager and then the tabs, and only then does the owner get the
        // view. Overrides called from here run before subclass fields are set.
        onAttach(root);
        onCreate();
        mainOwner.addControllerView(controllerView);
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
        // Pausing only unsubscribes the presenters; onDestroy is what destroys them.
        accountPresenter.unSubscribe();
        mobilePresenter.unSubscribe();
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onPause();
        }
    }

    @Override
    public void onDestroy() {
        accountPresenter.onDestroy();
        mobilePresenter.onDestroy();
        // sendSMSLoginOwner is null unless onInitOwner has run, since the constructor never
        // creates it.
        if (sendSMSLoginOwner != null) {
            sendSMSLoginOwner.onDestroy();
        }
        accountPresenter = null;
        mobilePresenter = null;
        sendSMSLoginOwner = null;
        mainOwner = null;
    }

    private void initChildView() {
        mTabIndicator = (TabIndicator) controllerView.findViewById(R.id.login_controller_tab);
        mLoginViewPager = (ViewPager) controllerView.findViewById(R.id.login_controller_viewPager);
    }

    /**
     * viewpager's view
     */
    private void initViewAction() {
        // The pager is set up first, so the tab step receives a pager that already has its
        // adapter.
        initViewPagerAction();
        initTabLayoutAction(mLoginViewPager);
    }

    /**
     * tablayout's view
     */
    protected void initTabLayoutAction(@NonNull ViewPager viewPager) {
        // Single-method types hide the indicator. The two combined types show it in the theme
        // colour and bind it to the pager. Any other type leaves it as laid out.
        EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(viewMode);
        int selectColor = ContextCompat
                .getColor(controllerView.getContext(), BizThemeManager.THEME.getThemeColor());
        switch (type) {
            case MOBILE:
            case ACCOUNT:
                // 隐藏，走不走都隐藏
                mTabIndicator.setVisibility(View.GONE);
                break;
            case ACCOUNT_MOBILE:
            case MOBILE_ACCOUNT:
                mTabIndicator.setVisibility(View.VISIBLE);
                mTabIndicator.setSelectedTabIndicatorColor(selectColor);
                mTabIndicator.setViewPager(viewPager);
                break;
            default:
                // do nothing
                break;
        }
    }

    protected void initViewPagerAction() {
        // The adapter is given this controller, whose mobile and account click callbacks below
        // pass the input to the presenters.
        mLoginViewPager.setAdapter(new PrettyPagerAdapter(this));
    }

    // region Overriding behavior
    @Override
    public void onMobileLoginClick(MobileLoginInfo loginInfo) {
        mobilePresenter.execute(loginInfo);
    }

    @Override
    public void onAccountLoginClick(AccountLoginInfo accountLoginInfo) {
        accountPresenter.execute(accountLoginInfo);
    }

    // endregion

    @Override
    public int fetchMode() {
        return viewMode;
    }

    @Override
    public void onAttach(ViewGroup root) {
        // Inflated without attaching to root; the constructor hands the view to the owner
        // afterwards. passport_container starts hidden.
        controllerView = LayoutInflater.from(mainOwner.getActivity()).inflate(resLayoutId(), root, false);
        // hide container
        controllerView.findViewById(R.id.passport_container).setVisibility(View.GONE);
    }

    @Override
    public void onInitOwner(ViewGroup root) {
        // Creates the pretty SMS owner around the same main owner and root; until this runs,
        // lifecycle calls skip the SMS owner.
        sendSMSLoginOwner = new PrettySMSLoginOwner(mainOwner, root);
    }

    @Override
    protected int resLayoutId() {
        return R.layout.pretty_controller_login;
    }

}
