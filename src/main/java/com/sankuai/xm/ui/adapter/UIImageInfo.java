/*
 * Serializable holder of one image's URLs, local paths, token, thumbnail size and original size;
 * its fields are public, and uploadOrigin starts false.
 */
package com.sankuai.xm.ui.adapter;

import java.io.Serializable;

public class UIImageInfo implements Serializable {
    public String type;
    public String thumbnailUrl;
    public String originUrl;
    public String normalUrl;
    public String thumbnailPath;
    public String localPath;   //本地图片路径
    public String token;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int originSize;
    public boolean uploadOrigin = false;
}
