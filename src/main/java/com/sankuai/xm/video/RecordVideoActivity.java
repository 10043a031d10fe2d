/*
 * Drives a hold-to-record video screen. It sizes a camera preview and turns touches on the record
 * button into start, stop and cancel calls on a VideoRecorder. A status field moves through
 * preview, start, recording, cancel-pending, complete and error as the recorder reports back
 * through its listener. A repeating timer shrinks a progress bar from the recording limit toward
 * zero and stops the recording once the limit passes. Results and user cancellation go to the
 * RecordCallback held by VideoAgent, and the activity finishes after a kept recording, the return
 * button, a code 6 error or any pause.
 */
package com.sankuai.xm.video;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.recorder.VideoRecordListener;
import com.sankuai.xm.recorder.VideoRecorder;

public class RecordVideoActivity extends BaseActivity {

	// 录制状态
	public static final int VIDEO_STATUS_PREVIEW = 1;
	public static final int VIDEO_STATUS_START_WAITING = 2;
	public static final int VIDEO_STATUS_START = 3;
	public static final int VIDEO_STATUS_RECORDING = 4;
	public static final int VIDEO_STATUS_COMPLETE = 5;
	public static final int VIDEO_STATUS_BEFORE_CANCEL = 6;
	public static final int VIDEO_STATUS_ERROR = 7;

	/**
	 * Elapsed milliseconds that split START from RECORDING, both in onTimer and in the move
	 * handling.
	 */
	private static final int TIME_STOP_TO_CANCEL = 1000;
	/**
	 * Timer id for the progress updates, which repeat every TIME_UPDATE_PROGRESS (50) ms.
	 */
	private static final int TIMER_TIME_UPDATE_PROGRESS = 103;
	private static final int TIME_UPDATE_PROGRESS = 50;
	/**
	 * Recording limit in ms, used when VideoAgent supplies 1000 or less.
	 */
	private static final int TIME_OUT_TO_SEND_DEFAULT = 10*1000;

	private ImageView mImgReturn;
	private RelativeLayout mRlRecord;
	private SurfaceView mSurfaceView;
	private Button mBtnRecord;
	private ProgressBar mProgressBar;
	private TextView mTvRecordRemind;
	private ClipDrawable mDrawableNormal, mDrawableRemind;
	/**
	 * 0 matches no status, so touches do nothing until the recorder reports onPreview.
	 */
	private int mVideoStatus = 0;

	private boolean mHasWindowFocusChanged = false;
	private VideoRecorder mVideoRecorder;

