/*
 * Runs a press-to-talk recording popup. handleTouchEvent passes events on only when a popup window
 * exists and the record view is visible. A press on the record layout starts recording, a release
 * above it cancels, a release elsewhere stops, and moves while recording switch between the cancel
 * hint and the volume view. The recording side reports back through RecordNotifier: start shows
 * the volume view and arms a timeout and a remaining-time countdown, while finish or error reset
 * everything through resumeInitState. All timing runs on one main-looper handler, and the view
 * fields are filled only in onAttached.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.RecordAudioController;
import com.sankuai.xm.chatkit.panel.RecordPopWindow;

public class DefaultRecordAudioController extends RecordAudioController {
    private View mWarnLayout;
    private View mVolumeLayout;
    private View mCancelLayout;
    private ImageView mVolumnView;
    private TextView mPrepareView;
    private TextView mWarnTipsView;
    private RemainTimeTip mRemainTimeTip;
    /**
     * Seconds before the limit at which the countdown appears. A value of 0 or less disables the
     * countdown.
     */
    private int mCountdownTipSecond = 10;
    /**
     * Maximum recording length in seconds, 180 by default; the timeout is armed with this value
     * times 1000 ms.
     */
    private int mMaxSecondDuration = 3 * 60;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 200 ms after a press and shows the popup in its "preparing" look, unless a
     * resource-start notification cancels it first.
     */
    private Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            log("prepare");
            mRecordPopWindow.show();
            getRecordView().setSelected(true);
            mVolumeLayout.setVisibility(View.VISIBLE);
            mPrepareView.setVisibility(View.VISIBLE);
            mWarnTipsView.setVisibility(View.GONE);
            mVolumnView.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);
        }
    };
    private Callback mCallback;
    private RecordPopWindow mRecordPopWindow;
    private RecordNotifier mNotifier;
    /**
     * Fires at the maximum duration. It swaps the popup to the too-long warning, disables the
     * record layout and stops the countdown, then resets and reports the timeout one second later.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mVolumeLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);
            mWarnLayout.setVisibility(View.VISIBLE);
            mWarnTipsView.setText(R.string.xmui_voice_recording_too_long);
            getRecordView().getRecordLayout().setEnabled(false);
            if (mRemainTimeTip != null) {
                mRemainTimeTip.stop();
            }

            // The one-second delay keeps the warning visible before the reset hides the popup.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeInitState();
                    if (mCallback != null) {
                        mCallback.onRecordTimeout(DefaultRecordAudioController.this);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Entry points for the recording side. The instance built in the constructor does nothing in
     * any method when there is no popup window.
     */
    public interface RecordNotifier {
        void notifyRecordResourceStart();

        void notifyRecordResourceFinished();

        void notifyRecordResourceError();

        void notifyChangeAmplitude(int val);
    }

    public interface Callback {
        void onStartRecord(DefaultRecordAudioController controller);

        void onStopRecord(DefaultRecordAudioController controller);

        void onCancelRecord(DefaultRecordAudioController controller);

        void onRecordTimeout(DefaultRecordAudioController controller);
    }

    public DefaultRecordAudioController(Context context, RecordPopWindow recordPopWindow) {
        super(context);
        mRecordPopWindow = recordPopWindow;
        // Each handler is gated on mRecordPopWindow because each one touches views looked up
        // through the popup.
        mNotifier = new RecordNotifier() {
            @Override
            public void notifyRecordResourceStart() {
                if (mRecordPopWindow != null) {
                    onRecordResourceStartNotify();
                }
            }

            @Override
            public void notifyRecordResourceFinished() {
                if (mRecordPopWindow != null) {
                    onRecordResourceFinishedNotify();
                }
            }

            @Override
            public void notifyRecordResourceError() {
                if (mRecordPopWindow != null) {
                    onRecordResourceErrorNotify();
                }
            }

            @Override
            public void notifyChangeAmplitude(int val) {
                if (mRecordPopWindow != null) {
                    onChangedAmplitude(val);
                }
            }
        };
    }

    public RecordNotifier getRecordNotifier() {
        return mNotifier;
    }

    public DefaultRecordAudioController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public DefaultRecordAudioController setCountdownTip(int countdownTip) {
        mCountdownTipSecond = countdownTip;
        return this;
    }

    public DefaultRecordAudioController setMaxSecondDuration(int duration) {
        // Non-positive durations are ignored. setCountdownTip has no such check, because
        // RemainTimeTip.start skips values of 0 or less.
        if (duration > 0) {
            mMaxSecondDuration = duration;
        }
        return this;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // An invalid controller returns false, so the event is left unconsumed.
        if (!isValid()) {
            return false;
        }
        return onTouchEvent(event);
    }

    public boolean isValid() {
        return mRecordPopWindow != null && getRecordView().isVisible();
    }

    @Override
    protected void onAttached() {
        // Without a popup window no views are looked up and no reset happens.
        if (mRecordPopWindow != null) {
            mWarnLayout = findViewById(R.id.record_warn);
            mVolumeLayout = findViewById(R.id.record_volume);
            mCancelLayout = findViewById(R.id.record_cancel);
            mVolumnView = (ImageView) findViewById(R.id.volume);
            mWarnTipsView = (TextView) findViewById(R.id.warn_tips);
            mPrepareView = (TextView) findViewById(R.id.prepare);
            mRemainTimeTip = new RemainTimeTip();
            //初始化状态
            resumeInitState();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the prepare, timeout, delayed-reset and countdown runnables, all of which share
        // this handler.
        mHandler.removeCallbacksAndMessages(null);
        if (mRemainTimeTip != null) {
            mRemainTimeTip.stop();
        }
    }

    /**
     * 录音剩余时间倒计时提示
     */
    private class RemainTimeTip implements Runnable {
        /**
         * Countdown runnable. start posts it at (max − tip) seconds, after which each run shows
         * the count and reposts itself one second later. With 180 and 10, it shows 10 at about 170
         * s and counts down until the timeout stops it.
         */
        private View mRemainTipView;
        private TextView mRemainTimeView;
        private int mCountDown;
        private boolean mStarted;

        RemainTimeTip() {
            mRemainTipView = findViewById(R.id.remain_time_tip);
            mRemainTimeView = (TextView) findViewById(R.id.remain_time);
        }

        void stop() {
            // Acts only when started. It resets the count and brings the volume icon back in place
            // of the tip.
            if (mStarted) {
                mStarted = false;
                mHandler.removeCallbacks(this);
                mCountDown = mCountdownTipSecond;
                mVolumnView.setVisibility(View.VISIBLE);
                mRemainTipView.setVisibility(View.GONE);
                mRemainTimeView.setVisibility(View.GONE);
            }
        }

        void start() {
            // A second start restarts the countdown from the full count.
            if (mStarted) {
                stop();
            }
            if (mCountdownTipSecond > 0) {
                mStarted = true;
                mCountDown = mCountdownTipSecond;
                // If the tip is at least the maximum duration, the delay is zero or negative and
                // the first run is posted immediately.
                mHandler.postDelayed(this, (mMaxSecondDuration - mCountdownTipSecond) * 1000);
            }
        }

        @Override
        public void run() {
            if (mVolumnView.getVisibility() != View.GONE) {
                mVolumnView.setVisibility(View.GONE);
            }
            if (mRemainTipView.getVisibility() != View.VISIBLE) {
                mRemainTipView.setVisibility(View.VISIBLE);
            }
            if (mRemainTimeView.getVisibility() != View.VISIBLE) {
                mRemainTimeView.setVisibility(View.VISIBLE);
            }
            mRemainTimeView.setText(String.valueOf(mCountDown));
            // The count is decremented after it is displayed, so the first value shown equals
            // mCountdownTipSecond.
            --mCountDown;
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Every view lookup goes through the popup window, so callers check mRecordPopWindow first.
     */
    private View findViewById(int id) {
        return mRecordPopWindow.findViewById(id);
    }

    /**
     * Acts only while the record view is still selected, so a start notification arriving after
     * release or cancel is ignored.
     */
    private void onRecordResourceStartNotify() {
        if (getRecordView().isSelected()) {
            // Cancels the pending prepare runnable so its "preparing" layout cannot replace the
            // volume view later.
            mHandler.removeCallbacks(mPrepareRunnable);
            mRecordPopWindow.show();
            mVolumeLayout.setVisibility(View.VISIBLE);
            mPrepareView.setVisibility(View.GONE);
            mWarnTipsView.setVisibility(View.VISIBLE);
            mVolumnView.setVisibility(View.VISIBLE);
            mWarnLayout.setVisibility(View.GONE);
            mCancelLayout.setVisibility(View.GONE);
            //超时
            mHandler.postDelayed(mTimeoutRunnable, mMaxSecondDuration * 1000);
            // remaintime tip
            if (mRemainTimeTip == null) {
                mRemainTimeTip = new RemainTimeTip();
            }
            mRemainTimeTip.start();
        }
    }

    private void onRecordResourceFinishedNotify() {
        resumeInitState();
    }

    private void onRecordResourceErrorNotify() {
        resumeInitState();
    }

    /**
     * Shared reset. Pending runnables are removed before hiding, so none can show the popup again
     * afterwards.
     */
    private void resumeInitState() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mPrepareRunnable);
        mRecordPopWindow.hide();
        if (mRemainTimeTip != null) {
            mRemainTimeTip.stop();
        }
        mWarnLayout.setVisibility(View.GONE);
        mCancelLayout.setVisibility(View.GONE);
        getRecordView().setSelected(false);
    }

    /**
     * The level is applied only while the volume icon is on screen; during the countdown it is
     * hidden and updates are skipped.
     */
    private void onChangedAmplitude(int val) {
        if (mVolumnView.isShown()) {
            //更新音量显示
            mVolumnView.setImageLevel(val);
        }
    }

    private boolean onTouchEvent(MotionEvent event) {
        // The record layout's screen position is compared with raw event coordinates, which are
        // also screen-relative.
        int[] location = new int[2];
        getRecordView().getRecordLayout().getLocationOnScreen(location);
        int btn_X = location[0];
        int btn_Y = location[1];

        // 按下录音按钮开始录音; 抬起时在按钮上方则取消, 否则结束录音
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getRecordView().isSelected()) {
            // A press counts only when it is right of and below the layout's top-left corner; the
            // right and bottom edges are not tested.
            if (event.getRawX() > btn_X && event.getRawY() > btn_Y) {
                startRecord();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && getRecordView().isSelected()) {
            // A release above the layout's top edge cancels, anything else stops. With the top at
            // y=1500, a release at 1400 cancels and one at 1600 stops.
            if (event.getRawY() < btn_Y) {
                cancelRecord();
            } else {
                stopRecord();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && getRecordView().isSelected()) {
            // 事件被取消时放弃录音
            cancelRecord();
            return true;
        }
        // 手指移到录音按钮上方时提示取消
        if (getRecordView().isSelected()) {
            if (event.getRawY() < btn_Y) {
                mWarnLayout.setVisibility(View.GONE);
                mVolumeLayout.setVisibility(View.GONE);
                mCancelLayout.setVisibility(View.VISIBLE);
            } else {
                mWarnLayout.setVisibility(View.GONE);
                mCancelLayout.setVisibility(View.GONE);
                mVolumeLayout.setVisibility(View.VISIBLE);
            }
        }
        // Every event that reaches this point is reported as consumed.
        return true;
    }

    private void startRecord() {
        // Selection is set at once, while the popup appears 200 ms later unless a resource-start
        // notification arrives first.
        mHandler.postDelayed(mPrepareRunnable, 200);
        getRecordView().setSelected(true);
        if (mCallback != null) {
            mCallback.onStartRecord(this);
        }
    }

    /**
     * Stop and cancel both reset first and differ only in the callback they fire.
     */
    private void stopRecord() {
        resumeInitState();
        if (mCallback != null) {
            mCallback.onStopRecord(this);
        }
    }

    private void cancelRecord() {
        resumeInitState();
        if (mCallback != null) {
            mCallback.onCancelRecord(this);
        }
    }
}
