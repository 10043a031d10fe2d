/*
 * Routes the app at launch through one handler message that is posted on each resume. The message
 * opens the advertising scheme if a startup value is saved, otherwise the home scheme if logged
 * in, otherwise Epassport login, and the screen then finishes. While a permission request is
 * running, the message reposts itself every 500 ms instead of routing. Launch metrics are recorded
 * at create, at resume and on window focus.
 */
package com.dianping.wedmer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dianping.andriod_wedmer_loginandregister.R;
import com.dianping.base.widget.TitleBar;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.wedmer.utils.AppEnvironments;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.utils.WedmerLoginCallback;
import com.meituan.epassport.EPassportSDK;
import com.meituan.metrics.Metrics;

public class SplashScreenActivity extends BaseMerchantActivity {

  private final Handler startUpHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // A wait loop: message 1 is sent again after 500 ms for as long as PermissionCheckHelper
      // reports a request in progress.
      if (msg.what == 1 && PermissionCheckHelper.instance().isRequesting()) {
        SplashScreenActivity.this.startUpHandler.sendEmptyMessageDelayed(1, 500);
        return;
      }

      // The ad check runs before the login check, so a saved startup value always wins.
      if (isNeedStartAd()) {
        SchemeUtils.start(SplashScreenActivity.this, R.string.wedmer_scheme_advertise);
        overridePendingTransition(R.anim.wedmer_splash_screen_fade, R.anim.wedmer_splash_screen_hold);
        finish();
        return;
      }
      if (isLogined()) {
        SchemeUtils.start(SplashScreenActivity.this, R.string.wedmer_scheme_home);
        overridePendingTransition(R.anim.wedmer_splash_screen_fade, R.anim.wedmer_splash_screen_hold);
        finish();
      } else {
        overridePendingTransition(R.anim.wedmer_splash_screen_fade, R.anim.wedmer_splash_screen_hold);
        goLogin();
        finish();
      }

    }
  };

  private void goLogin() {
    // The beta flag is set again just before login so that the SDK uses the current environment;
    // the flags clear the task behind the login screen.
    EPassportSDK.getInstance().setBetaEnv(AppEnvironments.isBeta());
    EPassportSDK.getInstance().login(this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, new WedmerLoginCallback());
  }

  @Override
  protected void onResume() {
    super.onResume();
    EPassportSDK.getInstance().setBetaEnv(AppEnvironments.isBeta());
    // The message is sent at once, not delayed; 1500 is only its payload. Every resume replaces
    // any pending routing message.
    startUpHandler.removeMessages(1);
    startUpHandler.obtainMessage(1, Integer.valueOf(1500)).sendToTarget();
    Metrics.getInstance().recordLaunchStep("splash_resume");
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every key event is consumed, including back, so keys cannot leave this screen before
    // routing.
    return true;
  }

  @Override
  public boolean locationCare() {
    return false;
  }

  @Override
  protected boolean needCheckLogin() {
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected TitleBar initCustomTitle() {
    return TitleBar.build(this, 2);
  }

  @Override
  protected boolean needTitleBarShadow() {
    return false;
  }

  @SuppressLint("StaticFieldLeak")
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      Metrics.getInstance().recordLaunchStep("window_focus").reportLaunchSteps();
    }
  }

  boolean isNeedStartAd() {
    SharedPreferences preferences = getSharedPreferences("wedstartuppage", MODE_PRIVATE);
    String startUp = preferences.getString("WEDMERSTARTUP", "");
    // Any non-empty saved value under "WEDMERSTARTUP" routes to the ad; if the key is missing, the
    // default "" gives false.
    return !TextUtils.isEmpty(startUp);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Metrics.getInstance().recordLaunchStep("splash_create");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  protected void onDestroy() {
    // Drops any pending or reposted routing message so that no navigation starts after destroy.
    startUpHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

}
