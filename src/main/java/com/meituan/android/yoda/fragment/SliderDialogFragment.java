/*
 * Runs a slide-to-verify dialog: the user drags a block along a track, and the touch listener
 * records raw touch points timed from dialog setup. Once a drag passes slipLength, verify() locks
 * input, spins a loading image, and builds a behavior string. That string holds the track size,
 * screen position, timestamps, counters and up to the last three point lists. It is encrypted with
 * XXTEA, keyed by the request code, and sent through SliderVerifyCallback with this fragment as
 * the result listener. Results come back through onYodaResponse or onError, which either close the
 * dialog, hand off to another confirm flow, or reset the slider. mVerifyRunning gates all touch
 * input from verify() until an error path resets it.
 */
package com.meituan.android.yoda.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.SliderVerifyCallback;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.xxtea.XXTEA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The slider verify fragment.
 */

public final class SliderDialogFragment extends BaseDialogFragment implements IFragmentSwitchListener {

    /**
     * Draggable handle; its image moves between key, empty while loading, success and failed
     * states.
     */
    private ImageView sliderBlock;
    private TextView sliderText;
    /**
     * Progress strip whose width grows with the drag; when mflag is set it also shows status text.
     */
    private TextView greenBlock;
    private ImageView sliderLoading;

    /**
     * Rightward raw distance from the press point that triggers verification.
     */
    private float slipLength;

    /**
     * Screen position of the block, captured only on the very first press and reported in the
     * behavior string.
     */
    private float sliderTop;
    private float sliderLeft;
    private float sliderHeight;
    private float sliderLength;

    /**
     * Baseline set in initSliderBlock; every recorded point time is measured from it.
     */
    private long initTimeStamp;
    private long firstSlipTimeStamp;

    /**
     * True from verify() until an error path's delayed reset clears it; onTouch swallows every
     * event meanwhile.
     */
    private boolean mVerifyRunning = false;
    /**
     * Set on each press and cleared by verify(), so one press can trigger verification at most
     * once.
     */
    private boolean mTriggerVerify = false;

    /**
     * True only when the configured title splits into exactly two parts; then the strip shows
     * pass/fail text.
     */
    private boolean mflag = false;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructed
     * the fragment; used for delayed resets and for starting the spinner.
     */
    private Handler mHandler = new Handler();

    private OnBlockTouthListener mOnBlockTouthListener;

