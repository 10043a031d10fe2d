/*
 * Sizes the send panel's extra area, where plugins and smileys appear, to match the soft keyboard
 * height, and hides it when it should not show. A SoftMonitorLayout reports keyboard pop, close
 * and height changes. The listener records each height through handleGetInputHeight, then resizes,
 * closes or hides the extra panel, branching on a translucent status bar and a device navigation
 * bar. The overridden onStateChanged and onOperationTrigger open the extra panel at the recorded
 * height or hide it, then forward to the optional Callback. bindSoftMonitorLayout must run before
 * any state or operation arrives, since both dereference mSoftMonitorLayout.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.PanelSwitchController;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;

/**
 * 自适应高度的切换器, 无需设置输入面板/Extra面板高度, 自动计算并使用键盘高度.
 */
public class AdjustHeightPanelSwitchController extends PanelSwitchController {
    /**
     * Main-looper handler that holds the deferred hideExtra posts; onDestroy clears every message
     * on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fallback extra-panel height, used while no keyboard height is known. It starts at 210dp in
     * pixels and is clamped to at least mMinHeight by setDefaultHeight.
     */
    private int DEFAULT_EXTRA_HEIGHT;
    /**
     * Lower bound for both heights. It is also the threshold in handleGetInputHeight below which a
     * reported keyboard height is rejected, except on Flyme.
     */
    private int mMinHeight;
    private Activity mActivity;
    private SoftMonitorLayout mSoftMonitorLayout;

    /**
     * Last recorded keyboard height in pixels. 0 means none yet, so
     * adjustExtraHeightWithInputHeight falls back to DEFAULT_EXTRA_HEIGHT.
     */
    private int mInputHeight;

    private Callback mCallback;

    public interface Callback {
        void onPanelStateChanged(AdjustHeightPanelSwitchController controller, InputPanel.State state);

        void onGetInputHeiht(AdjustHeightPanelSwitchController controller, int height);

        void onPanelOperationTrigger(AdjustHeightPanelSwitchController controller, InputPanel.Operation op);
    }

    public AdjustHeightPanelSwitchController(Activity activity) {
        // The base class gets the application context, and the activity is kept separately for the
        // status-bar check and for hiding the keyboard.
        super(activity.getApplicationContext());
        mActivity = activity;
        DEFAULT_EXTRA_HEIGHT = UiUtils.dp2px(getContext(), 210.0F);
        // The minimum starts equal to the default, so at a density of 2 both are 420px.
        mMinHeight = DEFAULT_EXTRA_HEIGHT;
    }

    /**
     * 设置输入法高度, 不小于最小高度
     */
    public AdjustHeightPanelSwitchController setInputHeight(int height) {
        // Non-positive heights are ignored and leave the current value. Positive ones are clamped
        // up: with a minimum of 420, setInputHeight(300) stores 420.
        if (height > 0) {
            mInputHeight = height;
            if (mInputHeight < mMinHeight) {
                mInputHeight = mMinHeight;
            }
        }
        return this;
    }

    /**
     * 设置默认的Extra面板高度, 在未获取到键盘高度时使用, 不小于最小高度
     */
    public AdjustHeightPanelSwitchController setDefaultHeight(int height) {
        if (height > 0) {
            DEFAULT_EXTRA_HEIGHT = height;
            if (DEFAULT_EXTRA_HEIGHT < mMinHeight) {
                DEFAULT_EXTRA_HEIGHT = mMinHeight;
            }
        }
        return this;
    }

    /**
     * 设置最小键盘高度，默认与默认高度相同
     */
    public AdjustHeightPanelSwitchController setMinHeight(int height) {
        if (height > 0) {
            mMinHeight = height;
            // Re-applies the current values so they are clamped to the new minimum. For example,
            // raising the minimum to 500 lifts a default of 420 to 500, while an unknown input
            // height of 0 stays 0 because setInputHeight skips non-positive values.
            this.setInputHeight(mInputHeight);
            this.setDefaultHeight(DEFAULT_EXTRA_HEIGHT);
        }
        return this;
    }

