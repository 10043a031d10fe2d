/*
 * Turns one image-monitoring record into a JSON report and writes it through CodeLogUtils.e,
 * tagged with the context's class. The constructor copies every field from a PicMonitorMetaData,
 * so reassigning that object's fields afterwards does not affect the task, though the context and
 * download objects themselves are shared. buildJson fills keys in a fixed order, and the report
 * holds whatever was filled before any exception.
 */
package com.dianping.imagemanager.utils.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import org.json.JSONException;
import org.json.JSONObject;

public class PicMonitorTask implements Runnable {

    protected static final int SCHEMA_MAX_LENGTH = 250;

    protected Context viewContext;
    protected int viewId;
    protected int viewWidth;
    protected int viewHeight;
    protected String url;
    protected DownloadContent downloadContent;
    protected String business;
    protected String extra;
    protected int reasonFlag = 0;

    public PicMonitorTask(PicMonitorMetaData picMonitorMetaData) {
        this.viewContext = picMonitorMetaData.viewContext;
        this.viewId = picMonitorMetaData.viewId;
        this.viewWidth = picMonitorMetaData.viewWidth;
        this.viewHeight = picMonitorMetaData.viewHeight;
        this.url = picMonitorMetaData.url;
        this.downloadContent = picMonitorMetaData.downloadContent;
        this.business = picMonitorMetaData.business;
        this.extra = picMonitorMetaData.extra;
        this.reasonFlag = picMonitorMetaData.reasonFlag;
    }

    @Override
    public void run() {
        // buildJson catches its own errors, so a partly filled object can still reach the log
        // here.
        JSONObject jsonObject = buildJson();
        CodeLogUtils.e(viewContext.getClass(), "PhotoDetetive", jsonObject.toString());
    }

    /**
     * Values from a PicMonitorHost context are written first, and the task's own business and
     * extra overwrite them only when non-empty, because put replaces an existing key. Any
     * exception ends filling early: with a null downloadContent, only warningCode, activity,
     * viewWidth and viewHeight are present.
     */
    protected JSONObject buildJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("warningCode", reasonFlag);
            jsonObject.put("activity", viewContext.getClass().getSimpleName());
            jsonObject.put("viewWidth", viewWidth);
            jsonObject.put("viewHeight", viewHeight);
            jsonObject.put("originalWidth", downloadContent.originalWidth);
            jsonObject.put("originalHeight", downloadContent.originalHeight);
            jsonObject.put("fileSize", downloadContent.getRawFileSize());
            jsonObject.put("downloadTime", downloadContent.getDownloadTimeCost());
            jsonObject.put("imageType", downloadContent.getImageType().toString());
            jsonObject.put("url", url);
            if (viewContext instanceof PicMonitorHost) {
                jsonObject.put("business", ((PicMonitorHost) viewContext).getPicMonitorBusiness());
                jsonObject.put("extra", ((PicMonitorHost) viewContext).getPicMonitorExtraInfo());
            }
            if (!TextUtils.isEmpty(business)) {
                jsonObject.put("business", business);
            }

            if (!TextUtils.isEmpty(extra)) {
                jsonObject.put("extra", extra);
            }

            if (viewContext instanceof Activity) {
                try {
                    Intent intent = ((Activity) viewContext).getIntent();
                    // Missing intent data throws here and is caught locally, so the report just
                    // lacks fullScheme and the viewId step still runs.
                    String fullScheme = intent.getData().toString();
                    jsonObject.put("fullScheme", fullScheme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // -1 means no view id; any other id is written as its resource entry name rather than
            // the number, and a failed lookup is caught by the outer handlers.
            if (viewId != -1) {
                String idText = viewContext.getResources().getResourceEntryName(viewId);
                jsonObject.put("viewId", idText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
