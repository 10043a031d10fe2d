/*
 * Starts a verification flow. It fetches page data for a request code, takes the first supported
 * verification type from the reply, and shows it as an activity, an embedded fragment or a
 * dedicated confirm flow. Launch settings (embed mode, container id and status watcher) are read
 * when createCall runs, and the display helpers rely on those fields. The status watcher gets
 * event 0 when the request starts and 1 when it returns, on success or failure. Failures show a
 * snackbar and reach the listener's onError with the stored request code.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.ViewController;

public final class PageDataCallback extends BaseCallback {
    private final static String TAG = PageDataCallback.class.getSimpleName();

    private String mRequestCode;
    /**
     * The default 0 opens YodaConfirmActivity; any other value embeds the flow in mContainerId,
     * which stays -1 until createCall reads the launch config.
     */
    private int mEmbedMode = 0;
    private int mContainerId = -1;
    private IEventParamCallback<Integer> mStatusWatcher;

    private PageDataCallback(FragmentActivity activity, YodaResponseListener listener) {
        super(activity);
        mFragmentSwitchListener = proxyListener(listener);
    }

    /**
     * Each call builds a fresh instance, so per-request state such as mRequestCode is not shared
     * between flows.
     */
    public static PageDataCallback instance(FragmentActivity activity, YodaResponseListener listener) {
        return new PageDataCallback(activity, listener);
    }

    @Override
    public void createCall(String requestCode) {
        mRequestCode = requestCode;
        mEmbedMode = LaunchConfigEntrance.get().embedMode();
        mContainerId = LaunchConfigEntrance.get().getContainerId();
        mStatusWatcher = LaunchConfigEntrance.get().getStatusWatcher();

        // 0: getPageData开始
        if (mStatusWatcher != null) {
            mStatusWatcher.onEvent(0);
        }

        NetworkHelper.instance().getPageData(requestCode, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                // 1: getPageData结束
                if (mStatusWatcher != null) {
                    mStatusWatcher.onEvent(1);
                }

                // 如果getPageData请求成功，但是这时候界面没了，直接回调验证失败
                if (getActivity() == null) {
                    com.meituan.android.yoda.retrofit.Error e = Utils.getContextError();
                    Utils.showSnackbar(getActivity(), e.message);
                    errorCallback(e);
                    return;
                }

                // Only status 1 with data goes on to display. When handleYodaResult returns false,
                // control falls through to the parse-error report below, as it also does when the
                // reply has neither data nor an error.
                if (response.status == 1 && response.data != null) {
                    if (handleYodaResult(response)) return;
                } else if (response.error != null) {
                    Utils.showSnackbar(getActivity(), response.error.message);
                    errorCallback(response.error);
                    return;
                }

                // 如果上面挂了，直接回调错误信息
                com.meituan.android.yoda.retrofit.Error e = Utils.getParseError();
                Utils.showSnackbar(getActivity(), e.message);
                errorCallback(e);
                StatisticsModel.ErrorStorage.instance().store(e, PageDataCallback.this, 100, response.toString());
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error e) {
                if (mStatusWatcher != null) {
                    mStatusWatcher.onEvent(1);
                }
                // onError（）页面也有可能打开
                if (Strategy.isInternalError(e)) {
                    Utils.showSnackbar(getActivity(), R.string.yoda_error_net);
                } else {
                    Utils.showSnackbar(getActivity(), e.message);
                }
                errorCallback(e);
            }
        });
    }

    /**
     * Returns true when a screen was launched; false sends onSuccess to its parse-error path. The
     * CallerPackage is registered in Global before any type check, and its typeChecker decides
     * which types count as supported.
     */
    private boolean handleYodaResult(YodaResult response) {
        CallerPackage caller = new CallerPackage();
        caller.yodaListener = mFragmentSwitchListener;
        caller.yodaResult = response;
        Global.put(mRequestCode, caller);

        // 没有支持的类型，用兜底
        if (caller.typeChecker.supportSize() == 0) {
            StatisticsModel.ErrorStorage.instance().store("\u5b8c\u5168\u4e0d\u652f\u6301\u7684\u9a8c\u8bc1\u7c7b\u578b", PageDataCallback.this, null);
            displayCustomerService();
            return true;
        }

        // 先判断是不是不需要验证
        if (caller.typeChecker.supportSize() == 1 && Strategy.noNeedConfirm(caller.typeChecker.supportList(0).get(0))) {
            StatisticsModel.ErrorStorage.instance().store("\u6839\u672c\u4e0d\u9700\u8981\u9a8c\u8bc1", PageDataCallback.this, null);
            return false;
        }

        try {
            int firstType = caller.typeChecker.supportList(0).get(0);
            displayByType(firstType);
            return true;
        } catch (Exception e) {
            Global.remove(mRequestCode);
            StatisticsModel.ErrorStorage.instance().store("wtf", PageDataCallback.this, null);
            e.printStackTrace();
            // 本次错误不做兼容了，正常情况下应该不会发生
            return false;
        }
    }


    // 2147483646: 客服兜底页
    private void displayCustomerService() {
        // Activity mode launches the fallback page by its type. Embed mode hands it to its confirm
        // flow with the configured container and no status watcher.
        if (mEmbedMode == 0) {
            YodaConfirmActivity.launch(getActivity(), mRequestCode, 2147483646);
        } else {
            (ConfirmFactory.getConfirmByType(2147483646))
                    .confirm(mEmbedMode, mRequestCode, getActivity(), mContainerId, mFragmentSwitchListener, null);
        }
    }

    // 此处由于二级页面会涉及到不少context，请小心传入
    private void displayByType(int firstType) {
        // Types 1 and 71 always use their confirm flow, in either mode, and only they receive the
        // status watcher. For example, type 4 in mode 0 opens YodaConfirmActivity, while in mode 2
        // it goes to handleByViewController.
        if (firstType == 1 || firstType == 71) {
            (ConfirmFactory.getConfirmByType(firstType))
                    .confirm(mEmbedMode, mRequestCode, getActivity(), mContainerId, mFragmentSwitchListener, mStatusWatcher);
            return;
        }

        if (mEmbedMode == 0) {
            YodaConfirmActivity.launch(getActivity(), mRequestCode, firstType);
        } else {
            handleByViewController(firstType);
        }
    }

    private void handleByViewController(int firstType) {
        // Builds a new controller on the configured container and pushes the first type's fragment
        // with no config bundle.
        ViewController.newInstance(mRequestCode, getActivity(), mContainerId)
                .setResponseListener(mFragmentSwitchListener)
                .pushFragment(mRequestCode, firstType, null);
    }

    private void errorCallback(com.meituan.android.yoda.retrofit.Error error) {
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onError(mRequestCode, error);
        }
    }
}
