/*
 * Hosts a login screen whose form comes from LoginViewController, which inserts its pager view
 * through addControllerView and reports the server reply through onPostSuccess and onPostFailure.
 * Those replies reach the subclass as onSuccess and onFailure. A warning text under the form
 * changes with the selected page: on page 0 a click opens the find-account dialog, and on page 1
 * it starts voice verification. When the keyboard shows, the logo and the inserted views slide up
 * by the logo container's height. A "kill_login_event" broadcast finishes the activity, and a
 * result for request code 1 prefills the tenant and username fields.
 */
package com.meituan.epassport.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.component.voice.YodaVoiceFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.LoginViewController;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.error.LoadingProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.KeyboardStatusDetector;

/**
 * Abstract so that each host app decides what a finished login or a failure leads to, through
 * onSuccess and onFailure.
 */
public abstract class V2LoginActivity extends AppCompatActivity implements ViewControllerOwner<BizApiResponse<User>>, KeyboardStatusDetector.KeyboardVisibilityListener {

    private LoginViewController mLoginViewController;
    /**
     * Child index in mRootView where the controller view is inserted; onVisibilityChanged also
     * moves every child from this index onward.
     */
    private final int POSITION_LOGIN_VIEW = 3;//第一页密码登录界面的位置
    /**
     * Read by onSwitchClick: 0 opens the find-account dialog, 1 opens voice verification, and any
     * other value makes the click do nothing.
     */
    private int pagerLastPosition = 0;//底部跳转的按钮位置
    private TextView mWaringText;
    private LinearLayout mRootView;
    private ImageView mImageLogo;
    private View mLogoContainer;
    private LoadingProvider loadingProvider;
    private SimpleActionBar mSimpleActionBar;
    /**
     * Filled only from onActivityResult and consumed by onSetResult.
     */
    private String login, tenant;
    /**
     * Assigned only in addControllerView, so onSetResult depends on the controller having added
     * its view first.
     */
    private ViewPager mViewPager;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applied before the views are inflated, so that they use the theme.
        if (BizThemeManager.THEME.getThemeId() != -1) {
            setTheme(BizThemeManager.THEME.getThemeId());
        }
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android rejects the
        // request.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v2_activity_login);
        // initView must come first because mRootView is passed to LoginViewController.of on the
        // next lines, and the pager listener can only be set once the controller exists.
        initView();
        initViewAction();
        ViewUtils.setAutoFullScreenFlag(this);
        mLoginViewController = LoginViewController.of(this, mRootView);
        setViewPagerListener();
        initBroadcastReceiver();
    }

    private void setViewPagerListener() {
        mLoginViewController.setOnPagerChangedListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 停留在账号密码界面的文案
                if (getParttype() >= 10) {
                    mWaringText.setText(R.string.biz_login_forget_password);
                    pagerLastPosition = 0;
                } else {
                    if (position == 1) {
                        mWaringText.setText(R.string.login_mobile_yoda_voice);
                    } else {
                        mWaringText.setText(R.string.biz_login_forget_password);
                    }
                    pagerLastPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int getParttype() {
        // Modes with a local part type always count as 0, so they take the page-dependent branch
        // in onPageSelected.
        return !ParamMeasureSpec.isLocalPartType(mode()) ? AccountGlobal.INSTANCE.getAccountParams().getPartType()
                : 0;

    }

    private void onSwitchClick() {
        if (pagerLastPosition == 0) {
            forgetAccOrPwd();
        }
        ;
        // This cannot match in the same call as the check above, because pagerLastPosition holds a
        // single value.
        if (pagerLastPosition == 1) {
            //发起语音验证界面
            try {
                YodaVoiceFragment.of(this, null);
            } catch (EpassportException e) {
                // If the voice fragment cannot be created, the stack trace is printed and the
                // click shows nothing.
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        mLogoContainer = findViewById(R.id.container_logo);
        mRootView = (LinearLayout) findViewById(R.id.root_activity_login);
        mWaringText = (TextView) findViewById(R.id.login_warning_tv);
        mImageLogo = (ImageView) findViewById(R.id.iv_app_logo);
        loadingProvider = new LoadingProvider(this);
        mSimpleActionBar = (SimpleActionBar) findViewById(R.id.action_bar);
        // The detector reports keyboard changes to onVisibilityChanged on this activity.
        KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();
        keyboardStatusDetector.registerActivity(this);
        keyboardStatusDetector.setmVisibilityListener(this);

    }

    @Override
    public void onVisibilityChanged(boolean keyboardVisible) {
        // Suppose the logo container is 120 px high. When the keyboard shows, the logo and each
        // root child from index 3 move to -120 over 100 ms, and they return to 0 when it hides.
        // Children before index 3 do not move.
        mImageLogo.animate().translationY((keyboardVisible ? -mLogoContainer.getHeight() : 0)).setDuration(100).start();
        for (int i = POSITION_LOGIN_VIEW; i < mRootView.getChildCount(); i++) {
            mRootView.getChildAt(i).animate().translationY(keyboardVisible ? (-mLogoContainer.getHeight()) : 0).setDuration(100).start();
        }
    }

    @Override
    public void addControllerView(View child) {
        // Index 3 places the controller view after the first three children of the root layout,
        // which are the ones left in place by onVisibilityChanged.
        mRootView.addView(child, POSITION_LOGIN_VIEW);
        mViewPager = (ViewPager) child.findViewById(R.id.login_controller_viewPager);
    }

    private void initViewAction() {
        mWaringText.setClickable(true);
        // The logo is made visible only for a positive resource id; otherwise it keeps its layout
        // visibility.
        if (BizThemeManager.THEME.getLogoResId() > 0) {
            mImageLogo.setVisibility(View.VISIBLE);
            mImageLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        }
        mWaringText.setOnClickListener(v -> onSwitchClick());
        mWaringText.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
        mWaringText.setVisibility(BizThemeManager.THEME.isShowLoginWarningTxt() ? View.VISIBLE : View.GONE);
        ViewUtils.setApplicationBackground(mRootView);

        // This tests for exact equality with CLEAR_TASK|NEW_TASK, not a bit mask. Any other flag
        // set, even one added to these two, removes the left image.
        if (getIntent().getFlags() != (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)) {
            mSimpleActionBar.setLeftImage(null);
        }

    }

    public void forgetAccOrPwd() {
        FindAccountChoiceDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void showLoading() {
        loadingProvider.showProgress(true);
    }

    @Override
    public void dismissLoading() {
        loadingProvider.showProgress(false);

    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public int mode() {
        return ParamMeasureSpec.produceLoginMode();
    }

    @Override
    public void onPostSuccess(BizApiResponse<User> data) {
        // A null reply or a reply without a user is dropped: nothing is stored and onSuccess is
        // not called.
        if (data == null || data.getData() == null) {
            return;
        }
        // The user is stored before onSuccess, so the subclass runs after the save.
        StoreDelegate.saveUserInfo(getApplicationContext(), data.getData());
        onSuccess(data.getData());
    }

    @Override
    public void onPostFailure(EpassportException e) {
        onFailure(e);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoginViewController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginViewController.onDestroy();
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and only when extras data is present.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                login = data.getStringExtra("login");
                tenant = data.getStringExtra("tenant");
                onSetResult();
            }
        }
    }

    private void onSetResult() {
        // Both values must be non-empty; otherwise the fields are left unchanged.
        boolean isNotEmpty = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(tenant);
        if (isNotEmpty) {
            // The adapter is assumed to be a DefaultPagerAdapter, and its account login page may
            // not have been created yet, which the null check covers.
            DefaultPagerAdapter adapter = (DefaultPagerAdapter) mViewPager.getAdapter();
            ViewGroup viewGroup = adapter.getAccountLoginView();
            if(viewGroup==null){
                return;
            }
            EditText usernameView = (EditText) viewGroup.findViewById(R.id.username);
            EditText tenantView = (EditText) viewGroup.findViewById(R.id.tenant);
            if (usernameView != null && tenantView != null) {
                tenantView.setText(tenant);
                usernameView.setText(login);
            }
        }
    }

    private static final String KILL_LOGIN_EVENT = "kill_login_event";
    /**
     * Registered in onCreate and unregistered in onDestroy, so the activity can be closed from
     * elsewhere until it is destroyed.
     */
    private void initBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The null check keeps a broadcast without an action from throwing.
                if (intent.getAction() != null && intent.getAction().equals(KILL_LOGIN_EVENT)) {
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KILL_LOGIN_EVENT);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    protected abstract void onFailure(EpassportException e);

    protected abstract void onSuccess(User user);

}
