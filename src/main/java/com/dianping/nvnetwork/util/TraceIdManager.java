/*
 * Builds trace id strings by concatenating, with no separators, the app id, a fixed marker 1, the
 * union id from an optional callback, six random hex characters, the current time in milliseconds
 * and six more random hex characters. One shared instance comes from instance(). The setters
 * return that instance so they can be chained before getTraceid(). The callback is static but
 * appId belongs to the instance.
 */
package com.dianping.nvnetwork.util;

import com.dianping.nvnetwork.NVGlobal;

import java.util.UUID;

public class TraceIdManager {

    /**
     * volatile makes the double-checked locking in instance() hand other threads a fully built
     * object.
     */
    private volatile static TraceIdManager mTraceidMag;

    private static final int ANDROID_ID = 1;

    private int appId;
    private static NVGlobal.UnionidCallback mUnionidCallback;

    public static TraceIdManager instance() {
        if (mTraceidMag == null) {
            synchronized (TraceIdManager.class) {
                if (mTraceidMag == null) {
                    mTraceidMag = new TraceIdManager();
                }
            }
        }
        return mTraceidMag;
    }

    public TraceIdManager setAppId(int appid) {
        this.appId = appid;
        return this;
    }

    public TraceIdManager setUnionidCallback(NVGlobal.UnionidCallback unionidCallback) {
        mUnionidCallback = unionidCallback;
        return this;
    }

    /**
     * A UUID without dashes is 32 hex characters, so the result is its first six.
     */
    private String randomString() {
        UUID uuid = UUID.randomUUID();
        String temp = uuid.toString().replace("-", "");
        if (temp.length() > 6) {
            temp = temp.substring(0, 6);
        }
        return temp;
    }

    private String getUnionID() {
        // With no callback the union id is the empty string, so an id can still be built.
        return mUnionidCallback == null ? "" : mUnionidCallback.unionid();
    }

    /**
     * Example: appId 10 and no callback give "101", then six random characters, then the
     * millisecond clock, then six more.
     */
    public String getTraceid() {
        StringBuilder builder = new StringBuilder();
        builder.append(appId).append(ANDROID_ID).append(getUnionID()).append(randomString())
                .append(System.currentTimeMillis()).append(randomString());

        return builder.toString();
    }

}