    /**
     * Only the request code goes into the arguments bundle; the listener and watcher are stored in
     * fields.
     */
    public static SliderDialogFragment instance(String requestCode, IFragmentSwitchListener listener, IEventParamCallback<Integer> watcher) {
        SliderDialogFragment instance = new SliderDialogFragment();
        instance.mFragmentSwitchListener = listener;
        instance.mStatusWatcher = watcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style 0 is the normal dialog style, combined with the library's alert dialog theme.
        setStyle(0, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.yoda_fragment_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sliderBlock = view.findViewById(R.id.yoda_slider_block);
        setSliderBlockDrawable();
        sliderText = view.findViewById(R.id.yoda_slider_window_text);
        //达到新版本配置dialog
        if(UIConfigEntrance.get().getSlideDialogTitle() != null){
            String[] text = UIConfigEntrance.get().getSlideDialogTitle().split("-");
            sliderText.setText(text[0]);
            if(text.length == 2){
                final TextView sliderText1 = (TextView) view.findViewById(R.id.yoda_slider_window_text1);
                sliderText1.setVisibility(View.VISIBLE);
                sliderText1.setText(text[1]);
                final View arrow = view.findViewById(R.id.yoda_slider_window_arrow);
                arrow.setVisibility(View.GONE);
                final View lock = view.findViewById(R.id.yoda_slider_window_lock);
                lock.setVisibility(View.GONE);
                mflag = true;
            }
        }
        greenBlock = view.findViewById(R.id.yoda_slider_window_green_block);

        // A configured progress drawable replaces the strip's default background.
        Drawable progressDrawable = UIConfigEntrance.get().getSlideProgressDrawable();
        if (progressDrawable != null) {
            greenBlock.setBackground(progressDrawable);
        }

        sliderLoading = view.findViewById(R.id.yoda_slider_loading);
        view.findViewById(R.id.yoda_slider_window_close).setOnClickListener(v -> dismissOnCancel());
        // Must run after the views are bound, because it attaches the touch listener to
        // sliderBlock.
        initSliderBlock();
    }

    private void initSliderBlock() {
        // Resets the time baseline and reads the trigger distance and track size from dimension
        // resources.
        initTimeStamp = System.currentTimeMillis();
        slipLength = Utils.getDimension(R.dimen.yoda_slip_length);
        sliderHeight = Utils.getDimension(R.dimen.yoda_slider_height);
        sliderLength = Utils.getDimension(R.dimen.yoda_slider_length);

        mOnBlockTouthListener = new OnBlockTouthListener();
        sliderBlock.setOnTouchListener(mOnBlockTouthListener);
    }

    @Override
    public void onYodaResponse(String requestCode, String responseCode) {
        // Shows success right away and forwards the result at once, so the listener hears of
        // success before the dialog closes 1000 ms later.
        setSuccessDrawable();
        new Handler(msg -> {
            dismissOnFinish();
            return false;
        }).sendEmptyMessageDelayed(0, 1000);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, responseCode);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        sliderLoading.setVisibility(View.GONE);
        // An error carrying its own request code hands off to another verification. After 300 ms,
        // if the activity is alive, it queries the current request code and stores a CallerPackage
        // with status 1 and the current action under the new code. It then starts confirm type 1
        // with that code. The dialog is dismissed either way.
        if (error.requestCode != null) {
            new Handler(msg -> {
                if (!isActivityFinishing()) {
                    Global.query(mRequestCode);
                    YodaResult yodaResult = new YodaResult();
                    yodaResult.status = 1;
                    yodaResult.data = new HashMap<>();
                    yodaResult.data.put("action", mAction);
                    CallerPackage captchaCallerPackage = new CallerPackage();
                    captchaCallerPackage.yodaResult = yodaResult;
                    Global.put(error.requestCode, captchaCallerPackage);
                    ConfirmFactory.getConfirmByType(1).confirm(LaunchConfigEntrance.get().embedMode(), error.requestCode, getActivity(), -1, mFragmentSwitchListener, mStatusWatcher);
                }
                dismissOnFinish();
                return false;
            }).sendEmptyMessageDelayed(0, 300);
        } else {
            // With no new request code, the block shows a failed image, from config or the default
            // resource.
            Drawable FailedDrawable = UIConfigEntrance.get().getFailedProgressDrawable();
            if (FailedDrawable != null) {
                sliderBlock.setImageDrawable(FailedDrawable);
            } else {
                sliderBlock.setImageResource(R.drawable.yoda_slider_failed);
            }
            //达到新版本配置dialog
            if (mflag) {
                greenBlock.setText(R.string.yoda_slider_failed);
            }
            Drawable failedSlideDrawable = UIConfigEntrance.get().getDialogSlideErrorBackgroundDrawable();
            if (failedSlideDrawable != null) {
                greenBlock.setBackground(failedSlideDrawable);
            }
            // Codes that end the process close the dialog after 200 ms, show the message and
            // forward the error. Internal errors show a generic network message, and other errors
            // show the server message. Both of those reset the slider after 300 ms and clear
            // mVerifyRunning so a new attempt is accepted.
            if (Strategy.shouldFinishProcessAndCallback(error.code)) {
                mHandler.postDelayed(() -> {
                    dismissOnFinish();
                    Utils.showSnackbar(getActivity(), error.message);
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onError(requestCode, error);
                    }
                }, 200);
            } else if (Strategy.isInternalError(error)) {
                Utils.showSnackbar(sliderText, R.string.yoda_error_net);
                mHandler.postDelayed(() -> {
                    resetSlideBlock();
                    mVerifyRunning = false;
                }, 300);
            } else {
                Utils.showSnackbar(sliderText, error.message);
                mHandler.postDelayed(() -> {
                    resetSlideBlock();
                    mVerifyRunning = false;
                }, 300);
            }
        }
    }

    /**
     * Returns the block to x 0, sets the strip to 40 dp, restores the white background and key
     * image, and clears the status text.
     */
    private void resetSlideBlock() {
        sliderBlock.setX(0);
        ViewGroup.LayoutParams lp = greenBlock.getLayoutParams();
        lp.width = (int) Utils.dp2px(40);
        greenBlock.setLayoutParams(lp);
        sliderBlock.setBackgroundResource(R.drawable.yoda_slider_bg_white);
        setSliderBlockDrawable();
        greenBlock.setText("");
    }

    /**
     * Priority runs as follows: an explicit key drawable from config first. Under the new config
     * API, a copy of the default key is then tinted with the slide progress color when that is a
     * ColorDrawable, or with the primary color under a business theme. Otherwise the untinted
     * default key is used.
     */
    private void setSliderBlockDrawable() {
        Drawable keyDrawable = UIConfigEntrance.get().getKeyProgressDrawable();
        if (keyDrawable != null) {
            sliderBlock.setImageDrawable(keyDrawable);
        } else {
            Drawable originDrawable = Utils.getDrawable(R.drawable.yoda_slider_key);
            Drawable keyDrawab = null;
            if (UIConfigEntrance.get().usingNewConfigAPI()) {
                keyDrawab = UIConfigEntrance.get().getSlideProgressDrawable();
                if (keyDrawab instanceof ColorDrawable) {
                    keyDrawab = BitmapUtil.tint(BitmapUtil.copyDrawable(originDrawable), ((ColorDrawable) keyDrawab).getColor());
                } else {
                    if (UIConfigEntrance.get().usingBusinessTheme()) {
                        keyDrawab = BitmapUtil.tint(BitmapUtil.copyDrawable(originDrawable), UIConfigEntrance.get().getPrimaryColor());
                    }
                }
            }
            if (keyDrawab == null) {
                keyDrawab = originDrawable;
            }
            sliderBlock.setImageDrawable(keyDrawab);
        }
    }

    /**
     * Hides the spinner and sets the success image through the same priority chain as the key
     * image, using the success resource.
     */
    private void setSuccessDrawable() {
        sliderLoading.setVisibility(View.GONE);
        //达到新版本配置dialog
        if (mflag) {
            // Status text on the strip is set only in the two-part title layout.
            greenBlock.setText("验证通过");
        }
        Drawable originDrawable = UIConfigEntrance.get().getSuccessProgressDrawable();
        if (originDrawable != null) {
            sliderBlock.setImageDrawable(originDrawable);
        } else {
            originDrawable = Utils.getDrawable(R.drawable.yoda_slider_success);
            Drawable succDrawab = null;
            if (UIConfigEntrance.get().usingNewConfigAPI()) {
                succDrawab = UIConfigEntrance.get().getSlideProgressDrawable();

                if (succDrawab instanceof ColorDrawable) {
                    succDrawab = BitmapUtil.tint(BitmapUtil.copyDrawable(originDrawable), ((ColorDrawable) succDrawab).getColor());
                } else {
                    if (UIConfigEntrance.get().usingBusinessTheme()) {
                        succDrawab = BitmapUtil.tint(BitmapUtil.copyDrawable(originDrawable), UIConfigEntrance.get().getPrimaryColor());
                    }
                }
            }
            if (succDrawab == null) {
                succDrawab = originDrawable;
            }
            sliderBlock.setImageDrawable(succDrawab);
        }
    }

    @Override
    int getType() {
        return 71;
    }

    @Override
    String getCid() {
        return "c_o5uz5nfk";
    }

    /**
     * Cancels the spinner animator, which repeats forever, and drops its update listeners so it
     * stops rotating sliderLoading. It then releases the touch listener reference.
     */
    @Override
    void recycle() {
        if (sliderBlock != null) {
            sliderBlock.clearAnimation();
        }
        if (greenBlock != null) {
            greenBlock.clearAnimation();
        }
        if (sliderLoading != null) {
            sliderLoading.clearAnimation();
        }
        if (mOnBlockTouthListener != null) {
            if (mOnBlockTouthListener.animator != null) {
                mOnBlockTouthListener.animator.cancel();
                mOnBlockTouthListener.animator.removeAllUpdateListeners();
                mOnBlockTouthListener.animator = null;
            }
            mOnBlockTouthListener = null;
        }
    }

    /**
     * Holds per-press drag state plus counters that last across presses and feed the behavior
     * string.
     */
    class OnBlockTouthListener implements View.OnTouchListener {

        /**
         * startTime is the press time, point holds this press's samples, and x is the raw X at
         * press. difX and difW are offsets that let the block and strip follow the finger.
         */
        private long startTime;
        private List<float[]> point;
        private float x;
        private float difX;
        private int difW;

        /**
         * The most recent press point lists, capped at three by finishSlip and verify.
         */
        private Queue<List<float[]>> queue = new LinkedList<>();
        private boolean firstTouch = true;

        /**
         * slipCount counts every finished or verified press, including ones dropped from the
         * queue. timeoutCount counts presses that ran past 3 s.
         */
        private int slipCount = 0;
        private int timeoutCount = 0;
        private boolean timeout = false;

        /**
         * Set by any move since the last press; decides whether a drag event is logged on release.
         */
        private boolean mTriggerDrag = false;

        ValueAnimator animator;

        private OnBlockTouthListener() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ignore events without a source or with an unknown tool type
            if (event.getSource() == InputDevice.SOURCE_UNKNOWN || (event.getPointerCount() > 0 && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN)) {
                return true;
            }
            if (mVerifyRunning) {
                return true;
            }
            // Worked example: block at x 0, press at raw X 100, strip width 120 gives difX -100
            // and difW 20. A move to raw X 150 then puts the block at 50 and the strip at 170.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (firstTouch) {
                    firstSlipTimeStamp = System.currentTimeMillis();
                    int[] location = {0, 0};
                    sliderBlock.getLocationOnScreen(location);
                    sliderLeft = location[0];
                    sliderTop = location[1];
                    firstTouch = false;
                }
                mTriggerVerify = true;
                mTriggerDrag = false;
                timeout = false;
                startTime = System.currentTimeMillis();
                point = new ArrayList<>();
                x = event.getRawX();
                difX = sliderBlock.getX() - x;
                difW = greenBlock.getLayoutParams().width - ((int) x);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTriggerDrag = true;
                // A press held over 3000 ms counts one timeout and snaps back. The timeout flag
                // then ignores further moves and the release until the next press.
                if (System.currentTimeMillis() - startTime > 3000 && !mVerifyRunning && !timeout) {
                    timeoutCount++;
                    timeout = true;
                    finishSlip();
                } else if (!timeout && mTriggerVerify) {
                    // Each move records a point. Reaching slipLength right of the press point
                    // verifies; anything shorter just moves the views.
                    float rawX = event.getRawX();
                    PointRow pointRow = new PointRow();
                    pointRow.x = rawX;
                    pointRow.y = event.getRawY();
                    pointRow.time = System.currentTimeMillis() - initTimeStamp;
                    point.add(pointRow.getPoint());
                    if (rawX - x >= slipLength) {
                        verify();
                    } else {
                        setViews(rawX);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release logs the drag event, then stores the attempt and snaps back unless
                // verification or a timeout already handled this press.
                if (mTriggerDrag) {
                    (StatisticsModel.create(createEmptyCollection("b_4qonqfpf"))).writeMC();
                }
                if (!mVerifyRunning && !timeout) {
                    finishSlip();
                }
            }
            return true;
        }

        /**
         * Positions follow raw X through the press offsets, so setViews(x) restores the positions
         * from the moment of the press.
         */
        private void setViews(float length) {
            sliderBlock.setX(difX + length);
            ViewGroup.LayoutParams layoutParams = greenBlock.getLayoutParams();
            layoutParams.width = difW + (int) length;
            greenBlock.setLayoutParams(layoutParams);
        }

        /**
         * Stores this press's points, counts it, drops the oldest list beyond three, and snaps the
         * views back.
         */
        private void finishSlip() {
            queue.add(point);
            slipCount++;
            if (queue.size() > 3) {
                queue.poll();
            }

            setViews(x);
        }

        /**
         * Flags are set first so later moves and the release of this press do nothing.
         */
        private void verify() {
            mTriggerVerify = false;
            mVerifyRunning = true;

            // Snaps the block to exactly slipLength past the press, whatever overshoot the finger
            // had.
            setViews(x + slipLength);

            queue.add(point);
            slipCount++;
            if (queue.size() > 3) {
                queue.poll();
            }

            sliderBlock.setImageDrawable(null);
            sliderLoading.setVisibility(View.VISIBLE);

            // Posted so it runs after the current touch dispatch. The spinner rotates 0 to 360
            // every 600 ms until recycle cancels it.
            mHandler.post(() -> {
                animator = ValueAnimator.ofInt(0, 360).setDuration(600);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    sliderLoading.setRotation(value);
                });
                animator.start();
                (StatisticsModel.create(createEmptyCollection("b_d3agi34e"))).writeMC();
                // The behavior string is encrypted with mRequestCode as the key and sent only
                // while the activity is not finishing.
                String behavior = new SliderVerifyCallback.BehaviorBuilder().setZone(sliderLength, sliderHeight).setClient(sliderLeft, sliderTop)
                        .setTimestamp(initTimeStamp, firstSlipTimeStamp).setCount(slipCount).setTimeout(timeoutCount).setPoint(queue).build();
                behavior = XXTEA.encryptToBase64String(behavior, mRequestCode);
                if (!isActivityFinishing()) {
                    new SliderVerifyCallback(getActivity(), SliderDialogFragment.this, behavior, mAction).createCall(mRequestCode);
                }
            });
        }
    }

    /**
     * Each sample becomes a four-element array: a constant 0, raw x, raw y and milliseconds since
     * initTimeStamp.
     */
    private static class PointRow {
        float x;
        float y;
        long time;

        public float[] getPoint() {
            return new float[]{0.0f, x, y, time};
        }
    }
}