	/**
	 * Folder passed to every startRecordVideo call; it is read from the launching intent and may
	 * be null.
	 */
	private String mFolder = null;

	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// A press only starts recording from preview; START_WAITING blocks repeat starts until
			// onStart arrives.
			case MotionEvent.ACTION_DOWN:
				mIsCancel = false;
				if(mVideoStatus == VIDEO_STATUS_PREVIEW){
					updateVideoStatus(VIDEO_STATUS_START_WAITING);
					mVideoRecorder.startRecordVideo(mFolder);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// mIsCancel marks the finger as gone, so a late onStart discards the recording
				// instead of starting it.
				mIsCancel = true;
				if (mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START
						|| mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL) {
					mVideoRecorder.cancelRecordVideo();
				}
				break;
			case MotionEvent.ACTION_UP:
				mIsCancel = true;
				// Only a recording past the one-second mark is kept; a lift during START or
				// BEFORE_CANCEL discards it.
				if (mVideoStatus == VIDEO_STATUS_RECORDING) {
					mVideoRecorder.stopRecordVideo();
				} else if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL || mVideoStatus == VIDEO_STATUS_START){
					mVideoRecorder.cancelRecordVideo();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mIsCancel = false;
				if ((mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START)) {
					// Sliding far enough above the button arms cancellation; the progress timer
					// keeps running meanwhile.
					if (isCancel(event.getY())) {
						updateVideoStatus(VIDEO_STATUS_BEFORE_CANCEL);
					}
				} else if (mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL) {
					if (!isCancel(event.getY()))
					{
						// Sliding back restores the state that fits the elapsed time: at 800 ms it
						// returns to START, at 1500 ms to RECORDING.
						int dur = (int)(System.currentTimeMillis()-mStartTime);
						if ( mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL && dur <= TIME_STOP_TO_CANCEL ){
							updateVideoStatus(VIDEO_STATUS_START);
						}else if ( mVideoStatus == VIDEO_STATUS_BEFORE_CANCEL && dur> TIME_STOP_TO_CANCEL ){
							updateVideoStatus(VIDEO_STATUS_RECORDING);
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}

	};

	private long mStartTime;
	private int mMaxRecordTime = TIME_OUT_TO_SEND_DEFAULT;

	/**
	 * True while the finger is up or the touch was cancelled; onStart and onCancel read it to
	 * choose between cancelling and restarting.
	 */
	private boolean mIsCancel;

	private VideoRecordListener mVideoRecordListener = new VideoRecordListener() {

		@Override
		public void onPreview() {
			updateVideoStatus(VIDEO_STATUS_PREVIEW);
		}

		@Override
		public void onStart(String videoPath, String thumb) {
			// If the finger was lifted while the recorder was starting, the new recording is
			// cancelled at once.
			if (!mIsCancel) {
				updateVideoStatus(VIDEO_STATUS_START);
			} else {
				mVideoRecorder.cancelRecordVideo();
			}
		}

		@Override
		public void onCancel(String videoPath, String thumb) {
			updateVideoStatus(VIDEO_STATUS_PREVIEW);
			// Restarts only when a finger is down again by the time the cancel is reported; after
			// a lift the flag stays true and the screen stays in preview.
			if (!mIsCancel)
				mVideoRecorder.startRecordVideo(mFolder);
		}

		@Override
		public void onEnd(String videoPath, String thumb, int duration, int fileSize, short width, short height, int bitRate, int samplingRate) {
			updateVideoStatus(VIDEO_STATUS_COMPLETE);
			// The finished file goes to the callback, if one is set, and the screen closes either
			// way.
			RecordCallback recordCallback = VideoAgent.getInstance().getRecordCallback();
			if ( recordCallback != null ){
				recordCallback.onSuccess(new VideoInfo(videoPath, thumb, duration,fileSize, width, height, bitRate, samplingRate));
			}
			RecordVideoActivity.this.finish();
		}

		@Override
		public void onError(int errCode, String errMsg) {
			// Codes 2 and 3 leave the screen in the error state, 5 returns to preview so the user
			// can try again, 6 closes the screen, and any other code changes nothing.
			switch (errCode) {
			case 2:
			case 3:
				updateVideoStatus(VIDEO_STATUS_ERROR);
				Toast.makeText(RecordVideoActivity.this, "初始化错误，请确认您是否关闭了权限", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(RecordVideoActivity.this, "录制出错,请确认您是否关闭了录音权限", Toast.LENGTH_SHORT).show();
				updateVideoStatus(VIDEO_STATUS_PREVIEW);
				break;
			case 6:
				updateVideoStatus(VIDEO_STATUS_ERROR);
				Toast.makeText(RecordVideoActivity.this, "录制时间太短,请重新录制", Toast.LENGTH_SHORT).show();
				RecordVideoActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videolib_activity_record_video);

		mFolder = getIntent().getStringExtra(INTENT_VIDEO_PATH);

		// Centered horizontal clipping makes the bar shrink from both ends toward the middle as
		// progress falls.
		mDrawableNormal = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.videolib_main_color)), Gravity.CENTER, ClipDrawable.HORIZONTAL);
		mDrawableRemind = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.videolib_record_remind_cancel_bg)), Gravity.CENTER, ClipDrawable.HORIZONTAL);

		mSurfaceView = (SurfaceView) findViewById(R.id.videolib_surface_record);
		mBtnRecord = (Button) findViewById(R.id.btn_video_record);
		mRlRecord = (RelativeLayout) findViewById(R.id.rl_video_record);
		mTvRecordRemind = (TextView) findViewById(R.id.videolib_tv_record_remind);
		mImgReturn = (ImageView) findViewById(R.id.videolib_img_record_return);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_record_video);

		mBtnRecord.setOnTouchListener(touchListener);
		mTvRecordRemind.setVisibility(View.GONE);
		mMaxRecordTime = VideoAgent.getInstance().getMaxRecordTime();
		// Limits of 1000 ms or less, the START threshold, fall back to the 10 s default.
		if (mMaxRecordTime <= 1000){
			mMaxRecordTime = TIME_OUT_TO_SEND_DEFAULT;
		}
		mProgressBar.setMax(mMaxRecordTime);
		mProgressBar.setProgress(0);
		mProgressBar.setProgressDrawable(mDrawableNormal);
		mImgReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an active recording is cancelled before the recorder is released and the
				// caller is told of the cancellation.
				if(mVideoStatus==VIDEO_STATUS_RECORDING || mVideoStatus==VIDEO_STATUS_START){
					mVideoRecorder.cancelRecordVideo();
				}
				mVideoRecorder.releaseRecorder();
				RecordCallback recordCallback = VideoAgent.getInstance().getRecordCallback();
				if ( recordCallback != null ){
					recordCallback.onCancel();
				}
				RecordVideoActivity.this.finish();
			}
		});
		mSurfaceView.setFocusable(true);
		mSurfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview asks the recorder to refocus.
				mVideoRecorder.recordVideoFocus();
			}
		});
		// Created after every view the listener touches is bound; the preview itself waits for
		// onWindowFocusChanged.
		mVideoRecorder = new VideoRecorder(mVideoRecordListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizing runs once, on the first focus change, when the views have been laid out and
		// getTop and getBottom hold real values; it also starts the preview.
		if (!mHasWindowFocusChanged) {
			mHasWindowFocusChanged = true;
			resizeSurfaceSize();
		}
	}

	private void resizeSurfaceSize() {
		ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
		ViewGroup.LayoutParams layoutParamsRL = mRlRecord.getLayoutParams();
		View v = this.getWindow().findViewById(android.R.id.content);
		int top = v.getTop() + mImgReturn.getBottom();
		// 90 dp are reserved below the preview for the record area.
		float recordHeight = PhoneHelper.dip2px(this, 90);
		float width = PhoneHelper.getPhoneWidth(this);
		float height = PhoneHelper.getPhoneHeight(this) - recordHeight - top;
		// Fits the preview to a 288:352 width-to-height ratio. With width 1080 and height 1200,
		// 1080/288*352 = 1320 > 1200, so the preview becomes 981 x 1200. With height 1500,
		// 1500/352*288 ≈ 1227 > 1080, so it becomes 1080 x 1320 and the record area grows to 180
		// px plus the reserved height.
		if (width / 288 == height / 352) {
			layoutParams.width = (int) (width);
			layoutParams.height = (int) (height);
		} else if (width / 288 * 352 > height) {
			layoutParams.width = (int) (height / 352 * 288);
			layoutParams.height = (int) (height);
			layoutParamsRL.height = (int) recordHeight;
		} else if (height / 352 * 288 > width) {
			layoutParams.width = (int) (width);
			layoutParams.height = (int) (width / 288 * 352);
			layoutParamsRL.height = (int) (height - layoutParams.height + recordHeight);
		}
		mSurfaceView.setLayoutParams(layoutParams);
		mRlRecord.setLayoutParams(layoutParamsRL);
		mSurfaceView.setVisibility(View.VISIBLE);
		// The preview starts only after the surface is sized; the recorder answers with onPreview.
		mVideoRecorder.preview(mSurfaceView.getHolder());
	}

	/**
	 * Stores the status and shows the matching views. START also starts the progress timer and
	 * stamps mStartTime, which onTimer and the move handling measure from; PREVIEW, COMPLETE and
	 * ERROR remove the timer.
	 */
	public void updateVideoStatus(int videoStatus) {
		mVideoStatus = videoStatus;
		switch (mVideoStatus) {
		case VIDEO_STATUS_PREVIEW:
			deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
			mRlRecord.setVisibility(View.VISIBLE);
			mTvRecordRemind.setVisibility(View.GONE);
			break;
		case VIDEO_STATUS_RECORDING:
			mTvRecordRemind.setVisibility(View.VISIBLE);
			mTvRecordRemind.setText(R.string.videolib_record_move_to_cancel);
			mTvRecordRemind.setBackgroundColor(getResources().getColor(R.color.videolib_main_color));

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgressDrawable(mDrawableNormal);
			mRlRecord.setVisibility(View.VISIBLE);
			break;
		case VIDEO_STATUS_START_WAITING:
			break;
		case VIDEO_STATUS_START:
			addTimer(TIMER_TIME_UPDATE_PROGRESS, TIME_UPDATE_PROGRESS, true);
			mStartTime = System.currentTimeMillis();
			mTvRecordRemind.setVisibility(View.VISIBLE);
			mTvRecordRemind.setText(R.string.videolib_record_do_not_release_finger);
			mTvRecordRemind.setBackgroundColor(getResources().getColor(R.color.videolib_record_remind_cancel_bg));
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgressDrawable(mDrawableNormal);
			mRlRecord.setVisibility(View.VISIBLE);
			break;
		case VIDEO_STATUS_COMPLETE:
			deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
			mRlRecord.setVisibility(View.VISIBLE);
			mTvRecordRemind.setVisibility(View.GONE);
			break;
		case VIDEO_STATUS_BEFORE_CANCEL:
			mTvRecordRemind.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgressDrawable(mDrawableRemind);
			mTvRecordRemind.setText(R.string.videolib_record_release_to_cancel);
			mTvRecordRemind.setBackgroundColor(getResources().getColor(R.color.videolib_record_remind_cancel_bg));
			// INVISIBLE hides the record area but keeps its layout space.
			mRlRecord.setVisibility(View.INVISIBLE);
			break;
		case VIDEO_STATUS_ERROR:
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
			mRlRecord.setVisibility(View.VISIBLE);
			deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
			mTvRecordRemind.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * curY is relative to the button, so the touch must be more than a tenth of the screen height
	 * above its top; on a 1920 px screen that means below -192.
	 */
	private boolean isCancel(float curY) {
		boolean ret = false;
		int screenH = PhoneHelper.getPhoneHeight(this);
		int distance = screenH / 10;
		if (curY < -distance)
			ret = true;
		return ret;
	}

	@Override
	public void onTimer(int id) {
		switch (id) {
		case TIMER_TIME_UPDATE_PROGRESS:
			// Progress counts down: at 3000 ms with a 10000 ms limit the bar shows 7000.
			int dur = (int) (System.currentTimeMillis() - mStartTime);
			// The first tick at or past one second promotes START to RECORDING, which makes a lift
			// keep the recording.
			if (dur >= TIME_STOP_TO_CANCEL && mVideoStatus == VIDEO_STATUS_START) {
				mProgressBar.setProgress(mMaxRecordTime - dur);
				updateVideoStatus(VIDEO_STATUS_RECORDING);
			} else if (dur <= mMaxRecordTime) {
				mProgressBar.setProgress(mMaxRecordTime - dur);
			} else {
				mProgressBar.setProgress(mMaxRecordTime);
				deleteTimer(TIMER_TIME_UPDATE_PROGRESS);
				mVideoRecorder.stopRecordVideo();
				updateVideoStatus(VIDEO_STATUS_COMPLETE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pause cancels a recording in START or RECORDING, frees the recorder and closes the
		// screen.
		if (mVideoStatus == VIDEO_STATUS_RECORDING || mVideoStatus == VIDEO_STATUS_START) {
			mVideoRecorder.cancelRecordVideo();
		}
		mVideoRecorder.releaseRecorder();
		finish();
	}

	/**
	 * Intent extra key read into mFolder.
	 */
	public static final String INTENT_VIDEO_PATH = "videoPath";
}
