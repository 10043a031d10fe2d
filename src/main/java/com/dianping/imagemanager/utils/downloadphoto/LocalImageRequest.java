/*
 * Request for a local image, built by a Builder that creates the request at once, applies the
 * default options and hands back that same instance from build. The memory key is URL, width and
 * optional processor tag, and there is no disk key. The request key is URL plus width, so one file
 * at two widths gives two request keys. It also carries an int image id that none of the keys
 * include.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class LocalImageRequest extends BaseImageRequest{

    public static class Builder {

        private final LocalImageRequest instance;

        public Builder(String url) {
            instance = new LocalImageRequest(url, new ImageUri(url));
            instance.setRequestOption(DEFAULT_REQUEST_OPTION_MASK);
        }

        public Builder(String url, ImageUri imageUri){
            instance = new LocalImageRequest(url, imageUri);
            instance.setRequestOption(DEFAULT_REQUEST_OPTION_MASK);
        }

        public Builder setImageId(int id) {
            instance.setImageId(id);
            return this;
        }

        public Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        public Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        public Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        public Builder setImageProcessor(ImageProcessor imageProcessor) {
            instance.setImageProcessor(imageProcessor);
            return this;
        }

        public Builder setRequestOption(int option) {
            instance.setRequestOption(option);
            return this;
        }

        public LocalImageRequest build() {
            return instance;
        }

    }

    private LocalImageRequest(String url, ImageUri imageUri) {
        super(url, imageUri);
    }

    /**
     * Defaults to 0 when setImageId is never called.
     */
    private int imageId;

    @Override
    protected void initMemCacheKey() {
        // Height is not part of the key, so requests that differ only in height share one memory
        // entry.
        this.memCacheKey = imageProcessor == null ? url() + "_" + width : url() + "_" + width + "_" + imageProcessor.tag();
    }

    @Override
    protected void initDiskCacheKey() {
        this.diskCacheKey = null;
    }

    @Override
    protected void initRequestKey() {
        // For example, "/sdcard/a.jpg" at width 300 gives "/sdcard/a.jpg_300". An unset width
        // gives the suffix "_0".
        this.requestKey = url() + "_" + width;
    }

    public void setImageId(int id) {
        this.imageId = id;
    }

    public int getImageId() {
        return imageId;
    }

}
