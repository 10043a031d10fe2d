/*
 * Holds legacy globals: channel constants, the mobile-data display flag and a shared MApiService.
 */
package com.dianping.imagemanager.utils;

import com.dianping.dataservice.mapi.MApiService;

@Deprecated
public class ImageManagerEnvironment {

    /**
     * Captured once when the class loads.
     */
    public static final long INIT_TIME_MILLS = System.currentTimeMillis();
    public static final int UPLOAD_CHANNEL_MT = 0;
    @Deprecated
    public static final int DOWNLOAD_CHANNEL_QCLOUD = 1;
    public static final int UPLOAD_CHANNEL_QCLOUD = 1;

    /**
     * 控制是否在流量上展示图片
     */
    public static boolean showImageUsingMobileData = true;

    public static MApiService mapiService;

}
