package com.meituan.android.common.horn;

/**
 * Horn's logcat output, through KiteFly's switch.
 */
class Logw {

    static void d(String tag, String msg) {
        com.meituan.android.common.kitefly.utils.Logw.d(tag, msg);
    }
}
