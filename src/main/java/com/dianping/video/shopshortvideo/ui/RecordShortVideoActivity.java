/*
 * Records a clip while the shoot button is held, then plays it back on a loop with buttons to keep
 * it or record again. Touches become actions for setState, a small state machine (idle → preparing
 * → recording → idle) driven by Handler messages. A press schedules preparation after 100 ms.
 * Preparation starts the recorder, arms a max-length Timer and schedules the recording UI after
 * 500 ms. Release, the Timer or a pause ends the recording. Clips shorter than
 * SelectVideoUtil.minSec are deleted; longer ones are previewed by showRecord, and OK returns an
 * UploadVideoData under "UploadShopShortVideoItem".
 */
package com.dianping.video.shopshortvideo.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.util.ViewUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.shopshortvideo.view.LineView;
import com.dianping.video.shopshortvideo.view.VideoRecorderView;
import com.dianping.video.util.SelectVideoUtil;
import com.dianping.widget.view.GAHelper;
import com.jla.photo.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordShortVideoActivity extends NovaActivity {
    /**
     * Readable names indexed by the STATE_ and ACTION_ constants below, so their order must match
     * those values.
     */
    private static final String[] HUMAM_READABLE_STATE = {"IDLE", "PREPARE_RECORDING", "RECORDING", "STOPPING"};
    private static final String[] HUMAM_READABLE_ACTION = {"PREPARE_RECORD", "RECORD", "FINISH", "CANCEL"};

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE_RECORDING = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_STOPPING = 3;

    private static final int ACTION_PREPARE_RECORD = 0;
    private static final int ACTION_RECORD = 1;
    private static final int ACTION_FINISH = 2;
    private static final int ACTION_CANCEL = 3;

    private static final int MSG_PREPARE_RECORD = 0;
    private static final int MSG_RECORD = 1;
    private static final int MSG_FINISH = 2;

    /**
     * A press released within 100 ms never starts recording: ACTION_FINISH in the idle state
     * removes the still-pending MSG_PREPARE_RECORD.
     */
    private static final int MAX_IGNORE_RECORD_DURATION = 100;
    /**
     * Gap between starting the recorder and switching to the recording UI. It is also added to the
     * max-length timer.
     */
    private static final int UI_DELAY_TIME = 500;
    private static final boolean DEBUG = false;
    private static final String TAG = "RecordShortVideoActivity";

    /**
     * Maximum length in ms, for example maxSec 15 gives 15000. It sets both the countdown
     * animation and the auto-stop timer.
     */
    private final int RECORDMAXTIME = SelectVideoUtil.maxSec * 1000;
    /**
     * Measured once on the first pre-draw; it is the starting width of the countdown line.
     */
    private int mLineViewWidth;
    /**
     * Set only when the recorder actually starts; the minimum-length check measures from here.
     */
    private long mRecordingStartTime = 0;
    private Animator mLineViewAnimator;

    private File mRecordVideoFile = null;
    /**
     * Prevents stopRecord from being called twice on one recording; reset on every press.
     */
    private boolean isRecordStopped;

    /**是否由用户操作退出   */
    private boolean mIsExitByUser = false;

    private VideoRecorderView mRecorderView;
    private DPNetworkVideoView mVideoView;

    private Timer mRecordTimer = null;
    private int mState = STATE_IDLE;
    private ImageView cancelImageView, okImageView;
    private LineView mLineView;

    private View mRecorderButton;

    UploadVideoData video = new UploadVideoData();

    private Bitmap mAlbumThumb = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ugc_short_video_recorder_layout);
        int screenWidth = ViewUtils.getScreenWidthPixels(this);
        mRecorderView = (VideoRecorderView) findViewById(R.id.movie_recorder_view);
        mRecorderView.setPreviewWidth(screenWidth);
        mVideoView = (DPNetworkVideoView) findViewById(R.id.preview_video_view);
        cancelImageView = (ImageView) findViewById(R.id.cancel_select_video);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRecord();
            }
        });
        okImageView = (ImageView) findViewById(R.id.ok_select_video);
        okImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        mLineView = (LineView) findViewById(R.id.short_video_line_view);
        ViewTreeObserver vto = mLineView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Captures the measured width once; returning true lets this frame draw normally.
                mLineViewWidth = mLineView.getMeasuredWidth();
                mLineView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });


        mRecorderButton = findViewById(R.id.ugc_video_shoot_button);
        mRecorderButton.setOnTouchListener(mRecordTouchListener);
        View cancelTextView = findViewById(R.id.ugc_record_short_video_cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes any clip already recorded before leaving, since nothing is returned on
                // this path.
                if (mRecordVideoFile!=null){
                    mRecordVideoFile.delete();
                }
                RecordShortVideoActivity.this.onBackPressed();
            }
        });


    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onPause reads this to skip cancelling when the user leaves on purpose.
        mIsExitByUser = true;
    }

    /**
     * Applies the same size limit as finishActivity. If the clip is too large it only toasts,
     * keeping the file and the recorder UI. Otherwise it swaps the camera for looping playback
     * with the OK and retake buttons.
     */
    private void showRecord() {
        video.videoPath = mRecordVideoFile.toString();
        video.size = new File(video.videoPath).length();
        if(!SelectVideoUtil.compressAble && video.size>SelectVideoUtil.maxSize){
            showShortToast("只能上传"+SelectVideoUtil.maxSize/1024/1024+"M以下的视频");
        }else{
            mVideoView.setLooping(true);
            mVideoView.setMute(false);
            mVideoView.setVideo(video.videoPath, null);
            mRecorderButton.setVisibility(View.GONE);
            okImageView.setVisibility(View.VISIBLE);
            cancelImageView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            mRecorderView.setVisibility(View.GONE);
        }
    }

    /**
     * Retake: deletes the current clip, restarts the camera preview and restores the recording
     * controls.
     */
    private void addRecord() {
        mRecordVideoFile.delete();
        mRecorderView.startCamera2Preview();
        okImageView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.GONE);
        mRecorderButton.setVisibility(View.VISIBLE);
        mRecorderView.setVisibility(View.VISIBLE);
    }


    /**
     * The size is checked again at confirm time. On success the data goes back through the
     * launching intent with RESULT_OK.
     */
    private void finishActivity() {
        video.videoPath = mRecordVideoFile.toString();
        video.size = new File(video.videoPath).length();
        if(!SelectVideoUtil.compressAble && video.size>SelectVideoUtil.maxSize){
            showShortToast("只能上传"+SelectVideoUtil.maxSize/1024/1024+"M以下的视频");
        }else{
            Intent intent = getIntent();
            intent.putExtra("UploadShopShortVideoItem", video);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public String getPageName() {
        return "captureVideo";
    }

    private final View.OnTouchListener mRecordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            // Touches arriving while the activity is finishing are only logged and not consumed.
            if (isFinishing()) {
                NovaCodeLog.e(RecordShortVideoActivity.class,
                        "recordVideoActivity is finishing");
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isRecordStopped = false;
                GAHelper.instance().contextStatisticsEvent(
                        RecordShortVideoActivity.this,"take",null, Integer.MAX_VALUE,"tap");
                fireRecord();
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release always maps to ACTION_FINISH; setState decides by the current state
                // whether this stops, cancels or just drops a pending start.
                setState(ACTION_FINISH);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Idle ends any running countdown and resets the button. Preparing leaves the screen alone.
     * Recording starts the countdown and shows the pressed button.
     */
    private void updateUI(int state) {
        if (state == STATE_IDLE) {
            if (mLineViewAnimator != null && mLineViewAnimator.isRunning()) {
                mLineViewAnimator.end();
                mLineViewAnimator = null;
            }
            mLineView.setVisibility(View.INVISIBLE);
            mRecorderButton.setBackgroundResource(R.drawable.ugc_short_video_record_button_unpressed);
        } else if (state == STATE_PREPARE_RECORDING) {
            // 准备录制阶段不更新界面
        } else if (state == STATE_RECORDING) {
            //倒计时 数值逐渐归零
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLineView.getLayoutParams();
            lp.width = mLineViewWidth;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mLineView.setLayoutParams(lp);
            // Shrinks lineWidth linearly from full to 0 over RECORDMAXTIME; with width 1000 and
            // 15000 ms it is 500 at the halfway point.
            mLineViewAnimator = ObjectAnimator.ofInt(mLineView, "lineWidth",mLineViewWidth,0);
            mLineViewAnimator.setDuration(RECORDMAXTIME);
            mLineViewAnimator.setInterpolator(new LinearInterpolator());
            mLineViewAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLineView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLineView.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    mLineView.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mLineViewAnimator.start();
            mRecorderButton.setBackgroundResource(R.drawable.ugc_short_video_record_button_pressed);
        }
    }

    /**
     * Removing first means repeated presses leave only one pending preparation message.
     */
    private void fireRecord() {
        mHandler.removeMessages(MSG_PREPARE_RECORD);
        mHandler.sendEmptyMessageDelayed(MSG_PREPARE_RECORD, MAX_IGNORE_RECORD_DURATION);
    }

    private int getState() {
        return mState;
    }

    /**
     * Each action is acted on only in matching states, so stray or late messages are ignored.
     */
    private void setState(int action) {
        if (action == ACTION_PREPARE_RECORD) {
            if (mState == STATE_IDLE) {
                boolean result = startRecord();
                if (result) {
                    mHandler.removeMessages(MSG_RECORD);
                    // The UI switches to recording only after UI_DELAY_TIME, and only if no
                    // release has come in between.
                    mHandler.sendEmptyMessageDelayed(MSG_RECORD, UI_DELAY_TIME);
                    changeState(STATE_PREPARE_RECORDING);
                }
            }
        } else if (action == ACTION_RECORD) {
            if (mState == STATE_PREPARE_RECORDING) {
                changeState(STATE_RECORDING);
            }
        } else if (action == ACTION_FINISH || action == ACTION_CANCEL) {
            if (mState == STATE_PREPARE_RECORDING || mState == STATE_RECORDING) {
                if (mState == STATE_PREPARE_RECORDING) {
                    // A release during preparation drops the pending UI switch so the countdown
                    // never starts.
                    mHandler.removeMessages(MSG_RECORD);
                }
                if (action == ACTION_FINISH) {
                    // Elapsed time is measured from recorder start, so the UI delay counts toward
                    // it. With minSec 3, a release after 2500 ms discards the clip.
                    if (System.currentTimeMillis() - mRecordingStartTime < SelectVideoUtil.minSec * 1000) {
                        cancelRecord(); // remove record video file
                    } else {
                        stopRecord();
                    }
                } else {
                    cancelRecord(); // remove record video file
                }
                changeState(STATE_IDLE);
                // The clock is read again here, so the toast follows the same rule as the discard
                // above.
                if (System.currentTimeMillis() - mRecordingStartTime < SelectVideoUtil.minSec * 1000) {
                    showToast("只能上传"+SelectVideoUtil.secondTOString(SelectVideoUtil.minSec)+"以上的视频");
                }
            } else if (mState == STATE_IDLE) {
                // A release before preparation ran simply cancels the scheduled start.
                mHandler.removeMessages(MSG_PREPARE_RECORD);
            }
        }
    }

    /**
     * The UI is redrawn only on a real change, so repeated transitions to the same state do
     * nothing.
     */
    private void changeState(int state) {
        if (state != mState) {
            mState = state;
            updateUI(mState);
        }
    }

    /**
     * Creates a temp .mp4 in the private "ugcshortvideo" directory and starts the recorder. On
     * success it arms a timer that fires MSG_FINISH after RECORDMAXTIME+UI_DELAY_TIME, for example
     * 15500 ms. The period is Long.MAX_VALUE, so in practice it fires once. On failure it deletes
     * the file, logs and returns false, leaving the state idle.
     */
    private boolean startRecord() {
        boolean result = false;
        File urlFile = getDir("ugcshortvideo", Context.MODE_PRIVATE);
        try {
            mRecordVideoFile = File.createTempFile("shortvideo_", ".mp4", urlFile);
            mRecorderView.setRecordVideoFile(mRecordVideoFile);
            result = mRecorderView.startRecord();
            if (result) {
                mRecordTimer = new Timer();
                mRecordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, so it posts to the Handler to keep state
                        // changes on the main thread.
                        mHandler.sendEmptyMessage(MSG_FINISH);
                    }
                }, RECORDMAXTIME+UI_DELAY_TIME, Long.MAX_VALUE);
                mRecordingStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!result) {
            if (mRecordVideoFile != null) {
                mRecordVideoFile.delete();
            }
            NovaCodeLog.e(RecordShortVideoActivity.class,
                    "RecordShortVideoActivity", "start record failed");
        }
        return result;
    }

    /**
     * Cancels the auto-stop, stops the recorder at most once, then shows the preview.
     */
    private void stopRecord() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        if (!isRecordStopped) {
            isRecordStopped = mRecorderView.stopRecord();
        }
        showRecord();
    }

    /**
     * Like stopRecord, but deletes the clip instead of showing it.
     */
    private void cancelRecord() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        if (!isRecordStopped) {
            isRecordStopped = mRecorderView.stopRecord();
        }
        mRecordVideoFile.delete();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause not started by the back button cancels an in-progress recording; in other
        // states ACTION_CANCEL does nothing.
        if (!mIsExitByUser) {
            setState(ACTION_CANCEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The recorder's background thread is started on each resume.
        mRecorderView.startBackgroundThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
        }
        // Drops pending messages so no state change runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if(mRecorderView != null) {
            if (!isRecordStopped) {
                isRecordStopped = mRecorderView.stopRecord();
            }
            mRecorderView.releaseRecordSources();
        }

    }

    /**
     * Maps each delayed message to its setState action.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PREPARE_RECORD) {
                setState(ACTION_PREPARE_RECORD);
            } else if (msg.what == MSG_RECORD) {
                setState(ACTION_RECORD);
            } else if (msg.what == MSG_FINISH) {
                setState(ACTION_FINISH);
            }
        }
    };
}
