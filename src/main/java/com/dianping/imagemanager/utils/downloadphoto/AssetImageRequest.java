/*
 * Request for an image read from assets, assembled by a Builder that creates the instance up front
 * and fills it through chained setters. The memory cache key is URL plus width plus the processor
 * tag when one is set. There is no disk cache key, and the URL alone is the request key.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageUri;

public class AssetImageRequest extends BaseImageRequest {

  public static class Builder {

    private final AssetImageRequest instance;

    public Builder(String url, ImageUri imageUri) {
      instance = new AssetImageRequest(url, imageUri);
      // Default options are applied first. A later setRequestOption call replaces them all rather
      // than adding bits.
      instance.setRequestOption(DEFAULT_REQUEST_OPTION_MASK);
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

    public AssetImageRequest build() {
      // The same instance is returned on every call, so setters used after build still change it.
      return instance;
    }
  }

  private AssetImageRequest(String url, ImageUri imageUri) {
    super(url, imageUri);
  }

  @Override
  protected void initMemCacheKey() {
    // For example, url "a.png", width 100 and tag "blur" give "a.png_100_blur". Height is left
    // out, so requests differing only in height share a key.
    memCacheKey = imageProcessor == null ?
        url() + "_" + width :
        url() + "_" + width + "_" + imageProcessor.tag();
  }

  @Override
  protected void initDiskCacheKey() {
    diskCacheKey = null;
  }

  @Override
  protected void initRequestKey() {
    requestKey = url();
  }
}
