/*
 * Launches a share screen through an ACTION_VIEW intent and keeps the caller's listener until the
 * receiving side claims it. share picks a URI scheme by PMUtils.isDP(), packs title, description,
 * image and URL into a nested Bundle, and adds the type and flags as extras. When a listener is
 * given, it is stored in the singleton's map under a string key that also travels in the intent.
 * getAndRemoveListenerObject hands that object back once and drops it, and both map methods
 * synchronize on the singleton.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {

    /**
     * Each type value is a distinct power of two, so several types can be combined into one int
     * with bitwise OR.
     */
    public static final int SCRIPT_WEIXIN = 1;
    public static final int SCRIPT_WEIXIN_FRIENDS = 2;
    public static final int SCRIPT_SINA = 4;
    public static final int SCRIPT_QQ = 8;
    public static final int SCRIPT_QZONE = 16;
    public static final int SCRIPT_SMS = 32;
    public static final int SCRIPT_MAIL = 64;
    public static final int SCRIPT_COPY = 128;

    public static final String INTENT_SHARE_TYPE = "share_type";
    public static final String INTENT_SHARE_IS_DIRECT = "isdirect";
    public static final String INTENT_SHARE_DATA = "share_data";
    public static final String INTENT_SHARE_ANIMATED = "animated";
    public static final String INTENT_SHARE_LISTENER_CODE = "listenercode";

    public static final String SHARE_DATA_TITLE = "share_data_title";
    public static final String SHARE_DATA_DESC = "share_data_desc";
    public static final String SHARE_DATA_IMAGE = "share_data_img";
    public static final String SHARE_DATA_URL = "share_data_url";

    private static ShareManager instance;

    /**
     * Creates the single instance lazily on first call; the listener map lives on it, so
     * registration and lookup both go through this instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void share(Context mContext, int shareType, String title, String desc, String shareUrl, String imageUrl, boolean isDirect, boolean animated, ShareListener shareListener) {

        String schema = "";
        if (PMUtils.isDP()) {
            schema = "dianping://pmshare";
        } else {
            schema = "imeituan://www.meituan.com/gc/pmshare";
        }

        Bundle data = new Bundle();
        data.putString(SHARE_DATA_TITLE, title);
        data.putString(SHARE_DATA_DESC, desc);
        data.putString(SHARE_DATA_IMAGE, imageUrl);
        data.putString(SHARE_DATA_URL, shareUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
        intent.putExtra(INTENT_SHARE_DATA, data);
        intent.putExtra(INTENT_SHARE_IS_DIRECT, isDirect);
        intent.putExtra(INTENT_SHARE_TYPE, shareType);
        intent.putExtra(INTENT_SHARE_ANIMATED, animated);

        if(shareListener != null){
            // The listener's hashCode as a decimal string becomes the map key; the same string
            // goes into the intent so the receiver can fetch the listener.
            String listenerCode = shareListener.hashCode() + "";
            ShareManager.getInstance().addListenerObject(listenerCode, shareListener);
            intent.putExtra(INTENT_SHARE_LISTENER_CODE, listenerCode);
        }

        // The map entry is added before the activity starts, so it already exists when the
        // receiving side looks it up.
        mContext.startActivity(intent);
    }


    public synchronized void addListenerObject(String intentCode, Object object) {
        if (TextUtils.isEmpty(intentCode) || object == null) {
            return;
        }
        if (listenerObjects == null) {
            listenerObjects = new HashMap<>();
        }
        listenerObjects.put(intentCode, object);
    }

    /**
     * Removing rather than reading means a second call with the same code returns null; an empty
     * code or a never-created map also returns null.
     */
    public synchronized Object getAndRemoveListenerObject(String intentCode) {
        if (!TextUtils.isEmpty(intentCode) && listenerObjects != null) {
            return listenerObjects.remove(intentCode);
        }
        return null;
    }

    /**
     * Null until the first successful addListenerObject call.
     */
    private Map<String, Object> listenerObjects;
}
