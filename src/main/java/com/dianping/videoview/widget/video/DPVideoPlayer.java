/*
 * Hosts a TextureView inside a FrameLayout and plays one video path through either an IJK or an
 * Android media player drawing into that view's surface. setVideoPath drops the old TextureView
 * and stores the path, and openVideo adds a fresh view. The player is only built once both the
 * path and a SurfaceTexture exist, which normally happens in onSurfaceTextureAvailable. Player
 * callbacks move mCurrentState, while mTargetState keeps what the caller last asked for, so a
 * start() or seekTo() issued before preparation is applied in onPrepared. Video scaling, AB repeat
 * via a CountDownTimer, audio focus through the AudioFocusManager singleton and keep-screen-on via
 * a Handler all read this shared state.
 */
package com.dianping.videoview.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.listeners.DpOnSeekCompletelistener;
import com.dianping.videoview.listeners.DpOnVideoSizeChangedListener;
import com.dianping.videoview.utils.AudioFocusManager;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.widget.control.MediaPlayerControl;
import com.dianping.videoview.widget.scale.VideoScaleManager;
import com.dianping.videoview.widget.scale.VideoScaleSize;
import com.dianping.videoview.widget.scale.VideoScaleType;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The MediaPlayerControl methods act on mMediaPlayer. onAudioFocusChange only receives
 * AudioFocusManager callbacks after start() or another caller has registered this view as a
 * listener.
 */
public class DPVideoPlayer extends FrameLayout implements MediaPlayerControl, AudioFocusManager.AudioFocusListener {

    /**
     * Package name compared with the host application's package in openVideo; on a match the
     * Android player is used whatever currentMediaPlayerType says.
     */
    private static final String PKG_MT = "com.sankuai.meituan";

    /*********************************** 构造方法及其相关的方法 ***************************************/

    public DPVideoPlayer(Context context) {
        super(context);
        // Only resets sizes, states and the engine preference; no TextureView exists until
        // setVideoPath or resume reaches openVideo.
        initVideoPlayer();
    }

    /**
     * Does nothing while mMute is true, because the volume is already 0 then. On loss,
     * muteByAudioLoss is set so that updateAudioStatus will not raise the volume or re-request
     * focus until a gain event clears the flag and restores full volume.
     */
    @Override
    public void onAudioFocusChange(boolean gain) {
        //监听音频焦点变化
        if (mMediaPlayer != null) {
            if (gain) {
                if (!isMute()) {
                    muteByAudioLoss = false;
                    mMediaPlayer.setVolume(1, 1);
                }
            } else {
                if (!isMute()) {
                    muteByAudioLoss = true;
                    mMediaPlayer.setVolume(0, 0);
                }
            }
        }
    }


    /*********************************** 变量定义 ***************************************/
    private String TAG = DPVideoPlayer.class.getSimpleName();

    /***************************** 与初始化相关 *********************************/
    private final static int STATE_ERROR = -1;
    private final static int STATE_IDLE = 0;
    private final static int STATE_PREPARING = 1;
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 3;
    private final static int STATE_PAUSED = 4;
    private final static int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * mCurrentState tracks what the player has actually reached. mTargetState tracks what the
     * caller wants, so start() before preparation only sets the target and onPrepared performs the
     * start.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    /**
     * Wraps mSurfaceTexture; it is created lazily in openVideo, reused across player reopenings,
     * and released only in releaseSurface.
     */
    private Surface mSurface = null;
    /**
     * The first texture handed over by the TextureView is kept; later availability events reattach
     * this same texture so the existing Surface and player keep drawing.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private TextureView mTextureView = null;

    /************************** MediaPlayer相关变量 **************************/
    private MEDIA_PLAYER_TYPE currentMediaPlayerType;

    public enum MEDIA_PLAYER_TYPE {
        IJK,
        ANDROID
    }

    /**
     * Null whenever no player is open; most control methods check this field or isInPlaybackState
     * before touching it.
     */
    private AbstractMediaPlayer mMediaPlayer = null;

    /************************** 变量定义 ***************************/
    private VideoScaleType mVideoScaleType = VideoScaleType.FIT_CENTER;

