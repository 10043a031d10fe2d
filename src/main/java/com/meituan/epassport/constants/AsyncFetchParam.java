/*
 * Lazy singleton that turns the host's IRequiredParams into account settings and supplies device
 * values asynchronously. setParamInterface copies the host values into a BizInitParams, with utm
 * medium fixed to "android" and utm term taken from the app version. It hands them to
 * AccountGlobal with the host's debug flag and shows or hides the tenant field from the part type.
 * The two observables read the fingerprint and UUID from the same interface. setParamInterface
 * must run before either is subscribed, because both dereference mParamInterface.
 */
package com.meituan.epassport.constants;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.BizThemeManager;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public class AsyncFetchParam {
  private static AsyncFetchParam mInstance;
  private EPassportSDK.IRequiredParams mParamInterface;

  public EPassportSDK.IRequiredParams getParamInterface() {
    return mParamInterface;
  }

  public void setParamInterface(EPassportSDK.IRequiredParams paramInterface) {
    mParamInterface = paramInterface;

    BizInitParams params = new BizInitParams();
    params.setAppKey(paramInterface.getAppKey());
    params.setAppSecret(paramInterface.getAppSecret());
    params.setUtmMedium("android");
    params.setBgSource(paramInterface.getBgSource());
    params.setUtmTerm(paramInterface.getAppVersion());
    params.setPartType(paramInterface.getPartType());
    params.setBizServicePhone(paramInterface.getBizServicePhone());
    params.setSubBrandWaimaiAppKey(paramInterface.getSubBrandWaimaiAppKey());
    params.setSubBrandWaimaiAppSecret(paramInterface.getSubBrandWaimaiAppSecret());
    // The debug flag decides whether a repeated call may replace params already stored.
    AccountGlobal.INSTANCE.initAccountParams(params, paramInterface.getLogDebug());

    // Tenant display follows the same non-zero part-type rule as AccountGlobal.isERP.
    if (params.getPartType() != 0) {
      BizThemeManager.THEME.setShowTenant(true);
    } else {
      BizThemeManager.THEME.setShowTenant(false);
    }
  }

  private AsyncFetchParam() {
  }

  /**
   * Double-checked creation under the class lock, so concurrent first calls build one instance.
   */
  public static AsyncFetchParam getInstance() {
    if (mInstance == null) {
      synchronized (AsyncFetchParam.class) {
        if (mInstance == null) {
          mInstance = new AsyncFetchParam();
        }
      }
    }
    return mInstance;
  }

  public Observable<String> fingerPrintRequestObservable() {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        // A subscriber that has already unsubscribed gets nothing. The host getter is not called.
        if (!subscriber.isUnsubscribed()) {
          try {
            String fingerPrint = mParamInterface.getFingerPrint();
            // Null becomes "", so a subscriber always receives a string. An IOException from the
            // host ends the stream through onError.
            if (fingerPrint == null) {
              fingerPrint = "";
            }
            subscriber.onNext(fingerPrint);
            subscriber.onCompleted();
          } catch (IOException e) {
            subscriber.onError(e);
          }
        }
      }
    });
  }

  public Observable<String> uuidRequestObservable() {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        if (!subscriber.isUnsubscribed()) {
          try {
            // Read at subscribe time, not when the observable is built, so each subscription
            // queries the host again.
            String uuid = mParamInterface.getUUID();
            if (uuid == null) {
              uuid = "";
            }
            subscriber.onNext(uuid);
            subscriber.onCompleted();
          } catch (IOException e) {
            subscriber.onError(e);
          }
        }
      }
    });
  }
}
