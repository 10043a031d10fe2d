/*
 * Rewrites an H5 page URL for the debug environment stored in shared preferences. "beta" swaps the
 * first production domain match for its beta domain, "ppe" prefixes the part returned by
 * DPDomainUtils.getUrlWithoutQueryAndScheme with "ppe.", and any other value, including the
 * default "online", leaves the URL as it is. Empty input returns "".
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.app.DPApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceUrlUtils {

    /**
     * 针对H5页面的场景，根据调试环境替换url
     * @param url 原url
     * @return 替换后的url
     */

    public static String replaceH5Url(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            SharedPreferences preferences = DPApplication.instance().getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
            String environment = preferences.getString("debug_environment", "online");

            if ("beta".equals(environment)) {
                // replaceFirst takes a regex, so each dot in the pattern matches any character.
                url = url.replaceFirst(".shop.example", ".shopbeta.example");
            } else if ("ppe".equals(environment)) {
                // The check keeps the host from being prefixed twice. The replaced text is
                // matched literally.
                if (! DPDomainUtils.getUrlWithoutQueryAndScheme(url).contains("ppe.") ) {
                    url = url.replaceFirst(Pattern.quote(DPDomainUtils.getUrlWithoutQueryAndScheme(url)), Matcher.quoteReplacement("ppe."+DPDomainUtils.getUrlWithoutQueryAndScheme(url)));
                }
            }
        }

        return url;
    }
}
