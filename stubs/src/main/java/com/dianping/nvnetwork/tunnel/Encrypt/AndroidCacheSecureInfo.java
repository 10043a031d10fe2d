// Stand-in for the tunnel key cache: the tunnel never negotiates keys here, so it only holds the preferences it would use.
package com.dianping.nvnetwork.tunnel.Encrypt;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidCacheSecureInfo {

    final SharedPreferences preferences;

    public AndroidCacheSecureInfo(Context context) {
        preferences = context.getSharedPreferences("nvnetwork_secure_info", Context.MODE_PRIVATE);
    }
}
