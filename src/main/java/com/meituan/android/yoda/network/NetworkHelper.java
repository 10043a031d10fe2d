/*
 * Defines the request API of the verification network layer and hands out its single
 * implementation through instance(), which returns the NetworkHelperImpl singleton. Subclasses
 * supply the page-data, captcha image, bitmap and result requests. disableShark sets a flag that
 * the implementation reads only during its first init, so it must be called before that init to
 * affect which backend is chosen. appendCommonParameter fills the shared request fields into a
 * parameter map for subclasses to use.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Utils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkHelper {

    /**
     * Plain mutable holder pairing a bitmap with its picInfo string, delivered to
     * IRequestListener<BitmapInfo> callbacks.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public String picInfo;
    }

    protected static final String SDK_VERSION = Utils.getSDKVersion();
    /**
     * Set by disableShark and never cleared in this code; NetworkHelperImpl.init reads it only on
     * its first call.
     */
    AtomicBoolean mDisableShark = new AtomicBoolean(false);

    public static NetworkHelper instance() {
        return NetworkHelperImpl.singleInstance();
    }

    public abstract NetworkHelper init(Context context);

    protected abstract NetworkHelper onNetStatusChanged();

    public abstract void getPageData(final String requestCode, IRequestListener<YodaResult> listener);

    public abstract void captchaBitmap(final String requestCode, final String riskId, IRequestListener<BitmapInfo> listener);

    public abstract void getBitmap(String url, IRequestListener<BitmapInfo> listener);

    public abstract void requestForYodaResult(final String lifecycleTag, final int requestCode, final String action, final String errorResult, final String subToken, final HashMap<String, String> riskSdkCommend, IRequestListener<YodaResult> listener);

    public abstract void requestForResponseCode(final String lifecycleTag, final int requestCode, final String action, final String subCode, final String subMsg,
                                         final HashMap<String, String> riskSdkCommend, IRequestListener<YodaResult> listener);

    public abstract void requestForResponseCode(final String lifecycleTag, final int requestCode, final String action, final String subCode, final String subMsg,
                                         final HashMap<String, String> riskSdkCommend, IFragmentSwitchListener fragmentSwitchListener);

    /**
     * compareAndSet makes repeated calls harmless, and returning this allows chaining such as
     * instance().disableShark().init(context).
     */
    public final NetworkHelper disableShark() {
        mDisableShark.compareAndSet(false, true);
        return this;
    }

    protected String requestFingerPrint() {
        return YodaPlugins.getInstance().getFingerPrintHook().requestfingerPrint();
    }

    /**
     * Writes the shared fields into the given map and returns that same map, so the caller's map
     * is mutated rather than copied, and any existing id, request_code, listIndex, feVersion or
     * fingerprint entries are overwritten; for example requestCode 3 is stored as the string "3"
     * under id.
     */
    protected HashMap<String, String> appendCommonParameter(final int requestCode, final String action, final String subToken, HashMap<String, String> riskSdkCommend) {
        // A null map is replaced by a new one sized for the handful of entries added below.
        if (riskSdkCommend == null) {
            riskSdkCommend = new HashMap<>(8);
        }
        riskSdkCommend.put("id", String.valueOf(requestCode));
        riskSdkCommend.put("request_code", action);
        riskSdkCommend.put("listIndex", subToken);
        riskSdkCommend.put("feVersion", SDK_VERSION);
        riskSdkCommend.put("fingerprint", requestFingerPrint());
        // Called after the plain fields are in place, so it receives the complete map.
        Recorder.includedEncryptedData(riskSdkCommend);
        return riskSdkCommend;
    }
}
