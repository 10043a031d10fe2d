/*
 * Plain carrier for one monitored image display: the view's context, id and size, the image URL
 * and download result, caller-supplied business and extra strings, and a warning flag;
 * PicMonitorTask's constructor copies each field out of it.
 */
package com.dianping.imagemanager.utils.monitor;

import android.content.Context;

import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

public class PicMonitorMetaData {

    public Context viewContext;
    public int viewId;
    public int viewWidth;
    public int viewHeight;
    public String url;
    public DownloadContent downloadContent;
    public String business;
    public String extra;
    public int reasonFlag;

    public PicMonitorMetaData(Context activityContext, int viewId, int viewWidth, int viewHeight, String url,
                              DownloadContent downloadContent, String business, String extra, int reasonFlag) {
        // Stored as viewContext; the task later reads its class name and, for an Activity, its
        // intent.
        this.viewContext = activityContext;
        this.viewId = viewId;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.url = url;
        this.downloadContent = downloadContent;
        this.business = business;
        this.extra = extra;
        this.reasonFlag = reasonFlag;
    }

}
