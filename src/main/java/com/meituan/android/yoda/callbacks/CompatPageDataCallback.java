/*
 * Fetches page data for a request code and handles only one case: the returned type is 1 or 71 and
 * the activity is still alive. In that case it stores the result and listener in Global under the
 * request code and starts that type's confirm flow directly. Every other outcome reaches the
 * listener as an error, either the server's own error or a parse error.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;

public final class CompatPageDataCallback extends BaseCallback {
    private final static String TAG = CompatPageDataCallback.class.getSimpleName();

    public CompatPageDataCallback(FragmentActivity activity, YodaResponseListener callback) {
        super(activity);
        // proxyListener returns null for a null callback, which is why the success and error paths
        // null-check the listener.
        mFragmentSwitchListener = proxyListener(callback);
    }

    @Override
    public void createCall(String requestCode) {
        NetworkHelper.instance().getPageData(requestCode, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {

                // 兼容处理：只处理类型1和71
                String type = null;
                if (result.data != null) {
                    Object data = result.data.get("type");
                    type = data == null ? null : (data.toString());
                }

                if (!TextUtils.isEmpty(type)) {
                    try {
                        // Any exception here, whether from parsing the type or from the confirm
                        // call, is caught below and falls through to the error reporting.
                        int confirmType = Utils.parseInt(type);
                        if ((confirmType == 1 || confirmType == 71) && getActivity() != null) {
                            CallerPackage caller = new CallerPackage();
                            caller.yodaResult = result;
                            caller.yodaListener = mFragmentSwitchListener; // 此处需调用初始化好的mFragmentSwitchListener
                            // Registered under the request code before confirm starts. Confirm is
                            // then given mode 0, container -1 and no status watcher, unlike the
                            // embedded path in PageDataCallback.
                            Global.put(requestCode, caller);
                            (ConfirmFactory.getConfirmByType(confirmType))
                                    .confirm(0, requestCode, getActivity(), -1, mFragmentSwitchListener, null);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 走到这里来了，说明兼容处理也失败了
                if (result.error != null) {
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onError(requestCode, result.error);
                    }
                } else {
                    // With no server error, the reply is treated as an unsupported type. It is
                    // recorded in statistics and a generic parse error is sent instead.
                    StatisticsModel.ErrorStorage.instance().store("\u77ed\u4fe1\u5524\u8d77\u4e86\u4e0d\u652f\u6301\u7684\u9a8c\u8bc1\u7c7b\u578b", CompatPageDataCallback.this, null);

                    // 走到这个基本就是parse fail了
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onError(requestCode, Utils.getParseError());
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onError(requestCode, error);
                }
            }
        });
    }
}
