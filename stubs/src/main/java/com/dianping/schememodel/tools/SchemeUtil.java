// Stand-in for the scheme model library's helper: reads page parameters from an intent.
package com.dianping.schememodel.tools;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;

public class SchemeUtil {

    private SchemeUtil() {
    }

    /**
     * The url query parameter of that name, else the string extra; null when neither is set.
     */
    public static String getStringParams(Intent intent, String name) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter(name) != null) {
            return uri.getQueryParameter(name);
        }
        return intent.getStringExtra(name);
    }

    /**
     * The urls of a parameter holding a JSON array of strings (as a web page passes them); empty
     * when it is missing or no array.
     */
    public static ArrayList<String> getJumpUrlsFromH5(Intent intent, String name) {
        ArrayList<String> urls = new ArrayList<String>();
        String value = getStringParams(intent, name);
        if (value == null) {
            return urls;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.optString(i));
            }
        } catch (Exception e) {
            return urls;
        }
        return urls;
    }
}
