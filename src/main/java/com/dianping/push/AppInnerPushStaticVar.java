/*
 * Shared string constants for the in-app banner: the view tag used to find it, and an action name.
 */
package com.dianping.push;

public class AppInnerPushStaticVar {

    public static final String APP_INNER_PUSH_VIEW_TAG = "app_inner_push_view";

    public static final String APP_INNER_PUSH_ACTION = "com.dianping.dppos.app.inner.push";
}
