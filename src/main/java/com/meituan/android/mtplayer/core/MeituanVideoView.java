/*
 * Plays a PlayParam source through an IPlayer drawn on a SurfaceView this view owns, and relays
 * player events to registered controller callbacks. prepare rebuilds the hidden surface, the
 * progress timer and the main-looper handler, then shows the surface; surfaceCreated then runs
 * openVideo, which prepares the player on a worker thread. Player events land in
 * mFSPlayerCallback, which updates the shared flags and posts messages that VideoHandler fans out
 * on the main thread, while PlayerTimer polls the position each second. destroy releases
 * everything but keeps the stop position that the next play seeks to.
 */
package com.meituan.android.mtplayer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.mtplayer.utils.PlayerLogcat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeituanVideoView extends VideoView {
	
	private static final String TAG = MeituanVideoView.class.getSimpleName();
	
	private SurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private PlayParam mPlayParam = null;
	/**
	 * Created by the first addPlayerControllerCallback; while it is null, VideoHandler drops every
	 * message.
	 */
	private List<PlayerControllerCallback> mCallbackList = null;
	private IPlayer mPlayer = null;
	private VideoHandler mVideoHandler = null;//发送各种状态变化的消息的handler
	private Timer mPlayerTimer = null;//更新播放进度的定时器
	private TimerTask mPlayerTimerTask = null;
	/**
	 * Last position read by PlayerTimer or set by seekTo; play resumes from it when it is
	 * positive, and destroy zeroes it.
	 */
	private int mCurrentPosition = 0;
	private int mDuration = 0;
	/**
	 * Captured by pause; play restores it when the user had paused.
	 */
	private int mPausePosition = 0;
	/**
	 * Recorded by destroy before the player is released; play seeks here first, so it is 0 until a
	 * destroy has happened.
	 */
	private int mStopPosition = 0;
	/**
	 * Set only by playOrPause; while true, play re-pauses after restoring the position.
	 */
	private boolean isUserPaused = false;
	/**
	 * Set by pause and cleared by resume; onPrepared will not auto-play while it is set.
	 */
	private boolean isStatePaused = false;
	/**
	 * True from onPrepared until surfaceDestroyed or destroy; play does nothing while it is false.
	 */
	private boolean isMediaPlayerPrepared = false;
	/**
	 * Set by play and restart; pause only touches the player while it is true.
	 */
	private boolean isVideoOnPlay = false;
	
	/**
	 * Built on the main looper, so the controller callbacks below run on the main thread.
	 */
	private class VideoHandler extends Handler {
		
		static final int MSG_START_PREPARE = 1;//开始准备资源
		static final int MSG_PREPARED = 2;//资源准备完成，可以开始播放
		static final int MSG_START_PLAY = 3;//刚开始播放
		static final int MSG_RESUME = 4;//从暂停到播放
		static final int MSG_PAUSE = 5;//从播放到暂停
		static final int MSG_COMPLETION = 6;//播放完毕
		static final int MSG_PROGRESS_UPDATE = 7;// 更新进度
		static final int MSG_BUFFERING_UPDATE = 8;//缓冲进度更新
		static final int MSG_VIDEO_SIZE_CHANGED = 9;
		static final int MSG_ERROR = 10;
		
		VideoHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null && mCallbackList != null) {
				switch (msg.what) {
				case MSG_START_PREPARE:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onStartPrepare();
					}
					break;
				case MSG_PREPARED:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onPrepared();
					}
					break;
				case MSG_START_PLAY:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onStartPlay();
					}
					break;
				case MSG_PAUSE:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onPlayOrPause(false);
					}
					break;
				case MSG_RESUME:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onPlayOrPause(true);
					}
					break;
				case MSG_COMPLETION:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onCompletion();
					}
					break;
				case MSG_PROGRESS_UPDATE:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onProgressUpdate(mCurrentPosition, mDuration);
					}
					break;
				case MSG_BUFFERING_UPDATE:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onBufferingUpdate(msg.arg1);
					}
					break;
				case MSG_VIDEO_SIZE_CHANGED:
					for (PlayerControllerCallback cb : mCallbackList) {
						cb.onVideoSizeChanged(msg.arg1, msg.arg2);
					}
					break;
				case MSG_ERROR:
					boolean isHandle = false;
					for (PlayerControllerCallback cb : mCallbackList) {
						//依次回调onError，直到有回调处理了该错误为止
						if (!isHandle) {
							isHandle = cb.onError(msg.arg1, msg.arg2);
						} else {
							break;
						}
					}
					break;

				}
				super.handleMessage(msg);
			}
		}
	};
	
	public MeituanVideoView(Context context) {
		super(context);
		resetView();
	}

	public MeituanVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetView();
	}
	
	@SuppressLint("NewApi") 
	public MeituanVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetView();
	}
	
	/**
	 * @desc 刷新playerView，创建surfaceHolder，设置PlayerHolder的CallBack
	 */
	private void resetView() {
		//如果已经存在SurfaceView的话，先去除，这个方法可能刚开始调用，也可能是播放完成时，重新准备时重新初始化
		if (mSurfaceView != null) {
			removeView(mSurfaceView);
			mSurfaceView.setVisibility(View.GONE);
			mSurfaceView.getHolder().getSurface().release();
			mSurfaceView = null;
			mSurfaceHolder = null;
		}
		
		//添加SurfaceView，获取SurfaceHolder，添加callback对SurfaceHolder的一些changed down 等事件
		mSurfaceView = new SurfaceView(getContext());
		mSurfaceView.setVisibility(View.GONE);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Drops the old timer, task, handler and any queued messages before building new ones, so
	 * openVideo later finds a handler to post to.
	 */
	private void resetComponent() {
		if (mPlayerTimer != null) {
			mPlayerTimer.cancel();
			mPlayerTimer.purge();
			mPlayerTimer = null;
		}
		if (mPlayerTimerTask != null) {
			mPlayerTimerTask.cancel();
			mPlayerTimerTask = null;
		}
		if (mVideoHandler != null) {
			mVideoHandler.removeCallbacksAndMessages(null);
			mVideoHandler = null;
		}
		mVideoHandler = new VideoHandler(Looper.getMainLooper());
		mPlayerTimer = new Timer();
		mPlayerTimerTask = new PlayerTimer();
		// First tick after 500 ms, then every 1000 ms, which is the step PlayerTimer's stall
		// counter assumes.
		mPlayerTimer.schedule(mPlayerTimerTask, 500, 1000);
	}

	/**
	 * @desc 启动线程异步的初始化解码器
	 */
	private void openVideo() {
		if (mPlayParam == null) {
			PlayerLogcat.d(TAG, "openVideo() mPlayParam is null, do nothing");
		} else {
			new Thread(){
				@Override
				public void run() {
					if (mSurfaceHolder != null) {
						IPlayer player = mPlayer;
						if (player == null) {
							PlayerLogcat.d(TAG, "openVideo() mPlayer is null, create mPlayer");
							player = new Player(mFSPlayerCallback);
							mPlayer = player;
						}
						player.setDisplay(mSurfaceHolder);
						player.setDataSource(mPlayParam);
						player.prepareAsync();
						sendMessage(mVideoHandler, VideoHandler.MSG_START_PREPARE);
					}
				}
			}.start();
			PlayerLogcat.d(TAG, "openVideo() has invoked play method of player");
		}
	}
	
	/**
	 * A queued message of the same kind is removed first, so buffering updates of 40 and then 60
	 * queued before the handler runs arrive only as 60; with a null handler, as after destroy, the
	 * message is dropped.
	 */
	private void sendMessage(Handler handler, int msg) {
		if (handler != null) {
			handler.removeMessages(msg);
			handler.sendEmptyMessage(msg);
		}
	}
	
	private void sendMessage(Handler handler, Message msg) {
		if (handler != null) {
			handler.removeMessages(msg.what);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void addPlayerControllerCallback(PlayerControllerCallback cb) {
		PlayerLogcat.d(TAG, "addPlayerControllerCallback");
		if (mCallbackList == null) {
			mCallbackList = new ArrayList<PlayerControllerCallback>();
		}
		if (!mCallbackList.contains(cb)) {
			mCallbackList.add(cb);
		}
	}
	
	@Override
	public void removePlayerControllerCallback(PlayerControllerCallback cb) {
		PlayerLogcat.d(TAG, "removePlayerControllerCallback");
		if (mCallbackList != null) {
			mCallbackList.remove(cb);
		}
	}
	
	@Override
	public void setDataSource(PlayParam param) {//param是从外部传入的播放参数，这个方法使用这个参数，去设置播放的内部资源
		// Only stored here; it is used at the next openVideo, after prepare shows the surface.
		mPlayParam = param;
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer != null) {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
	}
	
	@Override
	public void prepare() {
		resetView();
		resetComponent();
		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void play() {
		// Ignored until onPrepared has run; auto-play in onPrepared calls it again.
		if (isMediaPlayerPrepared) {
			mPlayer.seekTo(mStopPosition);
			// Set before pause or resume below, since both check it.
			isVideoOnPlay = true;
			if (isUserPaused) {
				//恢复到暂停位置，并保持用户的暂停状态
				mPlayer.start();
				mPlayer.seekTo(mPausePosition);
				pause();
			} else {
				if (mCurrentPosition > 0) {
					mPlayer.seekTo(mCurrentPosition);
					resume();
				} else {
					mPlayer.start();
					sendMessage(mVideoHandler, VideoHandler.MSG_START_PLAY);
				}
			}
		}
	}
	
	@Override
	public void restart() {
		if (mPlayer != null && isMediaPlayerPrepared) {
			seekTo(0);
			mPlayer.start();
			isVideoOnPlay = true;
		} else {
			prepare();
		}
	}

	@Override
	public void resume() {
		PlayerLogcat.d(TAG, "entry resume,isVideoOnPlay==" + isVideoOnPlay);
		isStatePaused = false;
		if (mPlayer != null && isVideoOnPlay && !isUserPaused) {
			mPlayer.start();
			sendMessage(mVideoHandler, VideoHandler.MSG_RESUME);
		} else if (mPlayer != null && isMediaPlayerPrepared) {
			play();
		}
	}

	@Override
	public void pause() {
		PlayerLogcat.d(TAG, "entry pause,isVideoOnPlay==" + isVideoOnPlay);
		if (mPlayer != null && isVideoOnPlay) {
			mPlayer.pause();
			mPausePosition = getCurrentPosition();
			sendMessage(mVideoHandler, VideoHandler.MSG_PAUSE);
		}
		isStatePaused = true;
	}

	@Override
	public void destroy() {
		try {
			mStopPosition = getCurrentPosition();
			if (mPlayerTimer != null) {
				mPlayerTimer.cancel();
				mPlayerTimer.purge();
				mPlayerTimer = null;
			}
			if (mPlayerTimerTask != null) {
				mPlayerTimerTask.cancel();
				mPlayerTimerTask = null;
			}
			mCurrentPosition = 0;
			
			if (mVideoHandler != null) {
				mVideoHandler.removeCallbacksAndMessages(null);
				// One last progress message, sent with mCurrentPosition already 0, so callbacks
				// see the reset position.
				mVideoHandler.sendEmptyMessage(VideoHandler.MSG_PROGRESS_UPDATE);
				mVideoHandler = null;
			}

			if (mPlayer != null) {
				if (isVideoOnPlay) {
					mPlayer.pause();
					isVideoOnPlay = false;
				}
				mPlayer.release();
				mPlayer = null;
			}
			if (mSurfaceView != null) {
				removeView(mSurfaceView);
				mSurfaceView.setVisibility(View.GONE);
				mSurfaceView.getHolder().getSurface().release();
				mSurfaceView = null;
				mSurfaceHolder = null;
			}
			isMediaPlayerPrepared = false;
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void seekTo(int percent) {
		if (mPlayer != null) {
			mCurrentPosition = (int) (mPlayer.getDuration() * (percent) / 100);
			mPlayer.seekTo(mCurrentPosition);
			sendMessage(mVideoHandler, VideoHandler.MSG_PROGRESS_UPDATE);
		}
	}
	
	@Override
	public void playOrPause() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				pause();
				isUserPaused = true;
			} else {
				isUserPaused = false;
				resume();
			}
		}
	}
	
	@Override
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getVideoWidth() {
		return mPlayer != null ? mPlayer.getVideoWidth() : 0;
	}

	@Override
	public int getVideoHeight() {
		return mPlayer != null ? mPlayer.getVideoHeight() : 0;
	}

	@Override
	public PlayParam getDataSource() {
		return mPlayParam;
	}
	
	/**
	 * @desc 播放器异步监听
	 */
	private PlayerCallback mFSPlayerCallback = new PlayerCallback() {
		
		@Override
		public void onPrepared() {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onPrepared");
			isMediaPlayerPrepared = true;
			sendMessage(mVideoHandler, VideoHandler.MSG_PREPARED);
			// Auto-plays only if the parameters ask for it and no pause came during preparation.
			if (mPlayParam.isAutoPlay() && !isStatePaused) {
				play();
			}
		}
		
		@Override
		public void onCompletion() {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onCompletion");
			// Cleared so that a later resume goes through play rather than a bare start.
			isVideoOnPlay = false;
			sendMessage(mVideoHandler, VideoHandler.MSG_COMPLETION);
		}
		
		@Override
		public void onSeekComplete() {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onSeekComplete");
		}
		
		@Override
		public void onBufferingUpdate(int percent) {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onBufferingUpdate percent(" + percent + ")");
			Message msg = new Message();
			msg.what = VideoHandler.MSG_BUFFERING_UPDATE;
			msg.arg1 = percent;
			sendMessage(mVideoHandler, msg);
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onVideoSizeChanged width(" + width + "),height(" + height + ")");
			Message msg = new Message();
			msg.what = VideoHandler.MSG_VIDEO_SIZE_CHANGED;
			msg.arg1 = width;
			msg.arg2 = height;
			sendMessage(mVideoHandler, msg);
		}

		@Override
		public boolean onError(int what, int extra) {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onError what(" + what + "),extra(" + extra + ")");
			Message msg = new Message();
			msg.what = VideoHandler.MSG_ERROR;
			msg.arg1 = what;
			msg.arg2 = extra;
			sendMessage(mVideoHandler, msg);
			// Every error is reported to the player as handled.
			return true;
		}

		@Override
		public boolean onInfo(int what, int extra) {
			PlayerLogcat.d(TAG, "entry mFSPlayerCallback onInfo what(" + what + "),extra(" + extra + ")");
			return true;
		}
	};
	
	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			PlayerLogcat.d(TAG, "entry surfaceCreated");
			mSurfaceHolder = holder;
			openVideo();//这里执行的是异步准备任务
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			PlayerLogcat.d(TAG, "entry surfaceChanged");
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			PlayerLogcat.d(TAG, "entry surfaceDestroyed");
			// Cleared first so that play ignores calls during teardown; the next surfaceCreated
			// builds a new Player.
			isMediaPlayerPrepared = false;
			if (mPlayer != null) {
				if (isVideoOnPlay) {
					mPlayer.pause();
					isVideoOnPlay = false;
				}
				mPlayer.release();
				mPlayer = null;
			}
			if (mSurfaceHolder != null) {
				mSurfaceHolder.getSurface().release();
				mSurfaceHolder = null;
			}
		}
	};
	
	/**
	 * @desc 开启定时任务
	 */
	private class PlayerTimer extends TimerTask {

		private int lastPosition = 0;
		private int breakTime = 0;
		
		@Override
		public void run() {
			// Local copy, so the check and the calls below use one instance even if destroy clears
			// mPlayer meanwhile.
			IPlayer player = mPlayer;
			// Exceptions are swallowed because one escaping a TimerTask would end the Timer
			// thread.
			try {
				if (player != null && player.isPlaying()) {
					mCurrentPosition = player.getCurrentPosition();
					mDuration = player.getDuration();
					//进度长时间不变时，暂停后重新开始播放
					if (lastPosition == mCurrentPosition) {
						breakTime += 1000;
					} else {
						breakTime = 0;
						lastPosition = mCurrentPosition;
					}
					// Traced: a position of 5000 on four ticks gives breakTime 0 (position
					// recorded), 1000, 2000, 3000, so the fourth tick pauses and restarts the
					// player, and each further unchanged tick does it again.
					if (breakTime > 2000) {
						player.pause();
						player.start();
					}
					//所有内容更新完成后，更新播放进度条，进度条更新
					if (mDuration > 0) {
						sendMessage(mVideoHandler, VideoHandler.MSG_PROGRESS_UPDATE);
					}
				}
			} catch (Exception e) {
				
			}
		}		
	}
}
