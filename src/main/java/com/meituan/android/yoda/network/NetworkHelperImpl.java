/*
 * Front-end singleton that picks one concrete network backend on its first init and forwards every
 * request to it through a Farmer job runner. init chooses the Retrofit-based helper when Shark was
 * disabled or NVGlobal is not initialised, and otherwise the Shark-based helper. It also registers
 * a network-change listener that relays to the backend, then creates the Farmer. Each request
 * method wraps the delegate call in a Runnable passed to doNow. Until init has run, mFarmer is
 * null, so such requests are dropped without any listener callback.
 */
package com.meituan.android.yoda.network;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl;
import com.meituan.android.yoda.network.shark.SharkNetworkHelperImpl;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Farmer;
import com.meituan.android.yoda.util.MFLog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkHelperImpl extends NetworkHelper {

    private static final String TAG = NetworkHelperImpl.class.getSimpleName();
    /**
     * Static and created by the first init; it stays null before that, which makes doNow discard
     * jobs.
     */
    private static Farmer mFarmer = null;
    /**
     * Chosen backend, assigned only during the first init and read at the moment each job runs.
     */
    private NetworkHelper mNetworkHelper;
    /**
     * Guards the one-time setup, so repeated init calls keep the first backend even if a later
     * call passes another Context or disableShark has since been called.
     */
    private AtomicBoolean mHasInit = new AtomicBoolean(false);

    /**
     * Holder idiom: INSTANCE is built on the first singleInstance call, and JVM class
     * initialisation ensures it is created once across threads.
     */
    private static class Stub {
        static NetworkHelperImpl INSTANCE = new NetworkHelperImpl();
    }

    static NetworkHelperImpl singleInstance() {
        return Stub.INSTANCE;
    }

    @Override
    public synchronized NetworkHelperImpl init(Context context) {
        if (mHasInit.compareAndSet(false, true)) {
            // The only read of the flag, so calling disableShark after the first init does not
            // change the backend. The application context is passed instead of the caller's
            // context.
            if (mDisableShark.get() || !NVGlobal.isInit()) {
                mNetworkHelper = RetrofitNetworkHelperImpl.singleInstance().init(context.getApplicationContext());
            } else {
                mNetworkHelper = SharkNetworkHelperImpl.instance().init(context.getApplicationContext());
            }
            // Registered inside the one-time block, so only one listener is added however often
            // init is called.
            YodaPlugins.getInstance().registerNetEnvChangeListener(() ->
                    NetworkHelperImpl.this.onNetStatusChanged()
            );
            mFarmer = Farmer.born();
        }
        // Runs on every call, including repeat calls that skip setup.
        MFLog.net(TAG, "init,mNetworkHelper:" + mNetworkHelper);
        return this;
    }

    @Override
    protected synchronized NetworkHelper onNetStatusChanged() {
        // Network changes that arrive before a backend has been assigned are ignored.
        if (mNetworkHelper != null) {
            mNetworkHelper.onNetStatusChanged();
        }
        return this;
    }

    @Override
    public void getPageData(final String requestCode, IRequestListener<YodaResult> listener) {
        // The delegate is read when the job runs, not when the request is made; if the backend is
        // still null, the request is dropped without notifying the listener.
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.getPageData(requestCode, listener);
            }
        });
    }

    @Override
    public void captchaBitmap(final String requestCode, final String riskId, IRequestListener<BitmapInfo> listener) {
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.captchaBitmap(requestCode, riskId, listener);
            }
        });
    }

    @Override
    public void getBitmap(final String url, IRequestListener<BitmapInfo> listener) {
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.getBitmap(url, listener);
            }
        });
    }

    @Override
    public void requestForYodaResult(final String lifecycleTag, final int requestCode, final String action, final String errorResult, final String subToken, final HashMap<String, String> riskSdkCommend, IRequestListener<YodaResult> listener) {
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.requestForYodaResult(lifecycleTag, requestCode, action, errorResult, subToken, riskSdkCommend, listener);
            }
        });
    }

    @Override
    public void requestForResponseCode(final String lifecycleTag, final int requestCode, final String action, final String subCode, final String subMsg,
                                final HashMap<String, String> riskSdkCommend, IRequestListener<YodaResult> listener) {
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.requestForResponseCode(lifecycleTag, requestCode, action, subCode, subMsg, riskSdkCommend, listener);
            }
        });
    }

    @Override
    public void requestForResponseCode(final String lifecycleTag, final int requestCode, final String action, final String subCode, final String subMsg,
                                final HashMap<String, String> riskSdkCommend, IFragmentSwitchListener fragmentSwitchListener) {
        doNow(() -> {
            if (mNetworkHelper != null) {
                mNetworkHelper.requestForResponseCode(lifecycleTag, requestCode, action, subCode, subMsg, riskSdkCommend, fragmentSwitchListener);
            }
        });
    }

    /**
     * Synchronized on this instance, the same lock that init holds, so a job is handed to mFarmer
     * only after any init in progress has finished; if there is no Farmer yet, the job is
     * discarded.
     */
    private synchronized void doNow(Runnable job) {
        if (mFarmer != null) {
            mFarmer.doNow(job);
        }
    }
}
