/*
 * Wraps android.util.Log so that each call writes only while IMVideoEnvironment.isDebugging is
 * true and otherwise does nothing. Each level has three forms: tag and message, tag with message
 * and throwable, and message alone under a default tag.
 */
package com.dianping.videoview.utils;

import com.dianping.videoview.base.IMVideoEnvironment;

public class Log {

  /**
   * These match android.util.Log's priority numbers, VERBOSE 2 through ERROR 6.
   */
  public static final int VERBOSE = 2;

  public static final int DEBUG = 3;

  public static final int INFO = 4;

  public static final int WARN = 5;

  public static final int ERROR = 6;

  /**
   * Tag used by the single-argument overloads.
   */
  private static String TAG_DEFAULT = "imagemanager";

  /**
   * Returns the same flag every method here checks, so a caller can test it before building a
   * costly message.
   */
  public static boolean isLoggable() {
    return IMVideoEnvironment.isDebugging;
  }

  public static void v(String tag, String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.v(tag, msg);
    }
  }
  public static void v(String tag,String msg,Throwable tr){
    if(IMVideoEnvironment.isDebugging){
      android.util.Log.v(tag, msg,tr);
    }
  }
  public static void v(String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.v(TAG_DEFAULT, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.d(tag, msg);
    }
  }
  public static void d(String tag,String msg,Throwable tr){
    if(IMVideoEnvironment.isDebugging){
      android.util.Log.d(tag, msg,tr);
    }
  }
  public static void d(String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.d(TAG_DEFAULT, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.i(tag, msg);
    }
  }
  public static void i(String tag,String msg,Throwable tr){
    if(IMVideoEnvironment.isDebugging){
      android.util.Log.i(tag, msg,tr);
    }
  }
  public static void i(String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.i(TAG_DEFAULT, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.w(tag, msg);
    }
  }
  public static void w(String tag,String msg,Throwable tr){
    if(IMVideoEnvironment.isDebugging){
      android.util.Log.w(tag,msg,tr);
    }
  }
  public static void w(String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.w(TAG_DEFAULT, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.e(tag, msg);
    }
  }
  public static void e(String tag,String msg,Throwable tr){
    if(IMVideoEnvironment.isDebugging){
      android.util.Log.e(tag,msg,tr);
    }
  }
  public static void e(String msg) {
    if (IMVideoEnvironment.isDebugging) {
      android.util.Log.e(TAG_DEFAULT, msg);
    }
  }
}
