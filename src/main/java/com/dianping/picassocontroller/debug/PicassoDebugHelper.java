/*
 * Two process-wide mutable statics for debug connection state, with no synchronisation.
 */
package com.dianping.picassocontroller.debug;

public class PicassoDebugHelper {

    public static boolean isDebugConnect = false;
    public static String serverip;
}
