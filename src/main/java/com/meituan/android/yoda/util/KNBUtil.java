/*
 * Builds a page URL by mapping the net environment from the plugin hook (3, 2 and 1 to dev,
 * staging and prod, anything else to a fallback name) and appending fixed query parameters after
 * the plugin's base URL. For env 2, requestCode abc, action x and theme t, the query is
 * requestCode=abc&action=x&env=staging&theme=t&succCallbackKNBFun=yodaWebCallback; values are
 * appended as given.
 */
package com.meituan.android.yoda.util;

import com.meituan.android.yoda.plugins.YodaPlugins;

public class KNBUtil {
    public static String buildUrl(String requestCode, String action, String theme) {
        String env;
        switch (YodaPlugins.getInstance().getNetEnvHook().getNetEnv()) {
            case 3:
                env = "dev";
                break;
            case 2:
                env = "staging";
                break;
            case 1:
                env = "prod";
                break;
            default:
                env = "meituan";
        }

        return new StringBuilder(YodaPlugins.getInstance().getURL())
                .append("v2/app/general_page?")
                .append("requestCode").append("=").append(requestCode).append("&")

                .append("action").append("=").append(action).append("&")

                .append("env").append("=").append(env).append("&")

                .append("theme").append("=").append(theme).append("&")

                .append("succCallbackKNBFun").append("=").append("yodaWebCallback").toString();
    }
}
