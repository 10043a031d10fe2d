package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;

/**
 * Session for AssetImageLoader
 */
class AssetSession extends BaseSession<AssetImageRequest> {
}
