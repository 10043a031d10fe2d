/*
 * Gates logging behind a static debug flag that starts off and stays on once enableDebug runs. t
 * and net print at ERROR level under the tag prefixed with yoda_, and net also needs
 * SWITCH_NET_LOG.
 */
package com.meituan.android.yoda.util;

import android.util.Log;

public final class MFLog {
  private static final String LOG_EXTRA_TAG = "yoda_";
  private static boolean enableDebug = false;
  private static boolean SWITCH_NET_LOG = true;


  public static void enableDebug() {
    enableDebug = true;
  }

  @SuppressWarnings("WeakerAccess")
  public static boolean isDebug() {
    return enableDebug;
  }

  public static void t(String realTAG, String msg) {
    if (isDebug()) {
      final String newTag = LOG_EXTRA_TAG + realTAG;
      Log.println(Log.ERROR, newTag, msg);
    }
  }

  public static void i(String realTAG, String msg) {
    if (isDebug()) {
    }
  }

  public static void net(String realTAG, String msg) {
    if (SWITCH_NET_LOG && isDebug()) {
      final String newTag = LOG_EXTRA_TAG + realTAG;
      Log.println(Log.ERROR, newTag, msg);
    }
  }
}
