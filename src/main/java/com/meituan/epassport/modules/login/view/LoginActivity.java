/*
 * Standalone activity that hosts the login pager. It applies the theme, reads the behavior code
 * from the "Behavior" extra, fills the toolbar from theme settings, builds the pager and tabs, and
 * then hands the behavior to the adapter. While the soft keyboard is shown it slides the logo and
 * main area up. It finishes itself when a broadcast with the kill-login action arrives; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.meituan.epassport.modules.login.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseTabActivity;
import com.meituan.epassport.base.BaseToolbarActivity;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.utils.KeyboardStatusDetector;

public class LoginActivity extends BaseTabActivity implements KeyboardStatusDetector.KeyboardVisibilityListener {
    
    private static final String TAG = "LoginActivity";

    /**
     * Action string matched by the receiver; any broadcast carrying it closes this activity.
     */
    private static final String KILL_LOGIN_EVENT = "kill_login_event";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private LoginPagerAdapter mPageAdapter;
    private ViewGroup mRoot;
    private ViewGroup mVGLogo;
    private ViewGroup mVGMain;
    private ImageView mIvAppLogo;
    private KeyboardStatusDetector mKeyboardDetector;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Behavior code from the intent extras, 0 when missing, passed to the adapter in initBehavior.
     */
    int mBehaviorMark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and layout inflation so the views pick it up;
        // -1 means the theme sets none.
        if(BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        super.onCreate(savedInstanceState);
        initContentView(R.layout.biz_login_view,true);
        Bundle bundle = getIntent().getExtras();
        // An intent with no extras keeps behavior 0. findView must run before initListener and
        // initBehavior, since both use the views and the adapter it creates.
        if(null != bundle){
            mBehaviorMark = bundle.getInt("Behavior", 0);
        }
        initToolBar();
        findView();
        initListener();
        initBroadcastReceiver();
        initBehavior();
    }

    private void initBehavior() {
        // getItem reads this value when it creates a page, so pages get the behavior only if they
        // are created after this call.
        mPageAdapter.setUserBehavior(mBehaviorMark);

    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are ignored before the string compare, so the
                // compare never runs on a null action.
                if (intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equals(KILL_LOGIN_EVENT)) {
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);
        // Registered in onCreate; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void setBackground(ViewGroup viewGroup) {
        int bgColor = BizThemeManager.THEME.getBackgroundColor();
        // -1 means no background color is configured; otherwise the value is a color resource id
        // resolved against this activity.
        if (bgColor != -1) {
            viewGroup.setBackgroundColor(ContextCompat.getColor(this, bgColor));
        }
    }

    @Override
    protected BaseToolbarActivity.UIParams.Builder builder() {
        // Supplies the base toolbar's parameters: title size 18 and the tab normal color for
        // toolbar text.
        BaseToolbarActivity.UIParams.Builder UICustomBuilder = new BaseToolbarActivity.UIParams.Builder()
                .titleSize(18)
                .toolbarTextColor(R.color.biz_login_tab_normal);
        return UICustomBuilder;
    }

    private void initToolBar() {
        setToolbarTitle(R.string.biz_account_login);
        setToolbarTitleSize(18);
        // The themed back-button image is set unless the intent flags equal exactly this value;
        // any other combination of flags gets it.
        if(getIntent().getFlags() != 268468224){
            setBackButtonImage(BizThemeManager.THEME.getBackButtonDrawable());
        }
        // -1 means the theme gives no text for the top-right view, and the view keeps whatever the
        // base class set.
        if(BizThemeManager.THEME.getLoginRightTopTxt() != -1) {
            setRightViewText(BizThemeManager.THEME.getLoginRightTopTxt());
        }
        setRightViewTextColor(BizThemeManager.THEME.getThemeColor());
        setRightViewTextSize(18);
        View.OnClickListener clickListener = BizThemeManager.THEME.getToolbarRightClickListener();
        // The right-side click listener is set only when the theme provides one, so no null
        // listener is installed.
        if(clickListener != null) {
            setRightClickListener(clickListener);
        }
    }

    private void initListener() {
        mKeyboardDetector = new KeyboardStatusDetector();
        // Registers this activity with the detector so that keyboard show and hide events arrive
        // in onVisibilityChanged.
        mKeyboardDetector.registerActivity(this);
        mKeyboardDetector.setmVisibilityListener(this);
    }


    private void findView() {
        mRoot = (ViewGroup) findViewById(R.id.root_login);

        setBackground(mRoot);

        mVGLogo = findViewById(R.id.biz_container_logo);
        mVGMain = findViewById(R.id.biz_container_main);
        mIvAppLogo = findViewById(R.id.biz_iv_app_logo);

        // Unlike the embeddable fragment, the logo here depends only on the theme's logo resource,
        // not on the behavior code.
        if (BizThemeManager.THEME.getLogoResId() > 0) {
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }

        // The pages belong to this activity's support fragment manager.
        mPageAdapter = new LoginPagerAdapter(getSupportFragmentManager(), this);

        mViewPager = (ViewPager) findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.biz_login_tab);
        EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();

        // Single-method types have one page and no tab strip; the two-method types link the tabs
        // to the pager for titles and switching.
        if (type == EPassportTheme.LoginType.ACCOUNT || type == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal), ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Both views move by the logo's height, so they stay aligned. For example, with a 200 px
        // logo, a shown keyboard moves each to -200 over 100 ms, and hiding it brings both back to
        // 0.
        mVGLogo.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
        mVGMain.animate().translationY(visible ? -mVGLogo.getHeight() : 0).setDuration(100);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering throws when the receiver was never registered. That exception is ignored.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }
}
