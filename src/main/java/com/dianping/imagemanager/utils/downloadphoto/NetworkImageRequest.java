package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.image.loader.GenericImageLoader;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;
import com.dianping.imagemanager.utils.MD5Utils;

public class NetworkImageRequest extends BaseImageRequest {

    /**
     * The product stays int until the final 1000L: 15*24*60*60 = 1,296,000, then times 1000L gives
     * 1,296,000,000 ms as a long.
     */
    public static final long DEFAULT_CACHE_TYPE = 15 * 24 * 60 * 60 * 1000L;    //Expired in 15 days by default

    private String module;
    private boolean isDownloadByStarman = false;

    private NetworkImageRequest(String url, ImageUri imageUri) {
        super(url, imageUri);
    }

    @Override
    protected void initMemCacheKey() {
        // The processor tag keeps processed variants of one url apart in memory, e.g. "a.jpg_"
        // plus the tag.
        memCacheKey = imageProcessor == null ? url() : url() + "_" + imageProcessor.tag();
    }

    @Override
    protected void initDiskCacheKey() {
        // Only the url is hashed, so every processor variant shares one disk entry. A null url
        // gives a null key.
        diskCacheKey = url() == null ? null : MD5Utils.getStringMD5(url());
    }

    @Override
    protected void initRequestKey() {
        // The same url with different cache types gives different request keys, e.g. "a.jpg" with
        // the default becomes "a.jpg1296000000".
        requestKey = url() + getCacheType();
    }

    public void setCacheType(long cacheType) {
        this.cacheType = cacheType;
    }

    public void setImageModule(String module) {
        this.module = module;
    }

    public String getImageModule() {
        return module;
    }

    public void setDownloadByStarman(boolean isDownloadByStarman) {
        this.isDownloadByStarman = isDownloadByStarman;
    }

    /**
     * Options are bit flags: 4 network, 8 FIFO, 16 force DP channel, 32 force QCloud.
     */
    public boolean isNetworkEnabled() {
        return isOptionEnabled(4);
    }

    public boolean isFIFO() {
        return isOptionEnabled(8);
    }

    public boolean isForceDPChannel() {
        return isOptionEnabled(16);
    }

    public boolean isForceQCloud() {
        return isOptionEnabled(32);
    }

    public boolean isDownloadByStarman() {
        return isDownloadByStarman;
    }

    /**
     * build() returns the instance being configured, so setters called after build still change
     * that request.
     */
    public static class Builder {

        private final NetworkImageRequest instance;

        public Builder(String key) {
            this.instance = new NetworkImageRequest(key, new ImageUri(key));
            instance.setCacheType(DEFAULT_CACHE_TYPE);
            instance.setCacheBucket(CacheBucket.DEFAULT);
            // 79 = 64+8+4+2+1, so network and FIFO are on and the DP channel and QCloud flags are
            // off.
            instance.setRequestOption(79);
            // Read once here, so later changes in the loader do not reach this request.
            instance.setDownloadByStarman(GenericImageLoader.getInstance().isEnableStarman());
        }

        public Builder(String key, ImageUri imageUri) {
            this.instance = new NetworkImageRequest(key, imageUri);
            instance.setCacheType(DEFAULT_CACHE_TYPE);
            // Unlike the single-key constructor, this one does not set a cache bucket.
            instance.setRequestOption(79);
            instance.setDownloadByStarman(GenericImageLoader.getInstance().isEnableStarman());
        }

        /**
         * width of the image.
         *
         * @return this builder
         */
        public Builder setWidth(int width) {
            instance.setWidth(width);
            return this;
        }

        /**
         * height of the image.
         *
         * @return this builder
         */
        public Builder setHeight(int height) {
            instance.setHeight(height);
            return this;
        }

        /**
         * content type of the image.
         *
         * @return this builder
         */
        public Builder setContentType(int contentType) {
            instance.setContentType(contentType);
            return this;
        }

        /**
         * cache type of the request, also part of the request key.
         *
         * @return this builder
         */
        public Builder setCacheType(long cacheType) {
            instance.setCacheType(cacheType);
            return this;
        }

        /**
         * config the behavior of request
         */
        public Builder setRequestOption(int requestOption) {
            instance.setRequestOption(requestOption);
            return this;
        }

        /**
         * flag to indicate that if we need to load image from cache only.
         *
         * @return this builder
         */
        public Builder setCacheOnly(boolean cacheOnly) {
            instance.setCacheOnly(cacheOnly);
            return this;
        }

        /**
         * cache bucket the image is stored in.
         */
        public Builder setCacheBucket(CacheBucket cacheBucket) {
            instance.setCacheBucket(cacheBucket);
            return this;
        }

        /**
         * The name of module to uniquely identify who is requesting
         */
        public Builder setImageModule(String module) {
            instance.setImageModule(module);
            return this;
        }

        /**
         * specific image processor to handle image in different way
         */
        public Builder setImageProcessor(ImageProcessor processor) {
            instance.setImageProcessor(processor);
            return this;
        }

        /**
         * The flag to enable performance monitoring for this request
         */
        public Builder setMonitorPerfEnabled(boolean flag) {
            instance.setMonitorPerfEnabled(flag);
            return this;
        }

        public NetworkImageRequest build() {
            return instance;
        }
    }
}
