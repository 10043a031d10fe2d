package com.dianping.video.util;

/**
 * The PCM sample helpers of the native audio library (used when AudioManager.UseJni is set);
 * they are the same as CommonUtil's.
 */
public class AudioUtils extends CommonUtil {
}
