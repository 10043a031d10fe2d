/*
 * Base view for an in-app push banner. Construction schedules a 4-second auto-dismiss, tags the
 * view for lookup, inflates the subclass layout, parses the message, plays sound or vibration, and
 * then lets the subclass bind its views. Touch handling lets the user drag the banner upward or
 * tap it; a tap runs viewClick and reports the open, and the banner is dismissed through the
 * controller on every finger release or cancel. Detaching cancels the pending dismiss and stops
 * any sound or vibration.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

public abstract class MerAppInnerPushView extends FrameLayout implements View.OnTouchListener {

    /**
     * All three abstract methods are reached from the constructor, before subclass field
     * initialisers run, so implementations cannot depend on their own initialised fields.
     */
    abstract int getInflateLayout();
    abstract void initViewAndData();
    abstract void viewClick(View v);

    protected String mContentTitle;
    protected String mContentText;
    /**
     * The empty default keeps optString reads working before parsePushConfig replaces this object.
     */
    protected JSONObject mPushMsgJson = new JSONObject();
    private String mPushMsg;    // 推送消息的全部内容
    protected String mJumpUrl = Push.environment.getNotificationUrl();
    private int mSound = 0;

    private Vibrator mVibrator;
    private Ringtone mRingtone;

    private int mLastX;
    private int mLastY;
    private int mDownX;
    private int mDownY;

    /**
     * The handler is on the main looper, so the auto-dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pixel tolerance: a touch whose drift stays within 20 px on both axes counts as a tap.
     */
    private int MAX_MOVE_FOR_CLICK = 20;

    private boolean hasMoved = false;

    public MerAppInnerPushView(Context context, String msg) {
        super(context);
        this.mPushMsg = msg;
        init(context);
    }

    private void init(Context context) {
        // Scheduled first, so the 4000 ms timer counts from construction, not from attachment to
        // the window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removePushView();
            }
        }, 4000L);
        setOnTouchListener(this);
        // This tag is the only way the controller finds the view to remove it.
        setTag(AppInnerPushStaticVar.APP_INNER_PUSH_VIEW_TAG);
        inflate(context, getInflateLayout(), this);
        parsePushConfig();
        initViewAndData();
    }

    private void parsePushConfig() {
        // The fields below take their defaults from Push.environment when a key is missing.
        mPushMsgJson = PushStatisticsHelper.parsePushConfig(getContext(), mPushMsg, true);
        try {
            mContentTitle = mPushMsgJson.optString("title", Push.environment.getNotificationTitle());
            mContentText = mPushMsgJson.optString("content");
            mJumpUrl = mPushMsgJson.optString("url", Push.environment.getNotificationUrl());
            mSound = mPushMsgJson.optInt("sound", 0);

            // An absent key gives 0. Values outside 0 to 3 fall through every branch and play
            // nothing.
            if (mSound == 1) {
                // 只有声响
                playNotification();
            } else if (mSound == 2) {
                // 只有振动
                playVibrator();
            } else if (mSound == 3) {
                // 静音
            } else if (mSound == 0) {
                // 既有声响又有振动
                playNotification();
                playVibrator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected Animation getInAnimation() {
        final Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.app_inner_push_top_in);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        return inAnimation;
    }

    protected Animation getOutAnimation() {
        return AnimationUtils.loadAnimation(getContext(), R.anim.app_inner_push_top_out);
    }

    protected void playVibrator() {
        if (getContext() != null) {
            mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern in ms: start at once, vibrate 200, pause 50, vibrate 200. The repeat index
            // -1 plays it once.
            long[] pattern = {0, 200, 50, 200};
            mVibrator.vibrate(pattern, -1);
        }
    }

    private void playNotification() {
        if (getContext() != null) {
            // The ringtone is kept in mRingtone so that onDetachedFromWindow can stop it.
            mRingtone = RingtoneManager.getRingtone(getContext().getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mRingtone.play();
        }
    }

    private void removeAutoCancel() {
        if (handler != null) {
            // A null token removes every pending callback on this handler, which includes the
            // auto-dismiss.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void removePushView() {
        // Only an Activity context can be passed to the controller; with any other context this
        // does nothing.
        if (getContext() != null && getContext() instanceof Activity) {
            AppInnerPushController.getInstance().removePushView((Activity) getContext());
        }
    }

    protected void notifyPushOpened() {
        try {
            String pushMsgId = mPushMsgJson.optString("pushmsgid");
            // An open is reported only when the message carries a pushmsgid.
            if (!TextUtils.isEmpty(pushMsgId)) {
                PushStatisticsHelper.pushMessageOpened(pushMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The slide-in animation runs each time the view is attached.
            startAnimation(getInAnimation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Detach follows every removal, whether by timer, by touch or by a replacing banner,
            // so this is where the timer, sound and vibration are all stopped.
            removeAutoCancel();
            if (mRingtone != null) {
                mRingtone.stop();
            }
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching cancels the auto-dismiss, so the banner stays until the finger lifts.
                removeAutoCancel();
                mLastX = mDownX = (int) event.getX();
                mLastY = mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // Deltas are last minus current, so an upward finger gives a positive deltaY. For
                // example, moving from y=50 to y=40 gives 10.
                int deltaX = mLastX - currentX;
                int deltaY = mLastY - currentY;
                mLastX = currentX;
                mLastY = currentY;
                // Upward drags always scroll the content up. Downward drags are applied only while
                // the view is already scrolled up, so the banner cannot be pulled down from its
                // resting position.
                if (getScrollY() > 0 || deltaY > 0) {
                    scrollBy(0, deltaY);
                }

                // Once the drift passes the threshold the gesture stays a drag, even if the finger
                // comes back.
                if (hasMoved) {
                    break;
                }

                if (Math.abs(mLastX - mDownX) > MAX_MOVE_FOR_CLICK || Math.abs(mLastY - mDownY) > MAX_MOVE_FOR_CLICK) {
                    hasMoved = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                int mUpX = (int) event.getX();
                int mUpY = (int) event.getY();

                if (!hasMoved) {
                    // Catches drift that arrived without MOVE events. For example, down at x=10
                    // and up at x=35 gives 25, which is over 20, so it counts as a drag.
                    if (Math.abs(mUpX - mDownX) > MAX_MOVE_FOR_CLICK || Math.abs(mUpY - mDownY) > MAX_MOVE_FOR_CLICK) {
                        hasMoved = true;
                    } else {
                        hasMoved = false;
                    }
                }

                if (!hasMoved) {
                    viewClick(v);
                    notifyPushOpened();
                }
                // Every release dismisses the banner, whether it was tapped or dragged.
                removePushView();
                break;
            case MotionEvent.ACTION_CANCEL:
                removePushView();
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }
}
