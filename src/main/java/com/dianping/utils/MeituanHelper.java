/*
 * Opens the merchant app download page in a viewer when the given scheme matches an entry of
 * MT_SCHEME, ignoring case, and the context is an Activity. A null scheme or a non-activity
 * context does nothing.
 */
package com.dianping.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class MeituanHelper {
    public static List<String> MT_SCHEME=Arrays.asList("bizmeituan","dpmt");
    public static final String KAI_DIAN_BAO_DOWNLOAD_URL = "http://www.app-download.example/mobile/download/merchant/android/app";

    public void checkoutScheme(String scheme, Context context) {
        if (scheme != null) {
            for (String mt_scheme : MT_SCHEME) {
                if (mt_scheme.equalsIgnoreCase(scheme)) {
                    if (context instanceof Activity) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KAI_DIAN_BAO_DOWNLOAD_URL)));
                    }
                }
            }
        }
    }
}
