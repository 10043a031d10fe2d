/*
 * Pairs one image request with the listener to notify. downloadContent holds the result delivered
 * to that listener, and the loader sets it just before sending the finish or failure message.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

/**
 * Class holding a request and its listeners
 *
 */
class SessionEntry<Request extends BaseImageRequest> {

    public Request request;
    public ImageDownloadListener callbackListener;
    public DownloadContent downloadContent;

    public SessionEntry(Request request, ImageDownloadListener callbackListener) {
        this.request = request;
        this.callbackListener = callbackListener;
    }

}
