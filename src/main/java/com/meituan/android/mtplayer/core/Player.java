/*
 * Adapts Android's MediaPlayer to the IPlayer interface: it registers itself as every MediaPlayer
 * listener, forwards each event to one PlayerCallback, and turns MediaPlayer errors and its own
 * failures into PlayerErrorCode values. Callers pass a PlayParam to setDataSource, then call
 * prepareAsync and start. The param's timeouts and path mode shape the later steps. Two
 * java.util.Timer instances run a polling task every 1500 ms: one reports a prepare that takes too
 * long, the other reports playback whose position stops moving. The timer fields are shared by
 * caller threads, MediaPlayer callbacks and timer threads, and each cancellation happens while
 * holding this object's lock.
 */
package com.meituan.android.mtplayer.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.meituan.android.mtplayer.proxy.PlayerCacheProxy;
import com.meituan.android.mtplayer.utils.PlayerLogcat;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_PLAYER_NETWORK_DISCONNECTED;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_PLAYER_PREPARE_TIMEOUT;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_DATASOURCE;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_IO;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_MALFORMED;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_PREPAREASYNC;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_TIMEOUT;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_UNKNOWN;
import static com.meituan.android.mtplayer.core.PlayerErrorCode.ERROR_SYS_PLAYER_UNSUPPORTED;

