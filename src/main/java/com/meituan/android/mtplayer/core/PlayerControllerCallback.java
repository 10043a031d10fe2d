/*
 * Declares callbacks for playback stages, from preparing and play/pause toggles to progress
 * updates, completion and errors; onError returns a boolean, as in PlayerCallback.
 */
package com.meituan.android.mtplayer.core;

public interface PlayerControllerCallback {
  void onStartPrepare();

  void onPrepared();

  void onStartPlay();

  void onPlayOrPause(boolean isPlaying);

  void onCompletion();

  void onBufferingUpdate(int percent);

  void onVideoSizeChanged(int width, int height);

  void onProgressUpdate(int position, int duration);

  boolean onError(int what, int extra);
}
