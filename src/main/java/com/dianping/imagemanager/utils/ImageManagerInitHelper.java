/*
 * Configures the image library through global singletons. Setters write straight into
 * IMBaseEnvironment, DPImageEnvironment or IMUploadEnvironment and return this for chaining. The
 * init methods call ensureInit with the stored context, always starting with IMBaseEnvironment and
 * then the feature environments they need. The upload variants also store the MApiService in the
 * same three places as setMApiService.
 */
package com.dianping.imagemanager.utils;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMCodeLog;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.videoview.base.IMVideoEnvironment;

public class ImageManagerInitHelper {

    @Deprecated
    public static final int DOWNLOAD_CHANNEL_DP = 0;
    @Deprecated
    public static final int DOWNLOAD_CHANNEL_QCLOUD = 1;

    /**
     * Keeps an application-level context: an Application is stored as is, anything else is
     * replaced by its getApplicationContext().
     */
    public ImageManagerInitHelper(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    private Context context;

    public ImageManagerInitHelper setMonitorService(IMMonitorService monitorService) {
        IMBaseEnvironment.getInstance().monitorService = monitorService;
        return this;
    }

    public ImageManagerInitHelper setCodeLog(IMCodeLog codelog) {
        IMBaseEnvironment.getInstance().codeLog = codelog;
        return this;
    }

    /**
     * Ignores the channel and only returns this.
     */
    @Deprecated
    public ImageManagerInitHelper setDownloadChannel(int channel) {
        return this;
    }

    /**
     * 在用户没有手动指定尺寸的情况下，是否自动补全url指定的尺寸
     */

    public ImageManagerInitHelper setUrlCompletionFlag(int flag) {
        DPImageEnvironment.getInstance().urlCompletionFlag = flag;
        return this;
    }

    public ImageManagerInitHelper setImageFadeInGlobalEnabled(boolean enabled) {
        DPImageEnvironment.getInstance().globalImageFadeInEnabled = enabled;
        return this;
    }

    public ImageManagerInitHelper setAnimatedImageDefaultToPlayEnabled(boolean enabled) {
        DPImageEnvironment.getInstance().animatedImageDefaultToPlay = enabled;
        return this;
    }

    /**
     * 设置上传图片的最大长度
     * 这个是一个全局的设置
     */
    public ImageManagerInitHelper setUploadMaxSize(int maxWidth, int maxHeight) {
        // Stored globally for all later uploads, not per request.
        IMUploadEnvironment.getInstance().globalMaxUploadWidth = maxWidth;
        IMUploadEnvironment.getInstance().globalMaxUploadHeight = maxHeight;
        return this;
    }

    @SuppressWarnings("deprecation")
    public ImageManagerInitHelper setMApiService(MApiService mApiService) {
        // The same service goes to the video view, the deprecated environment and the upload
        // environment.
        DPNetworkVideoView.mApiService = mApiService;
        ImageManagerEnvironment.mapiService = mApiService;
        IMUploadEnvironment.getInstance().setMApiService(mApiService);
        return this;
    }

    /**
     * Covers image display only; video and upload environments stay uninitialised.
     */
    public void initImageViewEnvironment() {
        IMBaseEnvironment.getInstance().ensureInit(this.context);
        DPImageEnvironment.getInstance().ensureInit(this.context);
    }

    public void initVideoEnvironment() {
        IMBaseEnvironment.getInstance().ensureInit(this.context);
        IMVideoEnvironment.getInstance().ensureInit(this.context);
    }

    /**
     * Sets up both the image and video environments, but not uploads.
     */
    public void initDownloadEnvironment() {
        IMBaseEnvironment.getInstance().ensureInit(this.context);
        DPImageEnvironment.getInstance().ensureInit(this.context);
        IMVideoEnvironment.getInstance().ensureInit(this.context);
    }

    /**
     * Overwrites any service given earlier through setMApiService.
     */
    public void initUploadEnvironment(MApiService mApiService) {
        IMBaseEnvironment.getInstance().ensureInit(this.context);
        IMUploadEnvironment.getInstance().ensureInit(this.context);
        ImageManagerEnvironment.mapiService = mApiService;
        DPNetworkVideoView.mApiService = mApiService;
        IMUploadEnvironment.getInstance().setMApiService(mApiService);
    }

    public void initDownloadAndUploadEnvironment(MApiService mApiService) {
        IMBaseEnvironment.getInstance().ensureInit(this.context);
        DPImageEnvironment.getInstance().ensureInit(this.context);
        IMVideoEnvironment.getInstance().ensureInit(this.context);
        IMUploadEnvironment.getInstance().ensureInit(this.context);
        ImageManagerEnvironment.mapiService = mApiService;
        DPNetworkVideoView.mApiService = mApiService;
        IMUploadEnvironment.getInstance().setMApiService(mApiService);
    }
}
