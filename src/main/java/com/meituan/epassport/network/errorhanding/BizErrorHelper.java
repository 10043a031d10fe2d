/*
 * Turns failed requests into UI feedback and, for captcha errors, into a retry loop.
 * handleThrowable and getErrorMsg map server codes to dialogs, toasts or fixed texts, and they
 * treat any non-server throwable as a network problem. The two captchaErrorResume variants are
 * meant for onErrorResumeNext. For codes 2001, 2003 and 2004 they show a captcha dialog, wait for
 * the user's input and replay the request through func with the captcha and token. They recurse on
 * any new failure, so a wrong captcha shows the dialog again.
 */
package com.meituan.epassport.network.errorhanding;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.EpassportPrint;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BizErrorHelper {

  /**
   * Behavior 0 means that code 1001 falls through to the server's own message.
   */
  public static void handleThrowable(BaseView view, Throwable throwable) {
    handleThrowable(view, throwable, 0);
  }

  public static void handleThrowable(BaseView view, Throwable throwable, int behavior) {
    if (throwable != null) {
      if (throwable instanceof ServerException) {
        ServerException serverException = (ServerException) throwable;
        // Codes 1006 and 2015 show a dialog with a call-service hint, and 1007 shows the
        // phone-binding dialog. Code 1001 gets the ERP text only when behavior is 1.
        if (serverException.code == 1006) {
          view.showErrorDialog(serverException.getErrorMsg(),
              R.string.weak_pwd_call_service_to_unlock);
        } else if (serverException.code == 1007) {
          view.showPhoneNoBindDialog();
        } else if (serverException.code == 2015) {
          view.showErrorDialog(serverException.getErrorMsg(),
              R.string.account_risk_call_service_to_unlock);
        } else if (serverException.code == 1001 && behavior == 1) {
          view.showToast(R.string.verify_account_error_erp);
        } else {
          view.showToast(serverException.getErrorMsg());
        }
      } else {
        view.showToast(R.string.network_unavailable_please_check);
      }
    } else {
      // A null throwable produces a toast only when the device is offline; otherwise nothing is
      // shown.
      if (!view.isConnected()) {
        view.showToast(R.string.network_unavailable);
      }
    }
    // This logging runs on every call, including when the throwable is null.
    EpassportPrint.e("Throwable", "Throwable", throwable);
  }

  public static String getErrorMsg(Context context, Throwable throwable) {
    String errorMsg = "数据请求异常";
    if (throwable != null) {
      if (throwable instanceof ServerException) {
        ServerException serverException = (ServerException) throwable;
        // These are the same three codes that handleThrowable sends to dialogs, and here they
        // share one fixed text. Other throwables that are not ServerException keep the default
        // text.
        if (serverException.code == 1006
            || serverException.code == 1007
            || serverException.code == 2015) {
          errorMsg = "请拨打商服电话";
        } else {
          errorMsg = serverException.getErrorMsg();
        }
      }
    } else if (!AccountUtils.isConnected(context)) {
      errorMsg = "网络不可用";
    }
    return errorMsg;
  }
  public static <T> Observable<T> captchaErrorResume(final BaseView baseView, final
      Throwable originalThrowable, final int verifyEvent,
      final Func2<String, String, Observable<T>> func) {
    Observable<T> observable;
    //if captcha error resume
    if (originalThrowable instanceof ServerException) {
      final ServerException serverException = (ServerException) originalThrowable;
      int msg = 0;
      // Code 2001 gets the safety-verify prompt and other codes get the captcha-error prompt. msg
      // is used only for the three captcha codes checked below.
      if (serverException.code == 2001) {
        msg = R.string.biz_account_safety_verify_click;
      } else {
        msg = R.string.biz_passport_captcha_error;
      }
      // captcha required (2001) or captcha rejected (2003, 2004)
      if (serverException.code == 2001
          || serverException.code == 2004
          || serverException.code == 2003) {
        baseView.showCaptchaDialogFragment(msg, verifyEvent, serverException.getCaptchaToken());
        // The dialog's observable emits the entered text, and each emission triggers one replay.
        observable = baseView.getCaptchaObservable()
            .flatMap(new Func1<String, Observable<? extends T>>() {
              @Override
              public Observable<? extends T> call(String captcha) {
                // A null or empty entry completes without a value, so the caller's chain ends
                // quietly instead of failing.
                if (captcha == null || captcha.length() == 0) {
                  return Observable.empty();
                } else {
                  // Example: code 2004 arrives with token t and the user types "ab12".
                  // func("ab12", t) runs, and if it fails with 2003, the recursion shows the
                  // dialog again using that new exception's token.
                  return func.call(captcha, serverException.getCaptchaToken())
                      .onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                        @Override
                        public Observable<? extends T> call(Throwable throwable) {
                          return captchaErrorResume(baseView, throwable, verifyEvent, func);
                        }
                      });
                }
              }
            });
      } else {
        observable = Observable.error(originalThrowable);
      }
    } else {
      observable = Observable.error(originalThrowable);
    }
    return observable;
  }


  public static <T> Observable<T> captchaErrorResume(Throwable originalThrowable, Context context,
      final int verifyEvent, final Func2<String, String, Observable<T>> func) {
    Observable<T> observable;
    // Without a FragmentActivity there is nowhere to add the dialog, so the error passes through
    // unchanged.
    if (originalThrowable instanceof ServerException && context instanceof FragmentActivity) {
      final ServerException serverException = (ServerException) originalThrowable;
      final FragmentActivity fragmentActivity = (FragmentActivity) context;
      if (serverException.code == 2001
          || serverException.code == 2004
          || serverException.code == 2003) {
        int msg = R.string.biz_account_safety_verify_click;
        switch (serverException.code) {
          case 2003:
          case 2004:
            msg = R.string.biz_passport_captcha_error;
            break;
        }
        final CaptchaDialogFragment fragment = CaptchaDialogFragment
            .getInstance(msg, verifyEvent, serverException.getCaptchaToken());
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
            .beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, but the dialog is then not restored with that state.
        fragmentTransaction.add(fragment, "captcha")
            .commitAllowingStateLoss();
        observable = fragment
            .captchaObservable()
            .flatMap(new Func1<String, Observable<? extends T>>() {
              @Override
              public Observable<? extends T> call(String captcha) {
                return TextUtils.isEmpty(captcha) ? Observable.empty()
                    : func.call(captcha, serverException.getCaptchaToken())
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                          @Override
                          public Observable<? extends T> call(Throwable throwable) {
                            // The recursion reuses the same activity, so each failed retry adds a
                            // new captcha fragment there.
                            return captchaErrorResume(throwable, fragmentActivity, verifyEvent,
                                func);
                          }
                        });
              }
            });
      } else {
        observable = Observable.error(originalThrowable);
      }
    } else {
      observable = Observable.error(originalThrowable);
    }
    return observable;
  }
}
