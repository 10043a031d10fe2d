/*
 * Receives the events Player forwards from MediaPlayer and from its own timers, with error codes
 * already converted to PlayerErrorCode values.
 */
package com.meituan.android.mtplayer.core;

interface PlayerCallback {
  void onPrepared();

  boolean onInfo(int what, int extra);

  boolean onError(int what, int extra);

  void onCompletion();

  void onSeekComplete();

  void onBufferingUpdate(int percent);

  void onVideoSizeChanged(int width, int height);
}
