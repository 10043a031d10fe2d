/*
 * Carries one local photo's upload result: remote URL and key, processed and original sizes, file
 * size, source flag and the location read from EXIF.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 本地图片的上传结果
 */
public class UploadPhotoInfo {
    public String photoUrl = null;

    public String photoKey = null;

    public int width = 0;

    public int height = 0;

    public String originalPath = null;

    public long fileSize = 0;

    public int originalWidth;

    public int originalHeight;

    public boolean isFromAppCamera = false;

    public String fileTypeExtension = "jpg";

    public String latitude;
    public String longitude;

    public UploadPhotoInfo() {
    }

    public UploadPhotoInfo(String originalPath) {
        this.originalPath = originalPath;
    }

    public boolean isSuccess() {
        // Success depends only on photoKey; a photoUrl set without a key still counts as failure.
        return photoKey != null;
    }

}