class Player implements IPlayer, OnPreparedListener, OnInfoListener, OnErrorListener, OnSeekCompleteListener,
    OnCompletionListener, OnBufferingUpdateListener, OnVideoSizeChangedListener {
  private static final String TAG = Player.class.getSimpleName();
  private final MediaPlayer mPlayer;//MediaPlayer对象

  /**
   * Last PlayParam given to setDataSource; start reads its path mode. It stays null until a
   * non-null param is set.
   */
  private PlayParam mParam = null;
  /**
   * Created only for path mode 1 with a non-empty cache path; replaced by each such setDataSource
   * call and shut down in release.
   */
  private PlayerCacheProxy mProxy = null;
  private PlayerCallback mCallback = null;

  /**
   * Non-null from prepareAsync until onPrepared, stop, release or the prepare timeout cancels it.
   */
  private Timer mPrepareTimer = null;
  /**
   * Prepare limit in milliseconds, 40 s by default. A positive PlayParam value replaces it, and
   * that value persists through later setDataSource calls that pass 0 or less.
   */
  private int mPrepareTimeout = 1000 * 40;

  /**
   * Exists only while a path-mode-1 source is playing; start creates it, and pause, stop,
   * completion, release or a detected stall cancel it.
   */
  private Timer mNetworkTimer = null;
  /**
   * Milliseconds the position may stay unchanged before ERROR_PLAYER_NETWORK_DISCONNECTED is
   * reported; 40 s by default, overridden like mPrepareTimeout.
   */
  private int mNetworkDisconnectedTimeout = 1000 * 40;
  /**
   * Polling period of both timers in milliseconds; each task run also adds this amount to its
   * counters instead of reading a clock.
   */
  private int mNetworkCheckTime = 1500;

  /**
   * Routes all seven listener types to this object, so every MediaPlayer event passes through the
   * overrides below.
   */
  public Player(PlayerCallback callback) {
    mCallback = callback;
    mPlayer = new MediaPlayer();
    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mPlayer.setOnPreparedListener(this);
    mPlayer.setOnInfoListener(this);
    mPlayer.setOnVideoSizeChangedListener(this);
    mPlayer.setOnSeekCompleteListener(this);
    mPlayer.setOnBufferingUpdateListener(this);
    mPlayer.setOnErrorListener(this);
    mPlayer.setOnCompletionListener(this);
  }

  /**
   * Returns 0 on success, and -1 for a null param, an unknown mode or a throwing MediaPlayer call;
   * only the last case also reports ERROR_SYS_PLAYER_DATASOURCE through the callback. Screen-on
   * and timeouts are applied before the mode is checked, so they take effect even when an unknown
   * mode returns -1.
   */
  @Override
  public int setDataSource(PlayParam param) {
    int ret = 0;
    if (param == null) {
      return -1;
    }
    mParam = param;

    setScreenOnWhilePlaying(mParam.isScreenOnWhilePlaying());//设置是否保持屏幕常亮

    // Only positive values override; 0 or a negative value keeps the current limit.
    if (mParam.getPrepareTimeout() > 0) {//设置mPrepareTimeout
      mPrepareTimeout = mParam.getPrepareTimeout();
    }
    if (mParam.getNetworkDisconnectedTimeout() > 0) {//设置mNetworkDisconnectedTimeout
      mNetworkDisconnectedTimeout = mParam.getNetworkDisconnectedTimeout();
    }

    try {
      // Mode numbers 1 to 5 select which PlayParam fields feed MediaPlayer; for example, mode 4
      // uses the descriptor plus its offset and length.
      switch (param.getParamMode()) {
        case 1:
          setDataSource(param.getContext(), param.getUri());//Uri方式
          break;
        case 2:
          setDataSource(param.getContext(), param.getUri(), param.getHeaders());//Uri + Headers方式
          break;
        case 3:
          setDataSource(param.getFileDescriptor());//FileDescriptor方式
          break;
        case 4:
          setDataSource(param.getFileDescriptor(), param.getOffset(), param.getLength());//FileDescriptor + Offset + Length方式
          break;
        case 5:
          // Path mode 1 with a non-empty cache path plays through the proxy; any other path mode,
          // or an empty cache path, hands the path to MediaPlayer directly.
          if (param.getPathMode() == 1 &&
              !TextUtils.isEmpty(param.getCachePath())) {//通过缓存代理边下载边播放
            // A proxy left from an earlier call is shut down before the field is replaced.
            if (mProxy != null) {
              mProxy.shutdown();
            }
            mProxy = new PlayerCacheProxy(param.getPath(), param.getCachePath(), param.getCacheSize());
            // The download is started before MediaPlayer is pointed at the proxy's local URL.
            mProxy.startDownload();
            setDataSource(mProxy.getLocalURL());
          } else {//直接使用路径
            setDataSource(param.getPath());
          }
          break;
        default:
          return -1;
      }
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "setDataSource:ERROR_SYS_PLAYER_DATA_SOURCE");
      ret = -1;
      mCallback.onError(ERROR_SYS_PLAYER_DATASOURCE, 0);
    }
    return ret;
  }

  /**
   * These private overloads log the source and pass it unchanged to MediaPlayer; IOException and
   * runtime exceptions propagate to the public setDataSource.
   */
  private void setDataSource(Context context, Uri uri) throws IOException {
    PlayerLogcat.i(TAG, "setDataSource:" + uri.toString());
    mPlayer.setDataSource(context, uri);
  }

  private void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
    PlayerLogcat.i(TAG, "setDataSource:" + uri.toString());
    mPlayer.setDataSource(context, uri, headers);
  }

  private void setDataSource(FileDescriptor fd) throws IOException {
    PlayerLogcat.i(TAG, "setDataSource:" + fd.toString());
    mPlayer.setDataSource(fd);
  }

  private void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
    PlayerLogcat.i(TAG, "setDataSource:" + fd.toString());
    mPlayer.setDataSource(fd, offset, length);
  }

  private void setDataSource(String path) throws IOException {
    PlayerLogcat.i(TAG, "setDataSource:" + path);
    mPlayer.setDataSource(path);
  }

  @Override
  public void setDisplay(SurfaceHolder surfaceHolder) {
    mPlayer.setDisplay(surfaceHolder);
  }

  @Override
  public void setVolume(float leftVolume, float rightVolume) {
    mPlayer.setVolume(leftVolume, rightVolume);
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    mPlayer.setScreenOnWhilePlaying(screenOn);
  }

  /**
   * 开始异步准备播放，并启动准备超时检测。
   * 准备完成后通过PlayerCallback.onPrepared()通知。
   */
  @Override
  public void prepareAsync() {
    // The timer is scheduled only after prepareAsync returns, so a throwing call reports
    // ERROR_SYS_PLAYER_PREPAREASYNC and leaves no timer running.
    try {
      mPlayer.prepareAsync();

      mPrepareTimer = new Timer();
      // The first run is at 0 ms, then one every 1500 ms. With the 40000 ms default, the 27th run
      // (about 39 s in) raises the count to 40500 and reports the timeout.
      mPrepareTimer.schedule(new FSSysPlayerTimeout(this, FSPLAYER_PREPARE_TIMEOUT), 0, mNetworkCheckTime);
      PlayerLogcat.i(TAG, "prepareAsync:mPrepareTimeout=" + mPrepareTimeout);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception prepareAsync:" + e);
      mCallback.onError(ERROR_SYS_PLAYER_PREPAREASYNC, 0);
    }
  }

  /**
   * 开始播放，pathMode为1时启动网络断开检测。
   */
  @Override
  public synchronized void start() {
    try {
      mPlayer.start();
      if (mParam != null && mParam.getPathMode() == 1) {
        // The null check stops repeated start calls from stacking timers; after pause cancels the
        // timer, the next start builds a new task whose counters begin at zero.
        if (mNetworkTimer == null) {
          mNetworkTimer = new Timer();
          mNetworkTimer.schedule(new FSSysPlayerTimeout(this, FSPLAYER_NETWORK_DISCONNECTED_TIMEOUT), 0, mNetworkCheckTime);
          PlayerLogcat.i(TAG, "start:mNetworkDisconnectedTimeout=" + mNetworkDisconnectedTimeout);
        }
      }
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception start:" + e);
    }
  }

  @Override
  public synchronized void pause() {
    try {
      mPlayer.pause();
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception pause:" + e);
    }
    // The timer is cancelled even when MediaPlayer.pause threw, so stall detection stops while
    // paused.
    if (mNetworkTimer != null) {
      PlayerLogcat.i(TAG, "pause:mNetworkTimer.cancel");
      mNetworkTimer.cancel();
      mNetworkTimer.purge();
      mNetworkTimer = null;
    }
  }

  @Override
  public void seekTo(int msec) {
    try {
      mPlayer.seekTo(msec);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception seekTo:" + e);
    }
  }

  @Override
  public synchronized void stop() {
    try {
      mPlayer.stop();
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception stop:" + e);
    }
    // Nulling both timers after cancelling lets a later prepareAsync or start create fresh ones.
    if (mPrepareTimer != null) {
      PlayerLogcat.i(TAG, "stop:mPrepareTimer.cancel");
      mPrepareTimer.cancel();
      mPrepareTimer.purge();
      mPrepareTimer = null;
    }
    if (mNetworkTimer != null) {
      PlayerLogcat.i(TAG, "stop:mNetworkTimer.cancel");
      mNetworkTimer.cancel();
      mNetworkTimer.purge();
      mNetworkTimer = null;
    }
  }

  @Override
  public synchronized void release() {
    // The proxy and both timers are stopped before MediaPlayer.release, so no further timer run
    // starts against the released player.
    if (mProxy != null) {
      mProxy.shutdown();
    }
    if (mPrepareTimer != null) {
      PlayerLogcat.i(TAG, "release:mPrepareTimer.cancel");
      mPrepareTimer.cancel();
      mPrepareTimer.purge();
      mPrepareTimer = null;
    }
    if (mNetworkTimer != null) {
      PlayerLogcat.i(TAG, "release:mNetworkTimer.cancel");
      mNetworkTimer.cancel();
      mNetworkTimer.purge();
      mNetworkTimer = null;
    }
    mPlayer.release();//释放 MediaPlayer 资源
  }

  @Override
  public int getDuration() {
    // Returns 0 rather than propagating any exception MediaPlayer throws, such as after release;
    // isPlaying and getCurrentPosition follow the same pattern with false and 0.
    int ret = 0;
    try {
      ret = mPlayer.getDuration();
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  public boolean isPlaying() {
    boolean ret = false;
    try {
      ret = mPlayer.isPlaying();
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  public int getCurrentPosition() {
    int ret = 0;
    try {
      ret = mPlayer.getCurrentPosition();
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  public int getVideoWidth() {
    return mPlayer.getVideoWidth();
  }

  @Override
  public int getVideoHeight() {
    return mPlayer.getVideoHeight();
  }

  @Override
  public synchronized void onPrepared(MediaPlayer mp) {
    try {
      // Cancelling first stops further prepare-timeout checks before onPrepared is delivered.
      if (mPrepareTimer != null) {
        PlayerLogcat.i(TAG, "onPrepared:mPrepareTimer.cancel");
        mPrepareTimer.cancel();
        mPrepareTimer.purge();
        mPrepareTimer = null;
      }
      mCallback.onPrepared();
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onPrepared:" + e);
    }
  }

  @Override
  public synchronized void onCompletion(MediaPlayer mp) {
    try {
      // Normal completion stops stall detection, because the position stops moving at the end.
      if (mNetworkTimer != null) {
        PlayerLogcat.i(TAG, "onCompletion:mNetworkTimer.cancel");
        mNetworkTimer.cancel();
        mNetworkTimer.purge();
        mNetworkTimer = null;
      }
      mCallback.onCompletion();
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onCompletion:" + e);
    }
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
    try {
      mCallback.onSeekComplete();
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onSeekComplete:" + e);
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    try {
      mCallback.onBufferingUpdate(percent);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onBufferingUpdate:" + e);
    }
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    try {
      mCallback.onVideoSizeChanged(width, height);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onVideoSizeChanged:" + e);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Defaults to ERROR_SYS_PLAYER_UNKNOWN, and extra is mapped only when what is UNKNOWN or
    // SERVER_DIED. For example, what=MEDIA_ERROR_UNKNOWN with extra=MEDIA_ERROR_IO becomes -10002,
    // while an unlisted extra stays -10001.
    int err = ERROR_SYS_PLAYER_UNKNOWN;

    if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what ||
        MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
      switch (extra) {
        case MediaPlayer.MEDIA_ERROR_IO:
          err = ERROR_SYS_PLAYER_IO;
          break;
        case MediaPlayer.MEDIA_ERROR_MALFORMED:
          err = ERROR_SYS_PLAYER_MALFORMED;
          break;
        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
          err = ERROR_SYS_PLAYER_UNSUPPORTED;
          break;
        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
          err = ERROR_SYS_PLAYER_TIMEOUT;
          break;
      }
    }

    boolean ret = false;
    try {
      // The raw extra is passed along with the mapped code. The callback's result goes back to
      // MediaPlayer; false, also used when the callback throws, makes MediaPlayer call
      // onCompletion next.
      ret = mCallback.onError(err, extra);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onError:" + e);
      ret = false;
    }
    return ret;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    boolean ret = false;
    try {
      ret = mCallback.onInfo(what, extra);
    } catch (Exception e) {
      PlayerLogcat.e(TAG, "Exception onInfo:" + e);
      ret = false;
    }
    return ret;
  }

  /**
   * Task types for FSSysPlayerTimeout: the prepare deadline or the stalled-position check.
   */
  private static final int FSPLAYER_PREPARE_TIMEOUT = 0;
  private static final int FSPLAYER_NETWORK_DISCONNECTED_TIMEOUT = 1;

  /**
   * Runs on the Timer's own thread. Its counters live in the instance, and each timer gets a new
   * instance, so counting always restarts from zero.
   */
  private class FSSysPlayerTimeout extends TimerTask {
    /**
     * Holds the Player passed in and shadows the outer MediaPlayer field, so mPlayer calls in run
     * go to Player methods such as the exception-catching getCurrentPosition.
     */
    private Player mPlayer = null;
    private int mType = -1;
    /**
     * Milliseconds the position has stayed the same, in steps of mNetworkCheckTime.
     */
    private int mTotalNetTimeout = 0;
    /**
     * Last sampled position; 0 means no sample has been stored yet.
     */
    private int mLastPos = 0;
    /**
     * Milliseconds counted since prepareAsync, in steps of mNetworkCheckTime.
     */
    private int mTotalTime = 0;

    FSSysPlayerTimeout(Player player, int type) {
      mPlayer = player;
      mType = type;
    }

    @Override
    public void run() {
      int err = 0;
      switch (mType) {
        case FSPLAYER_PREPARE_TIMEOUT:
          PlayerLogcat.i(TAG, "FSPLAYER_PREPARE_TIMEOUT enter:mTotalTime=" + mTotalTime);
          // Time is counted per run, not by clock, so a delayed timer thread stretches the real
          // timeout.
          mTotalTime += mNetworkCheckTime;
          if (mTotalTime >= mPrepareTimeout) {
            synchronized (mPlayer) {
              // Cancelling a Timer from inside its own task lets the current run finish, so the
              // error below is still reported.
              if (mPlayer.mPrepareTimer != null) {
                PlayerLogcat.i(TAG, "FSSysPlayerTimeout:mPrepareTimer.cancel");
                mPlayer.mPrepareTimer.cancel();
                mPlayer.mPrepareTimer.purge();
                mPlayer.mPrepareTimer = null;
              }
              err = ERROR_PLAYER_PREPARE_TIMEOUT;
            }
          }
          break;
        case FSPLAYER_NETWORK_DISCONNECTED_TIMEOUT:
          int pos = 0;
          try {
            pos = mPlayer.getCurrentPosition();
          } catch (Exception e) {
            PlayerLogcat.e(TAG, "Exception FSSysPlayerTimeout: FSPLAYER_NETWORK_DISCONNECTED_TIMEOUT");
          }
          // While the position reads 0, the sample is only stored; stall counting starts once
          // playback has moved past 0.
          if (mLastPos == 0) {
            mLastPos = pos;
          } else {
            // Any movement resets the count. With the defaults, 27 consecutive equal samples (27 ×
            // 1500 = 40500 ≥ 40000) report a disconnect.
            if (mLastPos != pos) {
              mLastPos = pos;
              mTotalNetTimeout = 0;
            } else {
              mTotalNetTimeout += mNetworkCheckTime;
              if (mTotalNetTimeout >= mNetworkDisconnectedTimeout) {
                synchronized (mPlayer) {
                  if (mNetworkTimer != null) {
                    PlayerLogcat.i(TAG, "FSSysPlayerTimeout:mNetworkTimer.cancel");
                    mNetworkTimer.cancel();
                    mNetworkTimer.purge();
                    mNetworkTimer = null;
                  }
                  err = ERROR_PLAYER_NETWORK_DISCONNECTED;
                }
              }
            }
          }
          break;
      }
      // The callback runs outside the lock, on the timer thread rather than MediaPlayer's callback
      // thread; a throwing callback is only logged.
      if (err != 0) {
        try {
          PlayerLogcat.e(TAG, "Exception FSSysPlayerTimeout:" +
              (err == ERROR_PLAYER_PREPARE_TIMEOUT ? "FSPLAYER_PREPARE_TIMEOUT" : "ERROR_PLAYER_NETWORK_DISCONNECTED"));
          mPlayer.mCallback.onError(err, 0);
        } catch (Exception e) {
          PlayerLogcat.e(TAG, "Exception FSSysPlayerTimeout: err=" + err);
        }
      }
    }
  }
}
