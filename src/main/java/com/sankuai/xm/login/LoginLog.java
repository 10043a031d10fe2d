/*
 * Thin logging wrapper. Each method forwards its arguments unchanged to the matching MLog call
 * under the fixed tag "login".
 */
package com.sankuai.xm.login;

import com.sankuai.xm.log.MLog;

public class LoginLog {
    public static void v(String msg, Object... args) {
        MLog.v("login", msg, args);
    }

    public static void d(String msg, Object... args) {
        MLog.d("login", msg, args);
    }

    public static void i(String msg, Object... args) {
        MLog.i("login", msg, args);
    }

    public static void w(String msg, Object... args) {
        MLog.w("login", msg, args);
    }

    public static void e(String msg, Object... args) {
        MLog.e("login", msg, args);
    }

    public static void e(Throwable ex) {
        MLog.e("login", ex);
    }

    public static void e(Throwable ex, String msg, Object... args) {
        MLog.e("login", ex, msg, args);
    }
}
