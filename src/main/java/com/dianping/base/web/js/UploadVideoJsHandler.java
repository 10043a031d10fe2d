/*
 * Supplies VideoUploadStoreByMapi as the upload store for the inherited video upload handler
 * logic.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.upload.VideoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadVideoStore;

public class UploadVideoJsHandler extends AbUploadVideoJsHandler {
    @Override
    WebViewUploadVideoStore.UploadVideo getUploadVideo() {
        return new VideoUploadStoreByMapi();
    }
}
