/*
 * Stops the shared photo upload in WebViewUploadPhotoStore and then answers the page with an empty
 * success callback.
 */
package com.dianping.base.web.js;

import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.titans.js.jshandler.BaseJsHandler;

public class CancelUploadImageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        WebViewUploadPhotoStore.instance().stopUpload();
        jsCallback();
    }
}
