/*
 * Logs a warning, tagged with the PullToRefresh tag, that names a deprecated attribute and the
 * attribute to use in its place.
 */
package com.sankuai.xm.ui.util.pulltorefresh.internal;

import com.sankuai.xm.chatkit.util.UILog;

public class Utils {
    static final String LOG_TAG = "PullToRefresh";

    public static void warnDeprecation(String depreacted, String replacement) {
        UILog.w(LOG_TAG + ".warnDeprecation,"+ "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
