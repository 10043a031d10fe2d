/*
 * Plays one video file through MediaPlayer onto the view's SurfaceTexture, with an optional A–B
 * interval, looping, mute and progress reporting. setPlayVideoPath reads size and rotation
 * metadata first. playVideo waits until onSurfaceInit reports the surface, then creates and
 * prepares the player asynchronously. The prepared callback runs queued tasks, restores a saved
 * position, seeks to the interval start or starts directly. After each start or completed seek a
 * CountDownTimer polls the position to report progress, detect the interval end and trigger
 * segment enter animations. mPlayerStatus, mSeekStatus and mSeekCompletionAndReturen are shared by
 * these callbacks, seekTo and forcePlayerSeekTo.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.dianping.video.videofilter.gpuimage.Rotation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DPVideoPlayView extends DPVideoBaseView {

    private static final String TAG = "DPVideoPlayView";
    /**
     * Values held in mPlayerStatus: WAITING once prepareAsync is issued, READY on prepare, RELEASE
     * after stopVideo, ERROR from the error listener or a failed setDataSource.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_RELEASE = 5;

    // 视频进入动画
    private boolean mNeedVideoEnterAni = false;

    /**
     * Values held in mSeekStatus, separate from the player status; WAITING blocks further
     * forcePlayerSeekTo calls until the seek listener sets COMPLETE or the error listener sets
     * FAIL.
     */
    public static final int SEEK_WAITING = 6;
    public static final int SEEK_COMPLETE = 7;
    public static final int SEEK_FAIL = 8;

    public interface OnPlayerStatusListener {
        void onStart();

        void onCompletion();

        void onError(int what, int extra);

        /**
         * Receives the played fraction of the current range, computed in the timer's onTick, and
         * 1f when the end is reached.
         */
        void onProgress(float time);
    }

    public interface OnSeekCompletionCallback {
        /**
         * The returned value is stored in mSeekCompletionAndReturen; true makes the seek listener
         * return without starting playback or restarting the timer.
         */
        boolean onSeekComplete();
    }

    private MediaPlayer mMediaPlayer;
    private int mPlayerStatus;
    private boolean mABRepeating;
    private boolean mLooping;
    private boolean mMute;
    /**
     * Internal seeks reset this to false before seeking, so the seek listener goes on to start
     * playback and rebuild the timer.
     */
    private boolean mSeekCompletionAndReturen = false;
    /**
     * When false, onPrepared ignores mLastPosition and starts from the interval start or the
     * beginning.
     */
    private boolean mNeedRestoreStatus = true;
    private int mSeekStatus = DPVideoPlayView.SEEK_COMPLETE;

    private boolean mIsCreated;
    private boolean mIsPlayWhenCreate;
    private boolean mIsSquare;
    private String mPlayVideoPath;
    /**
     * Interval bounds in milliseconds, -1 meaning unset; the end is clamped to the duration, or
     * replaced by it outside interval mode, each time a timer is built.
     */
    private int mPlayStartPoint = -1;
    private int mPlayEndPoint = -1;
    private int mPlayVideoWidth = -1;
    private int mPlayVideoHeight = -1;
    /**
     * Tick interval of the progress timer in milliseconds.
     */
    private int mRequestProgressInterval = 100;
    /**
     * Saved by onPause, consumed once by the next onPrepared and then reset to -1.
     */
    private int mLastPosition = -1;
    private CountDownTimer mCountDownTimer;
    private OnPlayerStatusListener mPlayerStatusListener;
    private OnSeekCompletionCallback mOnSeekCompletionCallback;

    // main thread tasks are the tasks running on player prepared
    private List<Integer> videoDividers = new ArrayList<Integer>();
    /**
     * Tasks queued until the next onPrepared; add, drain and clear all synchronize on the queue
     * itself.
     */
    private Queue<Runnable> tasks = new LinkedList<Runnable>();

    public DPVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPVideoPlayView(Context context) {
        super(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        // The position must be read before stopVideo, which releases and nulls the player, after
        // which getCurrentPosition returns 0.
        mLastPosition = getCurrentPosition();
        stopVideo();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public int getPlayerStatus() {
        return mPlayerStatus;
    }

    public void restoreLastPosition(boolean needRestore) {
        mNeedRestoreStatus = needRestore;
    }

    /**
     * 设置播放的视频路径
     *
     * @param playVideoPath
     */
    public void setPlayVideoPath(String playVideoPath) {
        // An empty path is ignored and the previous path and metadata stay in place.
        if (TextUtils.isEmpty(playVideoPath)) {
            return;
        }
        this.mPlayVideoPath = playVideoPath;
        // Width and height remain -1 when metadata is missing, which makes adjustSurfaceViewSize
        // skip sizing; a rotation other than the four listed leaves mRotation unchanged.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(playVideoPath);
            String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String w = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(w)) {
                mPlayVideoWidth = Integer.parseInt(w);
            }
            String h = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(h)) {
                mPlayVideoHeight = Integer.parseInt(h);
            }
            if (!TextUtils.isEmpty(rotation)) {
                if (rotation.equals("90")) {
                    mRotation = Rotation.ROTATION_90;
                } else if (rotation.equals("270")) {
                    mRotation = Rotation.ROTATION_270;
                } else if (rotation.equals("180")) {
                    mRotation = Rotation.ROTATION_180;
                } else if (rotation.equals("0")) {
                    mRotation = Rotation.NORMAL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retr.release(); } catch (Exception ignored) { } // release() throws IOException on API 29+
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * 视频循环播放的区间
     *
     * @param msecA
     * @param msecB
     * @return setABRepeating resetted return true else false
     */
    public boolean setABRepeating(int msecA, int msecB) {
        // Equal bounds are accepted. The result is true only when a bound changes, so calling with
        // 1000 and 5000 twice returns true and then false.
        if (msecA < 0 || msecA > msecB) {
            Log.w(TAG, "Invalid setABRepeating parameters!");
            return false;
        }
        if (msecA != mPlayStartPoint || msecB != mPlayEndPoint) {
            mPlayStartPoint = msecA;
            mPlayEndPoint = msecB;
            return true;
        }
        return false;
    }

    public void setMute(boolean mute) {
        this.mMute = mute;
        // Without a player the flag is applied when playVideo creates one.
        if (mMediaPlayer != null) {
            if (mute) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * 播放视频循环区间
     *
     * @param msecA
     * @param msecB
     */
    public void playVideo(int msecA, int msecB) {
        // Invalid or unchanged bounds do nothing, so repeating the same interval does not restart
        // playback.
        if (!setABRepeating(msecA, msecB)) {
            return;
        }
        // 调用了ABRepeat后，播放完成需要恢复默认设置
        if (isPlaying()) {
            // While playing, the seek happens in place; the completion listener is removed so the
            // timer's onFinish handles the interval end, and the seek listener rebuilds the timer
            // with the new end.
            if (mPlayStartPoint >= 0) {
                mABRepeating = true;
                mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                mSeekCompletionAndReturen = false;
                mMediaPlayer.seekTo(mPlayStartPoint);
                mMediaPlayer.setOnCompletionListener(null);
            }
        } else {
            // When not playing, the player is released and re-prepared so onPrepared picks up the
            // new start point.
            stopVideo();
            playVideo();
        }
    }

    public void setRequestProgressInterval(int requestProgressInterval) {
        // Zero or negative intervals are ignored and the previous value kept.
        if (requestProgressInterval > 0) {
            this.mRequestProgressInterval = requestProgressInterval;
        }
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        // The watchdog is started before any early return below.
        startWatchDog();

        // Before the surface exists the request is only recorded; onSurfaceInit calls playVideo
        // again.
        if (!mIsCreated) {
            mIsPlayWhenCreate = true;
            return;
        }
        // Prevents a second prepare or start while already preparing or playing, and does nothing
        // without a path.
        if (mPlayerStatus == STATUS_WAITING || mPlayerStatus == STATUS_PLAYING || TextUtils.isEmpty(mPlayVideoPath)) {
            return;
        }
        mPlayerStatus = STATUS_WAITING;

        // A missing player means creating and preparing a new one; otherwise the else branch
        // resumes the existing one, for example after pauseVideo.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            if (mMute) {
                mMediaPlayer.setVolume(0, 0);
            }
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onCompletion();
                    }
                    // When looping, the flag is cleared before seeking to 0 so the seek listener
                    // rebuilds the progress timer.
                    if (!mLooping) {
                        pauseVideo();
                    } else {
                        //循环播放
                        mSeekCompletionAndReturen = false;
                        mMediaPlayer.seekTo(0);
                        mMediaPlayer.start();
                    }
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Marking READY first lets seekTo and forcePlayerSeekTo act on this player
                    // from here on, including from queued tasks.
                    mPlayerStatus = STATUS_READY;
                    // Attached here so every later seek resumes playback and restarts the timer
                    // unless a callback says otherwise.
                    mp.setOnSeekCompleteListener(mSeekCompleteListener);

                    // In both branches queued tasks win over a saved position, which wins over the
                    // default start. In interval mode playback begins through the seek listener
                    // after seeking to the start point, not through mp.start.
                    if (mPlayStartPoint >= 0) {
                        mABRepeating = true;
                        mSeekCompletionAndReturen = false;

                        // 有所有需要在这个方法里面执行的任务 直接执行全部任务
                        if (!tasks.isEmpty()) {
                            runTasksWhichdoOnPlayerPrepared();
                        } else if (mNeedRestoreStatus && mLastPosition >= 0) {
                            // The callback returns true, so the seek listener returns early: the
                            // restored position is shown but the player stays READY and does not
                            // start.
                            seekTo(mLastPosition, new OnSeekCompletionCallback() {
                                @Override
                                public boolean onSeekComplete() {
                                    return true;
                                }
                            });
                            mLastPosition = -1;
                        } else {
                            mp.seekTo(mPlayStartPoint);
                        }
                        // 调用了ABRepeat后，播放完成需要恢复默认设置
                        mp.setOnCompletionListener(null);
                    } else {
                        mABRepeating = false;
                        // 有所有需要在这个方法里面执行的任务 直接执行全部任务
                        if (!tasks.isEmpty()) {
                            runTasksWhichdoOnPlayerPrepared();
                        } else if (mNeedRestoreStatus && mLastPosition >= 0) {
                            seekTo(mLastPosition, new OnSeekCompletionCallback() {
                                @Override
                                public boolean onSeekComplete() {
                                    return true;
                                }
                            });
                            mLastPosition = -1;
                        } else {
                            // With no interval and nothing to restore, playback starts at once and
                            // the timer covers the full duration.
                            mp.start();
                            if (mPlayerStatusListener != null) {
                                mPlayerStatusListener.onStart();
                            }
                            mPlayerStatus = STATUS_PLAYING;
                            try {
                                generateABRepeatingCountDownTimer().start();
                            } catch (RuntimeException e) {
                                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Both statuses are set so seekTo refuses to act and forcePlayerSeekTo takes
                    // its stop-and-replay path.
                    mPlayerStatus = STATUS_ERROR;
                    mSeekStatus = SEEK_FAIL;
                    //如果在错误的时候，还有数据没有处理完，则清除数据
                    synchronized (tasks) {
                        tasks.clear();
                    }

                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onError(what, extra);
                    }
                    Log.d(TAG, " on error what=" + what + " extra=" + extra);
                    // Returning false lets MediaPlayer go on to call its completion listener.
                    return false;
                }
            });

            Surface s = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(s);
            s.release();

            // On failure the player is released and nulled and marked ERROR, so a later playVideo
            // passes the guard above and builds a fresh one.
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mPlayVideoPath);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlayerStatus = STATUS_ERROR;
                mSeekStatus = SEEK_FAIL;
            }
        } else {
            // Status and onStart are set before start; if start throws IllegalStateException,
            // restartVideo releases and re-prepares the player, unless the surface is invalid.
            mPlayerStatus = STATUS_PLAYING;
            if (mPlayerStatusListener != null) {
                mPlayerStatusListener.onStart();
            }

            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                restartVideo();
                return;
            }

            try {
                // Callers wrap timer creation in a RuntimeException catch so a failed timer does
                // not stop playback.
                generateABRepeatingCountDownTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                e.printStackTrace();
            }
        }

        Log.d(TAG, " play video");
    }

    // stop video and release
    public synchronized void stopVideo() {
        // Listeners are cleared before release so no prepared, error or seek callback runs against
        // a released player; with no player only the watchdog is stopped.
        stopWatchDog();
        if (mMediaPlayer != null) {
            mPlayerStatus = STATUS_RELEASE;
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.d(TAG, " stop video");
        }
    }

    // pause video and cancel the progress timer
    public void pauseVideo() {
        // Only acts from PLAYING; the timer is cancelled so no progress or finish callbacks arrive
        // while paused, and resuming builds a new one.
        if (mPlayerStatus != STATUS_PLAYING) {
            return;
        }
        stopWatchDog();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mPlayerStatus = STATUS_PAUSE;
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        Log.d(TAG, " pause video");
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 重新播放
     */
    public void restartVideo() {
        // Does nothing without a valid surface; when playing it seeks to 0 or the interval start,
        // otherwise it fully rebuilds the player.
        if (!surfaceIsValid) {
            return;
        }
        if (isPlaying()) {
            int startPos = 0;
            if (mABRepeating) {
                startPos = mPlayStartPoint;
            }
            Log.d(TAG, "startPos:" + startPos);
            mSeekCompletionAndReturen = false;
            mMediaPlayer.seekTo(startPos);
        } else {
            Log.d(TAG, "stopVideo and playVideo");
            stopVideo();
            playVideo();
        }
        Log.d(TAG, " restart video");
    }

    public void seekTo(int msec, OnSeekCompletionCallback onSeekCompletionCallback) {
        // Ignored for a negative position, an errored player or no player; the callback is stored
        // before seeking so the seek listener can consume it.
        if (msec < 0 || mPlayerStatus == STATUS_ERROR || mMediaPlayer == null) {
            return;
        }
        this.mOnSeekCompletionCallback = onSeekCompletionCallback;
        try {
            // Older versions use the single-argument seek with the player's default mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O 及以上使用SEEK_CLOSEST精确定位
                mMediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
            } else {
                mMediaPlayer.seekTo(msec);
            }
            Log.d(TAG, " seekto msec=" + msec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setPlayerStatusListener(OnPlayerStatusListener onePlayerStatusListener) {
        this.mPlayerStatusListener = onePlayerStatusListener;
    }

    /**
     * 展示正方形视频
     */
    public void setSquare(boolean isSquare) {
        this.mIsSquare = isSquare;
    }

    public int getPlayVideoWidth() {
        return mPlayVideoWidth;
    }

    public int getPlayVideoHeight() {
        return mPlayVideoHeight;
    }

    @Override
    protected int getVideoWidth() {
        return mPlayVideoWidth;
    }

    @Override
    protected int getVideoHeight() {
        return mPlayVideoHeight;
    }

    @Override
    protected void onSurfaceInit() {
        // Marking the surface as created comes first so the deferred playVideo call passes its
        // guard.
        mIsCreated = true;
        adjustSurfaceViewSize();
        if (mIsPlayWhenCreate) {
            playVideo();
        }
    }

    private CountDownTimer generateABRepeatingCountDownTimer() {
        // Cancelling the previous timer keeps at most one running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if (mABRepeating) {
            // For example an end of 12000 with a 10000 duration becomes 10000; outside interval
            // mode the end is always the duration.
            mPlayEndPoint = mPlayEndPoint <= mMediaPlayer.getDuration() ? mPlayEndPoint : mMediaPlayer.getDuration();
        } else {
            // 播放完整视频
            mPlayEndPoint = mMediaPlayer.getDuration();
        }
        // Counts down from the current position; an end of 8000 at position 3000 gives a 5000 ms
        // countdown ticking every mRequestProgressInterval.
        int repeatDuration = mPlayEndPoint - getCurrentPosition();
        mCountDownTimer = new CountDownTimer(repeatDuration, mRequestProgressInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Reaching the end reports 1f, cancels and calls onFinish directly, because a
                // cancelled CountDownTimer never calls it by itself.
                if (mMediaPlayer == null) {
                    Log.d(TAG, " mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                } else if (mMediaPlayer.getCurrentPosition() >= mPlayEndPoint) {
                    if (mPlayerStatusListener != null) {
                        mPlayerStatusListener.onProgress(1f);
                    }
                    cancel();
                    onFinish();
                }
                if (mPlayerStatusListener != null && mPlayerStatus == STATUS_PLAYING) {
                    // check cur current position
                    if (getCurrentPosition() < mPlayStartPoint) {
                        mPlayStartPoint = getCurrentPosition();
                    }
                    int playStart = mABRepeating ? mPlayStartPoint : 0;
                    mPlayerStatusListener
                            .onProgress(
                                    (getCurrentPosition() - playStart) * 1.0f / (mPlayEndPoint - playStart));
                }

                // Each divider opens a 100 ms window; a divider of 5000 triggers the animation for
                // positions 5000 to 5099.
                if(mNeedVideoEnterAni) {
                    int CurrentTimeMillis = getCurrentPosition();
                    for(Integer divider: videoDividers) {
                        if(CurrentTimeMillis >= divider && CurrentTimeMillis < divider + 100) {
                            // 只对第一个命中的分段执行进入动画
                            doVideoEnterAni(0f, 1f, 1000);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // A looping interval seeks back to its start, and the seek listener then builds
                // the next timer.
                if (mLooping && mABRepeating && mMediaPlayer != null) {
                    //循环播放
                    mSeekCompletionAndReturen = false;
                    mMediaPlayer.seekTo(mPlayStartPoint);
                }

                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onProgress(1f);
                }
                if (mABRepeating && mPlayerStatusListener != null) {
                    mPlayerStatusListener.onCompletion();
                }
                // A non-looping interval ends by releasing the player; in full-video mode only
                // progress 1f is reported here.
                if (mABRepeating && !mLooping) {
                    stopVideo();
                }
                Log.d(TAG, " countdown timer finish");
            }
        };
        return mCountDownTimer;
    }

    /**
     * 调整显示区域尺寸
     */
    private void adjustSurfaceViewSize() {
        // Unknown video size skips sizing entirely.
        if (mPlayVideoWidth < 0 || mPlayVideoHeight < 0) {
            return;
        }
        int originWidth = getMeasuredWidth();
        int originHeight = getMeasuredHeight();
        int outputWidth, outputHeight;
        if (mIsSquare) {
            // Square mode uses the smaller measured side, so a 1080x1920 view gives a 1080x1080
            // surface.
            if (originWidth >= originHeight) {
                outputWidth = outputHeight = originHeight;
            } else {
                outputWidth = outputHeight = originWidth;
            }
            mSurfaceWidth = outputWidth;
            mSurfaceHeight = outputHeight;
        } else {
            // 端上OpenGL渲染的视频旋转90度与旋转270度，mPlayVideoWidth与mPlayVideoHeight还是原有的宽高
            int videoWidth = mPlayVideoWidth, videoHeight = mPlayVideoHeight;
            // A 90 or 270 rotation swaps the dimensions used for fitting.
            if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
                videoWidth = mPlayVideoHeight;
                videoHeight = mPlayVideoWidth;
            }

            float radio1 = videoWidth * 1f / originWidth;
            float radio2 = videoHeight * 1f / originHeight;
            // The wider-relative side fills the view. A 1920x1080 video in a 1080x1920 view gives
            // ratios 1.78 and 0.56, so width 1080 and height 1080 * 0.5625 + 0.5, rounded to 608.
            if (radio1 > radio2) {
                mSurfaceWidth = originWidth;
                float displayRadio = videoHeight * 1f / videoWidth;
                mSurfaceHeight = (int) (originWidth * displayRadio + 0.5f);
            } else {
                mSurfaceHeight = originHeight;
                float displayRadio = videoWidth * 1f / videoHeight;
                mSurfaceWidth = (int) (originHeight * displayRadio + 0.5f);
            }
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

    }

    public int getCurrentPosition() {
        // Returns 0 when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Queued tasks run only at the next onPrepared and are dropped by the error listener.
     */
    public void doOnPlayerPrepared(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Drains the queue in insertion order, running each task once.
     */
    public void runTasksWhichdoOnPlayerPrepared() {
        if (!tasks.isEmpty()) {
            synchronized (tasks) {
                while (!tasks.isEmpty()) {
                    tasks.poll().run();
                }
            }
        }
    }

    public void forcePlayerSeekTo(final int msec, final OnSeekCompletionCallback callback) {
        // Only one forced seek may be pending; later calls are dropped until the seek completes or
        // fails.
        if (mSeekStatus == SEEK_WAITING) {
            return;
        }
        mSeekStatus = SEEK_WAITING;
        Runnable seekWhenPrepared = new Runnable() {
            @Override
            public void run() {
                seekTo(msec, callback);
            }
        };
        // A prepared player seeks now, a preparing one queues the seek, and an errored or released
        // one is re-prepared with the seek queued first so onPrepared runs it.
        if (mPlayerStatus == STATUS_READY || mPlayerStatus == STATUS_PLAYING || mPlayerStatus == STATUS_PAUSE) {
            seekTo(msec, callback);
        } else if (mPlayerStatus == STATUS_WAITING) {
            doOnPlayerPrepared(seekWhenPrepared);
        } else if (mPlayerStatus == STATUS_ERROR || mPlayerStatus == STATUS_RELEASE) {
            if (mPlayerStatus == STATUS_ERROR) {
                // 如果是error状态就不能恢复 必须停掉重新播放
                stopVideo();
            }
            // 清除上一个位置，避免在prepared的回调接口中重复处理该位置
            mLastPosition = -1;
            doOnPlayerPrepared(seekWhenPrepared);
            playVideo();
        }
    }

    /**
     * @return runSeekCompletionCallbacks and return the set mSeekCompletionAndReturen bool value. compatible
     * for the "setOnSeekCompleteListener" to reset the status of mSeekCompletionAndReturen to false;
     */
    private boolean runSeekCompletionCallbacks() {
        // Each callback is consumed once and cleared; with no callback the flag keeps its previous
        // value, which is why internal seeks reset it to false first.
        boolean result = false;
        if (mOnSeekCompletionCallback != null) {
            synchronized (mOnSeekCompletionCallback) {
                if (mOnSeekCompletionCallback != null) {
                    result = mSeekCompletionAndReturen = mOnSeekCompletionCallback.onSeekComplete();
                }
            }
        }
        mOnSeekCompletionCallback = null;
        return result;
    }

    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Completing the seek clears SEEK_WAITING before callbacks run, so a callback may
            // issue another forced seek.
            mSeekStatus = SEEK_COMPLETE;

            runSeekCompletionCallbacks();
            if (mSeekCompletionAndReturen) {
                Log.d(TAG, " seek complete and return");
                return;
            }
            // Playback starts only if stopped; either way a new timer is built from the new
            // position.
            if (!isPlaying()) {
                mp.start();
                mPlayerStatus = STATUS_PLAYING;
                if (mPlayerStatusListener != null) {
                    mPlayerStatusListener.onStart();
                }
                Log.d(TAG, " seek complete and start play");
            } else {
                Log.d(TAG, " seek complete and keep playing");
            }
            try {
                generateABRepeatingCountDownTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                e.printStackTrace();
            }
        }
    };

    public void setNeedVideoEnterAni(boolean needVideoEnterAni) {
        // Enables the per-tick divider check in the progress timer.
        mNeedVideoEnterAni = needVideoEnterAni;
    }

    public void addVideoDivider(int divider) {
        // Dividers are positions in milliseconds; duplicates are kept.
        videoDividers.add(divider);
    }

    public List<Integer> getVideoDividers() {
        // Returns the live list, so changes by the caller affect the tick check.
        return videoDividers;
    }
}