    private String mPath;
    /**
     * Width and height as displayed: readVideoSize swaps them for a nonzero rotation, e.g. a
     * 1920x1080 stream rotated 90 gives width 1080 and height 1920.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * A value above 0 is applied in onPrepared, -1 marks that an immediate seek already happened,
     * and 0 means no pending seek.
     */
    private int mSeekWhenPrepared;  // recording the seek position while preparing
    private boolean mLooping = true;
    /**
     * Starts true, and openVideo always opens at volume 0, so sound is only heard after
     * setMute(false) followed by start() or updateAudioStatus.
     */
    private boolean mMute = true; // 决定着 Video 是否静音
    private boolean mMuteByUser = false;
    private boolean mKeepScreenOnWhilePlaying = true; // 决定着 Video 播放中屏幕是否保持常亮

    /*********************************************** AB repeat *******************************************/
    private volatile boolean mABRepeating = false;
    private int mMsecRepeatPointA = 0;
    private int mMsecRepeatPointB = 0;
    /**
     * At most one timer is live, because generateABRepeatingCountDownTimer cancels the previous
     * one before creating another.
     */
    CountDownTimer mCountDownTimer;
    /*********************************************** AB repeat *******************************************/

    /*********************************************** Surface destroy and create, then review the position *******************************************/
    private int savedPositionWhenSurfaceDestroy = 0;
    /*********************************************** Surface destroy and create, then review the position *******************************************/

    private int mCurrentBufferPercentage;

    /*********************************** 对外暴露一些方法和属性 ***************************************/
    private Rect viewRect = new Rect();
    /**
     * Filled by scaleVideoSize with the view bounds mapped through the scale matrix. The float
     * rects are reused on every scaling pass.
     */
    private Rect videoDisplayRect = new Rect();
    private RectF tempViewRectF = new RectF();
    private RectF tempVideoDisplayRectF = new RectF();

    /*********************************** 音频焦点 ***************************************/
    private boolean muteByAudioLoss;

    /*********************************** 重试机制 start *****************************************/
    static final int RETRY_LIMIT = 2;
    int retryTimes = 0;
    /*********************************** 重试机制 end *****************************************/

