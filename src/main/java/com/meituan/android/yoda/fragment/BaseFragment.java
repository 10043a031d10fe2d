package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.gson.Gson;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.util.HashMap;

/**
 * One verification step shown in a page: it knows its request code, the action of the page data
 * and the listener of the flow, and sends its info and verify requests.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Values the status watcher receives while a request runs.
     */
    static final int STATUS_BUSY = 0;
    static final int STATUS_IDLE = 1;

    String mRequestCode;
    String mAction;
    CallerPackage mCallPackage;
    public IFragmentSwitchListener mFragmentSwitchListener;
    public IEventParamCallback<Integer> mStatusWatcher;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mBusy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString("request_code");
        }
        mCallPackage = Global.query(mRequestCode);
        if (mCallPackage != null && mCallPackage.yodaResult != null && mCallPackage.yodaResult.data != null) {
            Object action = mCallPackage.yodaResult.data.get("action");
            mAction = action == null ? null : String.valueOf(action);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackground(getBackground());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getView() != null) {
            onVisibleChanged(!hidden);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        recycle();
    }

    /**
     * The verification type of the step (Types).
     */
    abstract int getType();

    /**
     * The page id used by the statistics.
     */
    abstract String getCid();

    /**
     * Releases views and timers.
     */
    abstract void recycle();

    /**
     * 0 no background, 1 the container background of the UI config.
     */
    protected abstract int getBackground();

    protected void onVisibleChanged(boolean visible) {
    }

    public void setBackground(int position) {
        View view = getView();
        if (view == null || position != 1) {
            return;
        }
        Drawable background = UIConfigEntrance.get().getContainerBackgroundDrawable();
        if (background != null) {
            view.setBackground(background);
        }
    }

    /**
     * A request is running: the host hears it through the status watcher.
     */
    protected void busy() {
        mBusy = true;
        if (mStatusWatcher != null) {
            mStatusWatcher.onEvent(STATUS_BUSY);
        }
    }

    protected void idle() {
        mBusy = false;
        if (mStatusWatcher != null) {
            mStatusWatcher.onEvent(STATUS_IDLE);
        }
    }

    protected boolean isBusy() {
        return mBusy;
    }

    protected boolean isActivityFinishing() {
        return ViewUtil.isActivityFinishing(getActivity());
    }

    /**
     * Fills the statistics fields of a view with this step's.
     */
    protected void viewBindData(StatisticsModel.ICollection view, String bid) {
        if (view == null) {
            return;
        }
        view.setBid(bid).setRequestCode(mRequestCode).setConfirmType(getType()).setAction(mAction)
                .setPageCid(getCid());
    }

    protected StatisticsModel.ICollection createEmptyCollection(String bid) {
        StatisticsModel.ICollection collection = new StatisticsModel.ICollectionImpl();
        viewBindData(collection, bid);
        return collection;
    }

    protected void invalidVerifyButtonStatus(BaseButton button, boolean enabled) {
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
        // White text on the primary colour; dimmed while the answer is incomplete.
        button.setTextColor(enabled ? 0xFFFFFFFF : 0x99FFFFFF);
    }

    /**
     * The "choose another way" link: shown when the page offers more than one group of types; a
     * tap goes back to the list of groups.
     */
    protected View processChooseOtherTypeView(View root, int id, String bid, @Nullable IEventCallback callback) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(id);
        if (view == null) {
            return null;
        }
        if (view instanceof StatisticsModel.ICollection) {
            viewBindData((StatisticsModel.ICollection) view, bid);
        }
        boolean more = mCallPackage != null && mCallPackage.typeChecker != null
                && mCallPackage.typeChecker.originSize() > 1;
        view.setVisibility(more ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            StatisticsModel.create(createEmptyCollection(bid)).writeMC();
            if (callback != null) {
                callback.onEvent();
            }
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onListSwitch(mRequestCode,
                        mCallPackage == null ? 0 : mCallPackage.originListIndex, null);
            }
        });
        return view;
    }

    /**
     * Shows the error's message (or the network error text) as a snackbar.
     */
    protected void toastOnError(Error error) {
        if (getActivity() == null) {
            return;
        }
        if (error == null || error.message == null || com.meituan.android.yoda.config.Strategy.isInternalError(error)) {
            Utils.showSnackbar(getActivity(), com.meituan.android.yoda.R.string.yoda_error_net);
        } else {
            Utils.showSnackbar(getActivity(), error.message);
        }
    }

    /**
     * The "prompt" of an info answer, which arrives as a JSON text (rawType String) or as an
     * already parsed object (rawType Map); null when missing or unreadable.
     */
    protected Prompt gsonParsePrompt(YodaResult result, Class<?> rawType) {
        if (result == null || result.data == null) {
            return null;
        }
        Object prompt = result.data.get("prompt");
        if (prompt == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            String json = rawType == String.class && prompt instanceof String ? (String) prompt : gson.toJson(prompt);
            return gson.fromJson(json, Prompt.class);
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.instance().store("prompt parse failed", this, String.valueOf(prompt));
            return null;
        }
    }

    protected void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    private String listIndex() {
        return String.valueOf(mCallPackage == null ? 0 : mCallPackage.originListIndex);
    }

    /**
     * Asks the server for this step's data (v2/ext_api/{action}/info).
     */
    protected void info(HashMap<String, String> params, IRequestListener<YodaResult> listener) {
        NetworkHelper.instance().requestForYodaResult(getClass().getSimpleName(), getType(), mAction,
                mRequestCode, listIndex(), params, listener);
    }

    /**
     * Sends the user's answer (v2/ext_api/{action}/verify); the listener hears the response code
     * or the next step.
     */
    protected void verify(HashMap<String, String> params, IFragmentSwitchListener listener) {
        NetworkHelper.instance().requestForResponseCode(getClass().getSimpleName(), getType(), mAction,
                mRequestCode, listIndex(), params, listener);
    }

    /**
     * An error that ends the flow goes to the flow's listener (true); any other is shown, when
     * showTip, and left to the step (false).
     */
    protected boolean processError(String requestCode, Error error, boolean showTip) {
        if (error == null) {
            return false;
        }
        if (com.meituan.android.yoda.config.Strategy.shouldFinishProcessAndCallback(error.code, requestCode)) {
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onError(requestCode, error);
            }
            return true;
        }
        if (showTip && getActivity() != null && error.message != null) {
            Utils.showSnackbar(getActivity(), error.message);
        }
        return false;
    }
}
