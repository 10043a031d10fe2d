/*
 * Static helpers that resume a failed account login after the user passes a captcha. Each one
 * hides progress, hands the error to BizErrorHelper.captchaErrorResume, and supplies a callback.
 * The callback writes the captcha code and token into the caller's login map in place, then sends
 * loginWithAccount again on the io scheduler. Because the map is changed in place, the captcha
 * fields stay in it for any later request built from the same map.
 */
package com.meituan.epassport.modules;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.BizErrorHelper;
import com.meituan.epassport.network.errorhanding.ErrorEnvelope;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class CaptchaUtils {
    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView mView, Throwable throwable, Map<String, String> mAccountLoginMap, EPassportApi mEPassportApi) {
        // Progress is hidden before the error is handed over, so the view is idle while
        // captchaErrorResume deals with it.
        mView.showProgress(false);
        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, (captcha, captchaToken) -> {
            mAccountLoginMap.put("captcha_v_token",captchaToken);
            mAccountLoginMap.put("captcha_code",captcha);
            // The retry goes through the same handleResumeResult transform as the first attempt
            // and subscribes on io, keeping the network call off the caller's thread.
            return mEPassportApi.loginWithAccount(mAccountLoginMap)
                    .compose(RxTransformer.handleResumeResult())
                    .subscribeOn(Schedulers.io());
        });
    }

    // Same as above, but also records the triggering server error into the envelope
    public static Observable<BizApiResponse<User>> CaptchaAccountLoginConfirm(BaseView mView, Throwable throwable, Map<String, String> mAccountLoginMap, EPassportApi mEPassportApi, ErrorEnvelope errorEnvelope) {
        mView.showProgress(false);
        return BizErrorHelper.captchaErrorResume(mView, throwable, 1, (captcha, captchaToken) -> {
                mAccountLoginMap.put("captcha_v_token", captchaToken);
                mAccountLoginMap.put("captcha_code", captcha);
                ServerException serverException = (ServerException) throwable;
                // The envelope is optional; with null the retry still happens but no error code or
                // message is recorded.
                if(errorEnvelope != null) {
                    errorEnvelope.setErrorCode(serverException.code);
                    errorEnvelope.setErrorMessage(serverException.message);
                    errorEnvelope.setComsumed(true);
                }
                return mEPassportApi.loginWithAccount(mAccountLoginMap)
                        .compose(RxTransformer.handleResumeResult())
                        .subscribeOn(Schedulers.io());
        });
    }
}
