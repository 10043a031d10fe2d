package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;

/**
 * Session for LocalImageLoader
 */
class LocalSession extends BaseSession<LocalImageRequest> {
}
