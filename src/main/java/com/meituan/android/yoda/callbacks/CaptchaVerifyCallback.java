/*
 * Submits a captcha code for one verification step and turns the server reply into exactly one
 * listener call: a switch to the next verification method, a response code, or an error. The
 * listener given to the constructor is called without null checks, so it must be non-null.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;

import java.util.HashMap;

public final class  CaptchaVerifyCallback extends BaseCallback {
    private static final String TAG = CaptchaVerifyCallback.class.getSimpleName();

    private String captcha;
    private String action;

    public CaptchaVerifyCallback(FragmentActivity activity, IFragmentSwitchListener listener, String code, String action) {
        super(activity);
        mFragmentSwitchListener = listener;
        captcha = code;
        this.action = action;
    }

    /**
     * Posts the stored code under the key captchacode, with type 1, the caller's action and this
     * request code.
     */
    public void createCall(String requestCode) {
        HashMap<String, String> body = new HashMap<>();
        body.put("captchacode", captcha);
        NetworkHelper.instance().requestForResponseCode(
                TAG
                , 1
                , this.action
                , requestCode
                , "0"
                , body
                , new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult response) {
                        // When data is null, or carries neither a usable next id nor
                        // response_code, the callback ends by reporting an empty response code
                        // rather than an error.
                        if (response.data != null) {
                            // 优先看nextId
                            Object nextVerifyMethodId = response.data.get("nextVerifyMethodId");
                            if (nextVerifyMethodId != null) {
                                // -2147483647 is passed as the fallback and compared right after,
                                // so a value that yields it counts as no next id. For example, "4"
                                // switches to method 4, while an unusable value falls through to
                                // response_code.
                                int nextId = Utils.parseInt(nextVerifyMethodId.toString(), -2147483647);
                                if (nextId != -2147483647) {
                                    mFragmentSwitchListener.onFragmentSwitch(requestCode, nextId, null);
                                    return;
                                }
                            }

                            // 没有nextId，再看response_code
                            Object responseCode = response.data.get("response_code");
                            if (responseCode != null) {
                                mFragmentSwitchListener.onYodaResponse(requestCode, responseCode.toString());
                                return;
                            }
                        }

                        // 以上都失败了
                        mFragmentSwitchListener.onYodaResponse(requestCode, "");
                    }

                    @Override
                    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                        mFragmentSwitchListener.onError(requestCode, error);
                    }
                }
        );
    }
}
