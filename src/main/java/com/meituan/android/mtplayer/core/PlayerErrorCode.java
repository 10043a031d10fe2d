/*
 * Integer error codes passed to onError callbacks: 0 for success, MediaPlayer-derived and
 * method-failure codes within the -10000 to -10499 band, and timer-detected codes below it.
 */
package com.meituan.android.mtplayer.core;

public final class PlayerErrorCode {
  public static final int ERROR_NO = 0;//无错误，成功

  public static final int ERROR_SYS_PLAYER_BEGIN = -10000;//系统播放器错误起始值
  public static final int ERROR_SYS_PLAYER_UNKNOWN = -10001;//原生播放器未知错误
  public static final int ERROR_SYS_PLAYER_IO = -10002;//与服务器通信时发生的文件或网络相关的操作错误
  public static final int ERROR_SYS_PLAYER_MALFORMED = -10003;//比特流与相关规范不匹配
  public static final int ERROR_SYS_PLAYER_UNSUPPORTED = -10004;//比特流与相关规范匹配，但媒体框架不支持此功能
  public static final int ERROR_SYS_PLAYER_TIMEOUT = -10005;//原生播放器操作超时
  public static final int ERROR_SYS_PLAYER_DATASOURCE = -10100;//setDataSource方法错误
  public static final int ERROR_SYS_PLAYER_PREPAREASYNC = -10101;//prepareAsync方法错误
  public static final int ERROR_SYS_PLAYER_END = -10499;//系统播放器错误结束值

  /**
   * These two codes come from Player's timer task rather than from MediaPlayer, so they sit
   * outside the system-player band.
   */
  public static final int ERROR_PLAYER_PREPARE_TIMEOUT = -10501;//原生播放器准备超时
  public static final int ERROR_PLAYER_NETWORK_DISCONNECTED = -10502;//原生播放器网络断开

  private PlayerErrorCode() {
  }
}
