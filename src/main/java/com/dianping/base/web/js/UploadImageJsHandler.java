/*
 * Supplies PhotoUploadStoreByMapi as the upload store for the inherited image upload handler
 * logic.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.upload.PhotoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;

public class UploadImageJsHandler extends AbUploadImageJsHandle {
    @Override
    WebViewUploadPhotoStore.UploadImage getUploadImage() {
        return new PhotoUploadStoreByMapi();
    }
}
