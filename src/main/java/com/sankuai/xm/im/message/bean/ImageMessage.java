/*
 * Extends the media message with image details: remote addresses for the thumbnail, normal and
 * original sizes, a local thumbnail path with its dimensions, the format, an upload-original flag,
 * the original's byte size and a shared-link id. The constructor tags the instance with the image
 * message-type constant. Every other field is set and read through plain accessors, with no checks
 * and no derived values.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 图片消息
 *
 */
public class ImageMessage extends MediaMessage {

    private String mThumbnailUrl;   // 缩略图地址
    private String mNormalUrl;      // 普通图地址
    private String mOriginUrl;      // 原图地址
    private String mThumbnailPath;  // 缩略图本地路径
    /**
     * Thumbnail width and height default to 0 when never set.
     */
    private int mThumbnailWidth;    // 缩略图宽
    private int mThumbnailHeight;   // 缩略图高
    private String mType;              // 图片格式, 如 gif
    /**
     * The flag and the original size are separate fields, and setting one does not change the
     * other.
     */
    private boolean mUploadOrigin;  // 是否上传原图
    /**
     * An int holds at most 2,147,483,647 bytes, so a larger original size cannot be stored here.
     */
    private int mOriginSize;         // 原图大小(字节)
    private String mLinkId;         // 分享文件的link id

    public ImageMessage() {
        setMsgType(IMConstant.Message.TYPE_IMAGE);
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return mNormalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        mNormalUrl = normalUrl;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public void setOriginUrl(String originUrl) {
        mOriginUrl = originUrl;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        mThumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        mThumbnailHeight = thumbnailHeight;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isUploadOrigin() {
        return mUploadOrigin;
    }

    public void setUploadOrigin(boolean uploadOrigin) {
        mUploadOrigin = uploadOrigin;
    }

    public int getOriginSize() {
        return mOriginSize;
    }

    public void setOriginSize(int originSize) {
        mOriginSize = originSize;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public void setLinkId(String linkId) {
        mLinkId = linkId;
    }
}
