package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file as the file server describes it: its server path, size (-1 when unknown), owner, the
 * operation that wrote it, and the urls it can be fetched from (images also have a big and a
 * thumbnail url, videos a screenshot url).
 */
public class FileInfoBean {
    private String mName = "";
    private String mServerPath = "";
    private long mSize = -1;
    private int mOwnerType = -1;
    private long mOwnerId = -1;
    private long mOperationId;
    private String mUrl = "";
    private String mThumbUrl = "";
    private String mBigUrl = "";
    private String mScreenshotUrl = "";

    public void deserializeJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mName = object.optString("name", mName);
        mServerPath = object.optString("path", mServerPath);
        mSize = object.optLong("size", mSize);
        mOwnerType = object.optInt("ownerType", mOwnerType);
        mOwnerId = object.optLong("ownerId", mOwnerId);
        mOperationId = object.optLong("operationId", mOperationId);
        mUrl = object.optString("url", mUrl);
        mThumbUrl = object.optString("thumbUrl", mThumbUrl);
        mBigUrl = object.optString("bigUrl", mBigUrl);
        mScreenshotUrl = object.optString("screenshotUrl", mScreenshotUrl);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getServerPath() {
        return mServerPath;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getOwnerType() {
        return mOwnerType;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public long getOperationId() {
        return mOperationId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public String getBigUrl() {
        return mBigUrl;
    }

    public String getScreenshotUrl() {
        return mScreenshotUrl;
    }
}