    public AdjustHeightPanelSwitchController bindSoftMonitorLayout(SoftMonitorLayout softMonitorLayout) {
        mSoftMonitorLayout = softMonitorLayout;
        mSoftMonitorLayout.setMonitorEnable(true);
        SoftMonitorLayout.OnResizeListener listener = new SoftMonitorLayout.OnResizeListener() {
            @Override
            public void OnSoftPop(int height) {
                log("OnSoftPop:" + height);
                // With a translucent status bar, a keyboard pop only resizes the extra panel and
                // never closes it.
                if (UiUtils.isTranslucentStatus(getActivity())) {
                    // A height of 0 means the keyboard went away. The hide is posted with zero
                    // delay, so it runs on a later main-loop message rather than inside this
                    // resize callback.
                    if (height == 0) {
                        //延时隐藏Extra
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideExtra();
                            }
                        }, 0);
                    } else {
                        // False when the height is below the minimum on a non-Flyme system, in
                        // which case the extra panel keeps its current size.
                        boolean ret = handleGetInputHeight(height);
                        if (ret) {
                            adjustExtraHeightWithInputHeight();
                        }
                    }
                } else {
                    if (height == 0) {
                        //延时隐藏Extra
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideExtra();
                            }
                        }, 0);
                    } else {
                        boolean ret = handleGetInputHeight(height);
                        // With a navigation bar, the height is recorded but the extra panel is
                        // closed and hidden rather than resized.
                        if (UiUtils.hasDeviceNavigationBar(getContext())) {
                            getSendPanel().closeExtra(false);
                            getSendPanel().getExtraPanelLayout().hidePanel();
                        } else {
                            //调整Extra的高度, 升级到和输入法一样
                            if (ret) {
                                adjustExtraHeightWithInputHeight();
                            }
                            // Without a navigation bar, the panel is first grown to the keyboard
                            // height and then closed, so the keyboard takes its place at the same
                            // height.
                            getSendPanel().closeExtra(false);
                        }
                    }
                }
            }

            @Override
            public void OnSoftClose(int height) {
                log("OnSoftClose:" + height);
                if (UiUtils.isTranslucentStatus(getActivity())) {
                    // If the extra panel is visible when the keyboard closes, it is sized to the
                    // recorded keyboard height; otherwise it is hidden on a later main-loop
                    // message.
                    if (getSendPanel().isExtraVisible()) {
                        //调整Extra的高度
                        adjustExtraHeightWithInputHeight();
                    } else {
                        //退出切换Extra面板
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideExtra();
                            }
                        }, 0);
                    }
                } else {
                    if (getSendPanel().isExtraVisible()) {
                        //调整Extra的高度
                        adjustExtraHeightWithInputHeight();
                    } else {
                        // With a navigation bar, the keyboard is hidden and the extra panel relaid
                        // out, and the method returns without the deferred hide.
                        if (UiUtils.hasDeviceNavigationBar(getContext())) {
                            //有导航键时隐藏键盘并重新布局Extra面板
                            UiUtils.hideKeyBoard(getActivity());
                            getSendPanel().getExtraPanelLayout().requestLayout();
                            return;
                        }
                        //退出切换Extra面板
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideExtra();
                            }
                        }, 0);
                    }
                }
            }

            @Override
            public void OnSoftChangeHeight(int height) {
                log("OnSoftChanegHeight:" + height);
                // With a device navigation bar, a height change leads to no action. Only without
                // one is the new height recorded, applied and the extra panel closed.
                if (UiUtils.hasDeviceNavigationBar(getContext())) {
                    if (UiUtils.getNavigationBarHeight(getContext()) == height) {
                    }
                } else {
                    boolean ret = handleGetInputHeight(height);
                    if (ret) {
                        adjustExtraHeightWithInputHeight();
                    }
                    getSendPanel().closeExtra(false);
                }
            }
        };
        mSoftMonitorLayout.setOnResizeListener(listener);
        return this;
    }

    public AdjustHeightPanelSwitchController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected void onStateChanged(InputPanel.State state) {
        log("onStateChanged:" + state);
        // Monitoring is re-enabled on every state change.
        mSoftMonitorLayout.setMonitorEnable(true);
        // IDEL, VOICE and FORBIDDEN hide the extra panel; PLUGINS and SMILEYS size it to the
        // keyboard height. Other states only reach the callback.
        switch (state) {
            case IDEL:
                hideExtra();
                break;
            case PLUGINS:
                adjustExtraHeightWithInputHeight();
                break;
            case SMILEYS:
                adjustExtraHeightWithInputHeight();
                break;
            case VOICE:
                hideExtra();
                break;
            case FORBIDDEN:
                hideExtra();
                break;
            default:
                break;
        }
        // The callback runs after the panel has already been adjusted.
        if (mCallback != null) {
            mCallback.onPanelStateChanged(this, state);
        }
    }

    @Override
    protected int onInterceptOperationTrigger(InputPanel.Operation operation) {
        int intercept;
        switch (operation) {
            // FOCUS_EDIT always yields 1, and every other operation takes the base class's value.
            case FOCUS_EDIT:
                intercept = 1;
                break;
            default:
                intercept = super.onInterceptOperationTrigger(operation);
                break;
        }
        return intercept;
    }

    @Override
    protected void onOperationTrigger(InputPanel.Operation operation) {
        log("onOperationTrigger:" + operation);
        mSoftMonitorLayout.setMonitorEnable(true);
        switch (operation) {
            case FOCUS_EDIT:
            case SWITCH_TEXT:
                // Focusing the edit box or switching to text resizes the extra panel only when
                // there is no navigation bar; with one, the panel is left unchanged.
                if (!UiUtils.hasDeviceNavigationBar(getContext())) {
                    adjustExtraHeightWithInputHeight();
                }
                break;
            case OPEN_PLUGINS:
                adjustExtraHeightWithInputHeight();
                break;
            // Each closing or switching operation hides the extra panel and sets its height to 0.
            case CLOSE_PLUGINS:
                hideExtra();
                break;
            case OPEN_SMILEYS:
                adjustExtraHeightWithInputHeight();
                break;
            case CLOSE_SMILEYS:
                hideExtra();
                break;
            case CHANGE_PANEL:
                hideExtra();
                break;
            case FORBIDDEN:
                hideExtra();
                break;
            case SWITCH_VOICE:
                hideExtra();
                break;
            default:
                break;
        }
        if (mCallback != null) {
            mCallback.onPanelOperationTrigger(this, operation);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending deferred hideExtra posts so none runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns whether the reported height may be applied. With a minimum of 420, a height of 300
     * returns false on non-Flyme; on Flyme it is added, so a stored 800 becomes 1100, with no
     * callback. A repeat of the stored 800 returns true silently, while 900 is stored, reported
     * through onGetInputHeiht and returns true.
     */
    private boolean handleGetInputHeight(int height) {
        if (height < mMinHeight) {
            if (!UiUtils.isFlyme()) {
                return false;
            }
            //Flyme 系统上叠加该部分高度
            mInputHeight += height;
        } else {
            if (mInputHeight == height) {
                return true;
            }
            mInputHeight = height;
            if (mCallback != null) {
                mCallback.onGetInputHeiht(this, height);
            }
        }
        return true;
    }

    private Activity getActivity() {
        return mActivity;
    }

    private ViewGroup getExtraPanelLayout() {
        return getSendPanel().getExtraPanelLayout();
    }

    protected void adjustExtraHeightWithInputHeight() {
        // Uses the recorded keyboard height when known, otherwise the default height.
        UiUtils.updateExtraHeight(getExtraPanelLayout(), mInputHeight > 0 ? mInputHeight : DEFAULT_EXTRA_HEIGHT);
    }

    /**
     * Closes the extra panel, hides it and sets its height to 0.
     */
    protected void hideExtra() {
        getSendPanel().closeExtra(false);
        getSendPanel().getExtraPanelLayout().hidePanel();
        UiUtils.updateExtraHeight(getExtraPanelLayout(), 0);
    }

    protected Handler getHandler() {
        return mHandler;
    }
}
