/*
 * Hosts the login screen. It applies an optional theme, inflates the base layout, wires the
 * register, close and forgot links, and then creates PrettyLoginViewController, which inserts its
 * view through addControllerView and reports results through onPostSuccess and onPostFailure. When
 * the keyboard shows, the login view and toolbar slide up by distances measured when the window
 * gains focus. Subclasses choose the register screen, may consume the register click, and handle
 * success or failure; a successful user is stored before onSuccess runs. A result for request code
 * 1 fills the username and tenant fields.
 */
package com.meituan.epassport.component;

import android.content.Intent;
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

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.component.register.AbsPrettyRegisterActivity;
import com.meituan.epassport.component.register.DefaultRegisterActivity;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.controller.business.PrettyLoginViewController;
import com.meituan.epassport.core.controller.extra.DefaultPagerAdapter;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.error.LoadingProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.EpassportPlugins;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.KeyboardStatusDetector;
import com.meituan.epassport.widgets.BottomDialog;

public abstract class AbsPrettyLoginActivity extends AppCompatActivity
    implements ViewControllerOwner<BizApiResponse<User>>, KeyboardStatusDetector.KeyboardVisibilityListener {

  protected ImageView closeImage;

  private LinearLayout mRootView;

  private PrettyLoginViewController mLoginViewController;

  private TextView mWaringText;

  private LoadingProvider loadingProvider;

  private TextView forgetAccount;

  private TextView forgetTenant;

  private String login;
  private String tenant;
  private ViewGroup tabView;
  /**
   * Read from the toolbar's layout params in initView. toolbarHeight and animationDistance stay 0
   * until onWindowFocusChanged fills them.
   */
  private int toolbarMarginBottom;
  private int toolbarHeight;
  private int animationDistance;
  /**
   * loginView, tabView and mViewPager are set only in addControllerView. The keyboard and focus
   * callbacks and onSetResult use them without checks, so they rely on the controller having added
   * its view first.
   */
  private ViewGroup loginView;
  private ViewGroup toolbar;

  private static final String KILL_LOGIN_EVENT = "kill_login_event";

  private ViewPager mViewPager;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // A theme id of -1 means no theme override. It is applied before the views are inflated.
    if (BizThemeManager.THEME.getThemeId() != -1) {
      setTheme(BizThemeManager.THEME.getThemeId());
    }
    super.onCreate(savedInstanceState);
    // Must come before setContentView, as window features can't be requested after content is set.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.pretty_activity_login);
    initView();
    initViewAction();
    ViewUtils.setAutoFullScreenFlag(this);
    // Created last because it adds its view into mRootView, which initView has to find first.
    mLoginViewController = new PrettyLoginViewController(this, mRootView, mode());
  }

  private void initView() {
    mRootView = (LinearLayout) findViewById(R.id.root_activity_login);
    mWaringText = (TextView) findViewById(R.id.register_warning_tv);
    loadingProvider = new LoadingProvider(this);
    closeImage = (ImageView) findViewById(R.id.login_image_close);
    forgetTenant = (TextView) findViewById(R.id.forget_tenant_tv);
    // A nonzero part type shows the forgot-tenant link; zero hides it.
    if (AccountGlobal.INSTANCE.getAccountParams().getPartType() != 0) forgetTenant
        .setVisibility(View.VISIBLE);
    else forgetTenant.setVisibility(View.GONE);
    forgetAccount = (TextView) findViewById(R.id.forget_account_tv);
    KeyboardStatusDetector keyboardDetector = new KeyboardStatusDetector();
    keyboardDetector.registerActivity(this);
    keyboardDetector.setmVisibilityListener(this);
    toolbar = (ViewGroup) this.findViewById(R.id.toolbar_login);
    ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) this.toolbar.getLayoutParams();
    this.toolbarMarginBottom = lp.bottomMargin;
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    // With a 48 px tab and a 16 px bottom margin, the login view moves up 64 px and the toolbar 48
    // px; both go back to 0 when the keyboard hides, over 100 ms.
    loginView.animate().translationY(visible ? -animationDistance : 0).setDuration(100).start();
    toolbar.animate().translationY(visible ? -toolbarHeight : 0).setDuration(100).start();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Measured here rather than in onCreate, because views have no height before layout. The value
    // is recomputed on each focus change.
    toolbarHeight = tabView.getHeight();
    animationDistance = toolbarHeight + toolbarMarginBottom;
  }

  private final int POSITION_LOGIN_VIEW = 1;

  @Override
  public void addControllerView(View view) {
    loginView = (ViewGroup) view;
    // Index 1 places the controller view as the second child of the root, after its first child.
    mRootView.addView(view, POSITION_LOGIN_VIEW);
    mViewPager = (ViewPager) view.findViewById(R.id.login_controller_viewPager);
    tabView = (ViewGroup) view.findViewById(R.id.login_controller_tab);
  }

  private void initViewAction() {
    if (BizThemeManager.THEME.isShowRegisterText()) {
      mWaringText.setVisibility(View.VISIBLE);
      mWaringText.setClickable(true);
      mWaringText.setOnClickListener(
          v -> {
            // Returning true from the subclass consumes the click. Otherwise the register screen
            // from intentActivity() opens, or DefaultRegisterActivity when that returns null.
            boolean onRegisterClick = onRegisterClick(v);
            if (onRegisterClick) return;
            Class<? extends AbsPrettyRegisterActivity> intentActivity =
                intentActivity() != null ? intentActivity() : DefaultRegisterActivity.class;
            Intent intent = new Intent(AbsPrettyLoginActivity.this, intentActivity);
            startActivity(intent);
          });
      mWaringText.setTextColor(ContextCompat.getColor(this, BizThemeManager.THEME.getThemeColor()));
    } else {
      mWaringText.setVisibility(View.GONE);
    }

    closeImage.setOnClickListener(v -> finish());
    forgetTenant.setOnClickListener(
        (v) -> {
          EPassportSDK.getInstance().forgetTenant(AbsPrettyLoginActivity.this);
          // Both the SDK's forget-tenant flow and the plugin hook run on each tap.
          EpassportPlugins.getInstance().getEpassportAccountLoginHook().onTenantForgetClick(getActivity());
        });
    forgetAccount.setOnClickListener(view -> forgetAccOrPwd());
  }

  @SuppressWarnings("unchecked")
  protected abstract Class<? extends AbsPrettyRegisterActivity> intentActivity();

  protected abstract boolean onRegisterClick(View v);

  public void forgetAccOrPwd() {
    BottomDialog dialog = new BottomDialog(this, R.style.BottomDialogs);
    dialog.showExternal();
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
    // Nothing happens for a null response or null user, so onSuccess is not called then.
    if (data != null && data.getData() != null) {
      // The user is stored before the subclass sees it.
      StoreDelegate.saveUserInfo(getApplicationContext(), data.getData());
      onSuccess(data.getData());
    }
  }

  protected abstract void onSuccess(User data);

  protected abstract void onFailure(EpassportException e);

  @Override
  public void onPostFailure(EpassportException e) {
    onFailure(e);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Exceptions from the controller are swallowed, so the activity's pause and destroy still
    // complete.
    try {
      mLoginViewController.onPause();
    } catch (Exception e) {
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      mLoginViewController.onDestroy();
    } catch (Exception ignore) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Acts only on request code 1 with RESULT_OK and non-null data, reading the "login" and
    // "tenant" extras.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        if (data != null) {
          login = data.getStringExtra("login");
          tenant = data.getStringExtra("tenant");
          onSetResult();
        }
      }
    }
  }

  private void onSetResult() {
    // Both values must be non-empty; a partial result leaves the fields unchanged.
    boolean resultOK = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(tenant);
    if (resultOK) {
      DefaultPagerAdapter adapter = (DefaultPagerAdapter) mViewPager.getAdapter();
      // May be null if the adapter has not created the account page yet, and then nothing is
      // filled.
      ViewGroup accountView = adapter.getAccountLoginView();
      if (accountView != null) {
        EditText loginText = (EditText) accountView.findViewById(R.id.username);
        EditText tenantText = (EditText) accountView.findViewById(R.id.tenant);
        if (loginText != null && tenantText != null) {
          tenantText.setText(tenant);
          loginText.setText(login);
        }
      }
    }
  }
}
