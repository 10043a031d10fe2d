/*
 * Runs a verification flow inside a host FragmentActivity by turning confirm types into IConfirm
 * steps shown in a given container. pushFragment asks ConfirmFactory for the step and hands it
 * mDelegateSwitchListener and mStatusWatcher. Through the listener a running step can start the
 * next step, either by type or by list index from the caller package, and can forward responses
 * and errors to the registered YodaResponseListener. The status watcher shows and hides the
 * loading dialog. The host routes back presses through handleBackPress and calls recycle at the
 * end, which drops the listener, caller package and activity reference.
 */
package com.meituan.android.yoda.widget.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.action.IConfirm;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public final class ViewController {
    private static final String TAG = ViewController.class.getSimpleName();
    /**
     * Fallback request code used by pushFragment when the caller passes an empty one; also the key
     * used to look up the caller package.
     */
    private String mRequestCode;
    private WeakReference<FragmentActivity> mActivityRef;
    private int mContainerId = -1;
    private YodaResponseListener mYodaResponseListener;
    private CallerPackage mCallerPackage;

    private ProgressDialog mProgressDialog;

    /**
     * service层服务成功返回数据，回调给业务层
     */
    private IFragmentSwitchListener mDelegateSwitchListener = new IFragmentSwitchListener() {
        @Override
        public void onListSwitch(String requestCode, int index, Bundle bundle) {
            // mCallerPackage is null when Global.query found nothing or after recycle; then the
            // switch is only stored as an error and no step starts.
            if (mCallerPackage != null) {
                mCallerPackage.originListIndex = index;
                // Records the chosen list and starts its first confirm type, e.g. index 2 pushes
                // originList(2).get(0).
                pushFragment(requestCode, mCallerPackage.typeChecker.originList(index).get(0), bundle);
            } else {
                StatisticsModel.ErrorStorage.instance().store("mCallerPackage is null", ViewController.this, null);
            }
        }

        @Override
        public void onFragmentSwitch(String requestCode, int confirmType, Bundle bundle) {
            pushFragment(requestCode, confirmType, bundle);
        }

        @Override
        public void onYodaResponse(String requestCode, String responseType) {
            if (mYodaResponseListener != null) {
                mYodaResponseListener.onYodaResponse(requestCode, responseType);
            }
        }

        // Cancel is not passed on to the response listener.
        @Override
        public void onCancel(String requestCode) {
        }

        @Override
        public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
            if (mYodaResponseListener != null) {
                mYodaResponseListener.onError(requestCode, error);
            }
        }
    };

    /**
     * Status 0 shows the loading dialog, 1 dismisses it, and any other code is ignored.
     */
    private IEventParamCallback<Integer> mStatusWatcher = new IEventParamCallback<Integer>() {
        @Override
        public void onEvent(Integer statusCode) {

            switch (statusCode) {
                case 0:
                    mProgressDialog.show();
                    break;
                case 1:
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

    private ViewController(String requestCode, FragmentActivity activity, int containerId) {
        this.mRequestCode = requestCode;
        // Caller package is read once here and may be null.
        this.mCallerPackage = Global.query(requestCode);
        // Held weakly so the controller does not keep the activity alive after it is destroyed.
        this.mActivityRef = new WeakReference<>(activity);
        this.mContainerId = containerId;

        this.mProgressDialog = ProgressDialog.Builder.newInstance(activity, 1)
                .setContent("加载中")
                .build();
    }

    /**
     * @param requestCode type标志
     * @param activity    宿主
     */
    public static ViewController newInstance(String requestCode, FragmentActivity activity, int containerId) {
        // Controllers are only made through this factory, so every instance has its caller
        // package, activity and dialog set up.
        return new ViewController(requestCode, activity, containerId);
    }

    public ViewController setResponseListener(YodaResponseListener listener) {
        this.mYodaResponseListener = listener;
        // Returns this so calls chain, e.g.
        // newInstance(...).setResponseListener(l).pushFragment(...).
        return this;
    }

    /**
     * @param requestCode 标志位
     * @param confirmType type值
     * @param bundle      接受的bundle
     */
    public ViewController pushFragment(String requestCode, int confirmType, @Nullable Bundle bundle) {
        FragmentActivity activity = mActivityRef != null ? mActivityRef.get() : null;
        // Activity 已销毁的情况直接不处理
        if (!ViewUtil.isActivityFinishing(activity)) {
            // An unknown type yields null and the push does nothing.
            IConfirm confirm = ConfirmFactory.getConfirmByType(confirmType, bundle);
            if (confirm != null) {
                // Embed mode is read from the launch config on every push, not cached.
                int isEmbedMode = LaunchConfigEntrance.get().embedMode();
                // An empty or null requestCode falls back to mRequestCode given at construction.
                confirm.confirm(
                        isEmbedMode,
                        TextUtils.isEmpty(requestCode) ? mRequestCode : requestCode,
                        activity,
                        mContainerId,
                        this.mDelegateSwitchListener,
                        this.mStatusWatcher
                );
            }
        }
        return this;
    }

    /**
     * 宿主的onBackPress事件需要调用该函数进行处理
     *
     * @return true 表示有处理逻辑，false表示没有处理逻辑，宿主需要自行处理
     */
    public boolean handleBackPress() {
        return canHandleBackPress();
    }

    private boolean canHandleBackPress() {
        // Back press goes first to the loading dialog: if dismiss reports it handled something,
        // the press is consumed and fragments are untouched.
        boolean canHandleSelf = false;
        if (mProgressDialog != null) {
            canHandleSelf = mProgressDialog.dismiss();
            if (canHandleSelf) {
                return canHandleSelf;
            }
        }

        // Otherwise the fragment stack handles it, and only while the activity is alive; false
        // tells the host to handle it itself.
        FragmentActivity activity = mActivityRef == null ? null : mActivityRef.get();
        canHandleSelf = !ViewUtil.isActivityFinishing(activity)
                && FragmentManager.singleInstance().handleBackPress(activity);
        return canHandleSelf;
    }

    /**
     * 调用该函数进行收尾工作，释放内存
     */
    public void recycle() {
        // Dismiss only when showing, so an idle dialog is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // After this, list switches only log an error because mCallerPackage is null.
        mYodaResponseListener = null;
        mCallerPackage = null;
        mActivityRef = null;
    }
}