    /********************************** 视频旋转角度 start ************************************/
    private int rotateDegree = 0;
    /********************************** 视频旋转角度 end ************************************/

    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {


            // Sizes are re-read from the player rather than taken from the width and height
            // arguments, so the rotation swap applies. The external listener still receives the
            // raw arguments.
            readVideoSize(mp);

            Log.d(TAG, "onVideoSizeChanged " + String.format("mVideoWidth=%d,mVideoHeight=%d， rotateDegree=%d", mVideoWidth, mVideoHeight, rotateDegree));

            if (mVideoWidth != 0 && mVideoHeight != 0) {

                scaleVideoSize(mVideoWidth, mVideoHeight);

                if (mSurfaceTexture != null) {
                    // Keeps the texture's buffer the size of the video so frames are not resampled
                    // before the view transform.
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            }

            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(width, height, sar_num, sar_den);
            }
        }
    };

    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Set first so that isInPlaybackState is true and the seekTo below seeks the player
            // immediately instead of deferring again.
            mCurrentState = STATE_PREPARED;
            Log.d(TAG, "onPrepared");
            retryTimes = 0;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }

            readVideoSize(mp);

            // Copied because seekTo sets mSeekWhenPrepared to -1.
            int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
            if (seekToPosition > 0) {
                seekTo(seekToPosition);
            }

            if (mABRepeating) {
                // Arms the AB timer right after the deferred seek to point A that
                // applyABRepeatingToMediaPlayer queued in openVideo.
                generateABRepeatingCountDownTimer().start();
            }

            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                if (mTargetState == STATE_PLAYING) {
                    start();
                }

                return;
            }

            if (mTargetState == STATE_PLAYING) {
                start();
            } else if (!isPlaying() &&
                    (seekToPosition == 0 && getCurrentPosition() > 0)) {
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.d(TAG, "onCompletion");
            // Both states become COMPLETED; isInPlaybackState stays true, so start() or seekTo can
            // still act on the finished player.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener =
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
                    // For info code 10001 the second argument is stored as rotateDegree; every
                    // event is then forwarded, and true is returned in all cases.
                    if (arg1 == 10001) {
                        rotateDegree = arg2;
                    }

                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(arg1, arg2);
                    }
                    return true;
                }
            };

        private IMediaPlayer.OnErrorListener mErrorListener =
            new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            // The ERROR states make isInPlaybackState false, so resume() or a new surface will
            // reopen the video. The result is true on both paths whatever the outer listener
            // returns.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;

			/* If an error handler has been supplied, use it and finish. */
            if (mOnErrorListener != null) {
                if (mOnErrorListener.onError(framework_err, impl_err)) {
                    return true;
                }
            }


            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    /**
     * Closes the AB loop: the timer's onFinish seeks to A, and this callback arms a new timer from
     * the new position. If the player had already stopped at the end, it is restarted first.
     */
    private IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Log.d(TAG, "onSeekComplete， getCurrentPosition()=" + getCurrentPosition());

            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete();
            }

            if (mABRepeating) {
                if (mCurrentState == STATE_PLAYBACK_COMPLETED &&
                        !isPlaying()) {
                    Log.d(TAG, "start");
                    start();
                }
                generateABRepeatingCountDownTimer().start();
            }
        }
    };

    /*********************************** 播放器一些常用事件监听 ***************************************/
    private DpOnCompletionListener mOnCompletionListener;
    private DpOnErrorListener mOnErrorListener;
    private DpOnInfoListener mOnInfoListener;
    private DpOnPreparedListener mOnPreparedListener;
    private DpOnSeekCompletelistener mOnSeekCompleteListener;
    private DpOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private TextureView.SurfaceTextureListener mOnSurfaceTextureListener;

    /*********************************** SurfaceTexture 生命周期监听 *******************************/
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureSizeChanged width=" + width
                    + " height=" + height);
            // The view size changed, so the matrix is rebuilt from the same video size.
            scaleVideoSize(mVideoWidth, mVideoHeight);

            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Log.d(TAG, "onSurfaceTextureAvailable width=" + width
                    + " height=" + height);
            savedPositionWhenSurfaceDestroy = 0;
            if (mSurfaceTexture == null) {
                mSurfaceTexture = surface;
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            } else {
                // The TextureView produced a new texture, but the retained one is put back so the
                // existing Surface stays valid.
                mTextureView.setSurfaceTexture(mSurfaceTexture);
            }

            scaleVideoSize(mVideoWidth, mVideoHeight);

            // Opens the player when the path was set before the surface existed, or after suspend,
            // stopPlayback or an error.
            if (!isInPlaybackState()) {
                openVideo();
            }

            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d(TAG, "onSurfaceTextureDestroyed");
            // The position is read before the view is torn down.
            savedPositionWhenSurfaceDestroy = getCurrentPosition(false);
            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
            }

            // Returns false while mSurfaceTexture is retained, so the TextureView does not release
            // a texture this class still uses.
            return mSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mOnSurfaceTextureListener != null) {
                mOnSurfaceTextureListener.onSurfaceTextureUpdated(surface);
            }
        }
    };
    /*********************************** 播放器一些常用事件监听 end ***************************************/

    /*********************************** 控制屏幕常亮 start ***************************************/
    //用于控制屏幕常亮的handler
    final Handler mScreenOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setKeepScreenOn(msg.what != 0);
        }
    };
    /*********************************** 控制屏幕常亮 end ***************************************/


    /*********************************** 播放器初始化 ***************************************/
    private void initVideoPlayer() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
        currentMediaPlayerType = MEDIA_PLAYER_TYPE.IJK;
    }

    /*********************************** 初始化TextureView、SurfaceTexture ***************************************/
    private void initTextureView() {
        // One TextureView per path; releaseSurface removes it so the next call builds a new one
        // with this listener attached.
        if (mTextureView == null) {
            mTextureView = new TextureView(getContext());
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            addView(mTextureView);
        }
    }

    /**
     * The new type is stored; without a player it is first applied at the next size or surface
     * event.
     */
    public void setVideoScaleType(VideoScaleType scaleType) {
        mVideoScaleType = scaleType;
        if (mMediaPlayer != null) {
            readVideoSize(mMediaPlayer);
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                scaleVideoSize(mVideoWidth, mVideoHeight);

                if (mSurfaceTexture != null) {
                    mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
                }
            }
        }
    }

    public void setVideoPath(String path) {
        // Drops the previous view and surface, so openVideo below only creates a fresh TextureView
        // and returns early because mSurfaceTexture is now null. The player opens from
        // onSurfaceTextureAvailable.
        releaseSurface();
        // A null path still clears the surface but leaves the old path and the player untouched.
        if (path != null) {
            mPath = path;
            mSeekWhenPrepared = 0;
            //每次调用同一个video方法或者不同的video方法都重新初始化重试机制
            retryTimes = 0;
            openVideo();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Surface and TextureView are kept, so resume() can reopen the same path. Focus is released,
     * the focus listener removed and any AB timer cancelled.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;

            AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
            AudioFocusManager.getInstance().removeAudioFocusListener(this);
        }

        updateScreenOn();

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Safe to call repeatedly: it returns early until both the path and a texture exist, and
     * otherwise replaces any existing player.
     */
    private void openVideo() {
        initTextureView();

        if ((mPath == null)
                || (mSurfaceTexture == null)) {
            // not ready for playback just yet, will try again later
            return;
        }

        if (mSurface == null)
            mSurface = new Surface(mSurfaceTexture);

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        releaseMediaPlayer(false);

        try {
            if (getContext().getPackageName().equals(PKG_MT)) {
                mMediaPlayer = new AndroidMediaPlayer();
                currentMediaPlayerType = MEDIA_PLAYER_TYPE.ANDROID;
            } else {
                if (currentMediaPlayerType == MEDIA_PLAYER_TYPE.IJK) {
                    try {
                        mMediaPlayer = new IjkMediaPlayer();
                        ((IjkMediaPlayer) mMediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
                        // silent level unless logging is enabled
                        if (!Log.isLoggable()) {
                            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
                        } else {
                            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEFAULT);
                        }

                    } catch (UnsatisfiedLinkError e) {
                        // The fallback is remembered in currentMediaPlayerType, so later opens
                        // skip IJK.
                        currentMediaPlayerType = MEDIA_PLAYER_TYPE.ANDROID;
                        mMediaPlayer = new AndroidMediaPlayer();
                    }
                } else {
                    mMediaPlayer = new AndroidMediaPlayer();
                }
            }

            mMediaPlayer.setLooping(mLooping);
            if (mABRepeating) {
                // The player is not prepared yet, so this seek to point A is stored in
                // mSeekWhenPrepared and applied in onPrepared.
                applyABRepeatingToMediaPlayer();
            }

            // 初始时候播放器设置静音
            mMediaPlayer.setVolume(0.0f, 0.0f);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mCurrentBufferPercentage = 0;
            // Source, surface and stream type are set before prepareAsync; onPrepared arrives
            // later on the player's callback.
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            mCurrentState = STATE_PREPARING;
        } catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The error callback is invoked directly, so the outer listener hears about open
            // failures as well as player errors.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            // Each failure posts another openVideo on this view after 300 ms; with RETRY_LIMIT 2,
            // retryTimes goes 0 to 1 to 2, and the third failure reports an error.
            if (retryTimes < RETRY_LIMIT) {
                retryTimes++;

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openVideo();
                    }
                }, 300);
                return;
            } else {
                Log.w(TAG, "Unable to open content: " + mPath, ex);
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
    }

    /** Stores the player's video size, swapped for any nonzero rotation. */
    private void readVideoSize(IMediaPlayer mp) {
        // Any nonzero angle swaps the dimensions, including 180.
        if (rotateDegree != 0) {
            mVideoWidth = mp.getVideoHeight();
            mVideoHeight = mp.getVideoWidth();
        } else {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
        }
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Skipped until the size is known; later size or surface callbacks call this again.
        if ((videoWidth == 0) || (videoHeight == 0)) {
            return;
        }

        VideoScaleSize videoSize = new VideoScaleSize(videoWidth, videoHeight);
        VideoScaleSize viewSize = new VideoScaleSize(getWidth(), getHeight());
        VideoScaleManager scaleManager = new VideoScaleManager(viewSize, videoSize);
        // The matrix maps the texture into the view according to mVideoScaleType.
        Matrix matrix = scaleManager.getScaleMatrix(mVideoScaleType);

        if (matrix != null) {
            if (rotateDegree != 0) {
                // Pre-operations apply to the content first: it is rotated about the view centre,
                // then stretched by the view's inverse aspect ratios. For example, a 1000x500 view
                // scales x by 2 and y by 0.5 before the scale-type matrix.
                matrix.preScale(getWidth() / (float)getHeight(), getHeight() / (float)getWidth(), getWidth() / 2, getHeight() / 2);
                matrix.preRotate(rotateDegree, getWidth() / 2, getHeight() / 2);
            }
            mTextureView.setTransform(matrix);
            viewRect.set(0, 0, getWidth(), getHeight());
            tempViewRectF.set(viewRect);
            // The whole view rect is mapped through the final matrix to get where the video lands,
            // then rounded into videoDisplayRect.
            matrix.mapRect(tempVideoDisplayRectF, tempViewRectF);
            tempVideoDisplayRectF.round(videoDisplayRect);
        }
    }


    /*********************************** 播放器一些常用事件监听setter和getter方法--begin **********************/
    public void setOnSeekCompleteListener(DpOnSeekCompletelistener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

    public void setOnPreparedListener(DpOnPreparedListener l) {
        mOnPreparedListener = l;
    }


    public void setOnCompletionListener(DpOnCompletionListener l) {
        mOnCompletionListener = l;
    }


    public void setOnErrorListener(DpOnErrorListener l) {
        mOnErrorListener = l;
    }


    public void setOnVideoSizeChangedListener(DpOnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnSurfaceTextureListener(TextureView.SurfaceTextureListener listener) { mOnSurfaceTextureListener = listener;  }

    public void setOnInfoListener(DpOnInfoListener l) { mOnInfoListener = l; }

    public int getSavedPositionWhenSurfaceDestroy() {
        return savedPositionWhenSurfaceDestroy;
    }
    /*********************************** 播放器一些常用事件监听 setter和getter方法--end ************************/


    /*********************************** 播放器状态相关逻辑 ***************************************/
    /*
     * release the media player in any state
     */
    private void releaseMediaPlayer(boolean cleartargetstate) {
        // reset before release works from any state; the states are only touched when a player
        // existed.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }

        // Screen-on and focus release run even with no player, so a stale keep-on flag is cleared.
        updateScreenOn();
        AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
    }

    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mTextureView != null) {
            // The reference is dropped before removeView, so when the removed view reports
            // destruction the listener returns true and the view releases the texture itself.
            mSurfaceTexture = null;
            removeView(mTextureView);
            mTextureView = null;
        } else {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        }
    }

    /**
     * When activity ondestroy, must release all resource manually, include audio focus,
     * MediaPlayer, Surface.
     */
    public void releaseAll() {
        // The listener is removed first so no focus callback touches a player being released; the
        // target is cleared as well, unlike suspend.
        AudioFocusManager.getInstance().removeAudioFocusListener(this);
        releaseMediaPlayer(true);
        releaseSurface();
    }


    @Override
    public void start() {
        // Applies the current mute choice and requests focus when unmuted, before the player
        // starts.
        updateAudioStatus();
        AudioFocusManager.getInstance().addAudioFocusListener(this);

        // Before preparation only the target is recorded, and onPrepared calls start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;

        }

        mTargetState = STATE_PLAYING;
        updateScreenOn();
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            // Pauses only a playing player; the target still becomes PAUSED so a pending prepare
            // will not auto-start.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
        updateScreenOn();
    }

    /*
     * release the media player but keep the target state, can used in onPause() or onStop(),
     * but can't used on activity onDestroy()
     */
    public void suspend() {
        // Keeps mTargetState, so resume() reopens and restarts if play was requested.
        releaseMediaPlayer(false);
    }

    /*
     * reopen the video if the player is not in playback state
     */
    public void resume() {
        // Goes through openVideo, which does nothing until a texture is available.
        if (!isInPlaybackState()) {
            openVideo();
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return (int)mMediaPlayer.getDuration();
        }

        // -1 when there is no prepared player.
        return -1;
    }

    // 可以对外部提供方法，在 surface 被 destroy 的时候调用 getCurrentPosition
    // 搭配 seek 到指定位置使用
    @Override
    public int getCurrentPosition() {
        return getCurrentPosition(false);
    }

    public int getCurrentPosition(boolean careSurfaceDestroy) {
        // careSurfaceDestroy only matters outside playback state, and then only when both player
        // and Surface are null; otherwise 0 is returned.
        if (isInPlaybackState()) {
            return (int)mMediaPlayer.getCurrentPosition();
        } else if (careSurfaceDestroy) {
            if ((mMediaPlayer == null) && (mSurface == null)) {
                return savedPositionWhenSurfaceDestroy;
            }
        }

        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // Prepared: seeks now and marks -1. Otherwise the position is kept for onPrepared, a later
        // call replacing an earlier one.
        if (isInPlaybackState()) {
            Log.d(TAG, "seek to " + msec);
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = -1;
        } else {
            mSeekWhenPrepared = msec;
        }
    }


    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mMediaPlayer != null) {
            // Reports the last buffering value only while a player exists.
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    public boolean isInPlaybackState() {
        // True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a non-null player.
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }
    /*********************************** 播放器状态相关逻辑 end ***************************************/


    /*********************************** 静音、音量大小相关方法 ***************************************/
    public void setLooping(boolean looping) {
        // Remembered for the next openVideo as well as applied to a live player.
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void setMute(boolean mute) {
        setMute(mute, false);
    }

    /**
     * mMuteByUser is recorded alongside; updateAudioStatus applies mMute immediately when a player
     * exists, otherwise start() applies it later.
     */
    public void setMute(boolean mute, boolean byUser) {
        mMute = mute;
        mMuteByUser = byUser;

        updateAudioStatus();
    }

    private void updateAudioStatus() {
        if (mMediaPlayer != null) {
            try {
                // Mute: silence, release focus and clear the focus-loss flag. Unmute: full volume
                // and a focus request keyed by hashCode, unless focus loss is still holding the
                // volume at 0. Exceptions are printed and swallowed.
                if (mMute) {
                    // 静音
                    mMediaPlayer.setVolume(0f, 0f);
                    AudioFocusManager.getInstance().releaseAudioFocus(hashCode());
                    muteByAudioLoss = false;
                } else {
                    if (!muteByAudioLoss) {
                        // 非静音状态才抢占焦点
                        mMediaPlayer.setVolume(1.0f, 1.0f);
                        AudioFocusManager.getInstance().requestAudioFocus(getContext(), hashCode());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }
    /*********************************** 静音、音量大小相关方法 end ***************************************/

    /*********************************** 实现 AB 段复读 ***************************************/
    public void setABRepeating(int msecA, int msecB) {
        // Rejects negative A and A >= B, e.g. (5000, 5000), leaving any earlier AB settings
        // unchanged.
        if ((msecA < 0) || (msecA >= msecB)) {
            Log.w(TAG, "Invalid setABRepeating parameters!");
            return;
        }

        mABRepeating = true;
        // Looping is turned off so playback reaching B is handled by the timer rather than the
        // player.
        mLooping = false;
        mMsecRepeatPointA = msecA;
        mMsecRepeatPointB = msecB;

        if (mMediaPlayer != null) {
            applyABRepeatingToMediaPlayer();
        }
    }

    public void disableABRepeating() {
        // The running timer stops and onFinish checks mABRepeating, so no further seek to A
        // happens; looping stays off.
        mABRepeating = false;

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void applyABRepeatingToMediaPlayer() {
        mMediaPlayer.setLooping(false);
        seekTo(mMsecRepeatPointA);
    }

    private CountDownTimer generateABRepeatingCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // B is clamped to the duration, e.g. 90000 on a 60000 ms video becomes 60000.
        mMsecRepeatPointB = (mMsecRepeatPointB > mMediaPlayer.getDuration()) ?
                (int)mMediaPlayer.getDuration() : mMsecRepeatPointB;
        // The timer lasts from the current position to B, e.g. at 12000 with B at 20000 it runs
        // 8000 ms and ticks every 100 ms.
        int repeatDuration = mMsecRepeatPointB - getCurrentPosition();
        Log.d(TAG, "generateABRepeatingCountDownTimer:  repeatDuration=" + repeatDuration
                + " getCurrentPosition()=" + getCurrentPosition());
        mCountDownTimer = new CountDownTimer(repeatDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mMediaPlayer == null) {
                    Log.d(TAG, "mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                    return;
                }

                // Each tick checks the real playback position, so reaching B early ends the
                // countdown at once instead of waiting for wall-clock time.
                if (mMediaPlayer.getCurrentPosition() >= mMsecRepeatPointB) {
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                if (mABRepeating) {
                    // Seeking to A triggers onSeekComplete, which arms the next timer.
                    seekTo(mMsecRepeatPointA);
                }
            }
        };

        return mCountDownTimer;
    }
    /*********************************** 实现 AB 段复读 end ***************************************/


    /*********************************** 其他方法 ***************************************/
    /**
     * 获得当前帧的图片
     * @param bitmap 可为 null；宽高与视频相等时会被重用，否则重新创建
     * @return 当前帧图片，TextureView 不可用或视频尺寸未知时返回 null
     */
    public Bitmap getCaptureBitmap(Bitmap bitmap) {
        // Sizes are the rotation-swapped ones, so the capture matches the displayed orientation; a
        // bitmap of a different size is replaced by a new RGB_565 one.
        if (mTextureView != null && mTextureView.isAvailable() &&
                mVideoWidth > 0 && mVideoHeight > 0) {
            if ((bitmap == null) ||
                    (bitmap.getWidth() != mVideoWidth) ||
                    (bitmap.getHeight() != mVideoHeight)) {
                bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565);
            }

            if (bitmap == null) {
                return mTextureView.getBitmap(mVideoWidth, mVideoHeight);
            } else {
                return  mTextureView.getBitmap(bitmap);
            }
        }
        return null;
    }

    /**
     * 用于控制在播放时屏幕保持常亮
     */
    public void keepScreenOnWhilePlaying(boolean keepScreenOn) {
        // Only a real change posts a message.
        if (mKeepScreenOnWhilePlaying != keepScreenOn) {
            mKeepScreenOnWhilePlaying = keepScreenOn;
            updateScreenOn();
        }
    }

    private void updateScreenOn() {
        // Sends 1 while the feature is on and the player is playing or play is pending, so the
        // screen also stays on during preparation.
        mScreenOnHandler.sendEmptyMessage((mKeepScreenOnWhilePlaying &&
                (mCurrentState == STATE_PLAYING || mTargetState == STATE_PLAYING)) ? 1 : 0);
    }


    public Rect getVideoDisplayRect() {
        // The same Rect instance is returned each time, so callers see later updates from
        // scaleVideoSize.
        return videoDisplayRect;
    }

    public void setMediaPlayerType(MEDIA_PLAYER_TYPE type) {
        // Takes effect at the next openVideo and is ignored when the package matches PKG_MT.
        currentMediaPlayerType = type;
    }

    public long getBitRate() {
        if (mMediaPlayer == null) {
            return 0L;
        }
        // Returns 0 when there is no player or no metadata.
        return mMediaPlayer.getMediaInfo().mMeta != null ? mMediaPlayer.getMediaInfo().mMeta.mBitrate : 0L;
    }

    public MEDIA_PLAYER_TYPE getCurrentMediaPlayerType() {
        return currentMediaPlayerType;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }
}
