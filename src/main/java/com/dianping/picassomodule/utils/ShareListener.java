/*
 * Callback reporting the result of a share on a numeric channel.
 */
package com.dianping.picassomodule.utils;

public interface ShareListener {
    void onShare (int channel, PMConstant.ShareResultStatus result, String error);
}
