package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;

/**
 * 图片加载结果。
 */
@SuppressWarnings("WeakerAccess")
public class DownloadContent {

    /**
     * 图片来源: 未知
     */
    public static final int SOURCE_UNKNOWN = -1;
    /**
     * 图片来源: 内存缓存
     */
    public static final int SOURCE_MEMORY_CACHE = 0;
    /**
     * 图片来源: 本地文件
     */
    public static final int SOURCE_DISK_FILE = 1;
    /**
     * 图片来源: 网络下载
     */
    public static final int SOURCE_NETWORK = 2;
    /**
     * 图片来源: Assets
     */
    public static final int SOURCE_ASSET = 3;


    /**
     * Stays SOURCE_UNKNOWN unless setContentSource is called.
     */
    private int source = SOURCE_UNKNOWN;

    /**
     * 图片格式: 普通图片格式 {jpg, png..}
     */
    public static final int TYPE_IMAGE = 0;
    /**
     * 图片格式: GIF
     */
    public static final int TYPE_GIF = 1;
    /**
     * 图片格式: Animated Webp
     */
    public static final int TYPE_ANIMATED_WEBP = 2;
    /**
     * 图片格式: 视频
     */
    public static final int TYPE_VIDEO = 3;
    /**
     * 内容格式: 文件
     */
    public static final int TYPE_FILE = 4;
    /**
     * 默认格式
     */
    public static final int TYPE_IMAGE_DEFAULT = -1;

    /**
     * Holds TYPE_* values, which reuse the numbers of the unrelated SOURCE_* constants.
     */
    private int contentType;

    private String rawFilePath;

    private long rawFileSize;

    private Bitmap decodedBitmap;

    private AnimatedImageDecoder animatedImageDecoder;

    private byte[] animatedImageData;

    private boolean isSucceed;

    private int errorCode;

    /**
     * UNKNOWN until setImageType is called.
     */
    private ImageTypeHelper.ImageType imageType = ImageTypeHelper.ImageType.UNKNOWN;

    private long downloadTimeCost;

    /**
     * 最终的宽度
     */
    public int width;
    /**
     * 最终的高度
     */
    public int height;

    /**
     * 图片的原始宽度, 并非目标宽度
     */
    public int originalWidth;
    /**
     * 图片的原始高度, 并非目标高度
     */
    public int originalHeight;
    /**
     * 图片缩放的缩放大小, 长宽是等比缩放的
     */
    public float scale;

    /**
     * ret is the content type on success and the error code on failure; the other field stays 0. A
     * failed result thus reports type 0, equal to TYPE_IMAGE, and a successful one reports error
     * code 0.
     */
    public DownloadContent(boolean isSuccess, int ret){
        this.isSucceed = isSuccess;
        if (isSuccess) {
            this.contentType = ret;
        } else{
            this.errorCode = ret;
        }
    }

    /**
     * Failure only. contentType stays 0 (TYPE_IMAGE), so getPayload returns decodedBitmap, which
     * is null unless a bitmap was set.
     */
    public DownloadContent(int errorCode) {
        this.errorCode = errorCode;
        this.isSucceed = false;
    }

    /**
     * 获取图片处理结果.
     * @return 图片处理结果, 现在请勿使用这个方法
     */
    @Deprecated
    public Object getPayload(){
        // TYPE_VIDEO, TYPE_FILE and any unlisted value fall through to rawFilePath.
        switch (contentType) {
            case TYPE_GIF:
            case TYPE_ANIMATED_WEBP:
                return animatedImageData;
            case TYPE_IMAGE:
            case TYPE_IMAGE_DEFAULT:
                return decodedBitmap;
            default:
                //assets, raw file path
                return rawFilePath;
        }
    }

    public int getType(){
        return contentType;
    }

    /**
     * The task is successful or not.
     * @return true if task is successful, otherwise it return false.
     */
    public boolean isSucceed(){
        return isSucceed;
    }

    /**
     * The Error Code.
     * @return Loader Error Code.
     */
    public int getErrorCode(){
        return errorCode;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param source 来源
     */
    public DownloadContent setContentSource(int source){
        // Setters return this so a result can be filled by chaining.
        this.source = source;
        return this;
    }

    /**
     * 获取该内容的来源
     * @return 来源
     */
    public int getContentSource(){
        return source;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param path 文件路径
     */
    public DownloadContent setRawFilePath(String path){
        this.rawFilePath = path;
        // get raw file size.
        if (!TextUtils.isEmpty(path)) {
            File rawFile = new File(path);
            if (rawFile.exists() && rawFile.isFile()){
                this.rawFileSize = rawFile.length();
            }
        }
        return this;
    }

    /**
     * Get raw file size.
     * @return raw file size.
     */
    public long getRawFileSize(){
        return rawFileSize;
    }

    /**
     * Get raw file path.
     * @return raw file path.
     */
    public String getRawFilePath(){
        return rawFilePath;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param bitmap 装饰好的Bitmap
     */
    public DownloadContent setDecodedBitmap(Bitmap bitmap){
        this.decodedBitmap = bitmap;
        // A null bitmap leaves width and height at their previous values.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        return this;
    }

    /**
     * 获取装饰好的Bitmap
     * @return 装饰好的Bitmap
     */
    public Bitmap getDecodedBitmap(){
        return decodedBitmap;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param decoder 解码封装.
     */
    public DownloadContent setAnimatedImageDecoder(AnimatedImageDecoder decoder){
        this.animatedImageDecoder = decoder;
        return this;
    }

    /**
     * 获取AnimatedImageDecoder实例
     * @return AnimatedImageDecoder实例
     */
    public AnimatedImageDecoder getAnimatedImageDecoder() {
        return animatedImageDecoder;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param bytes 动画的源数据.
     */
    public DownloadContent setAnimatedImageData(byte[] bytes) {
        this.animatedImageData = bytes;
        return this;
    }

    /**
     * Get the raw data of the animation image.
     * @return byte[]
     */
    public byte[] getAnimatedImageData(){
        return animatedImageData;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param imageType image type
     */
    public DownloadContent setImageType(ImageTypeHelper.ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    /**
     * Get Image Type
     * @return image type.
     */
    public ImageTypeHelper.ImageType getImageType() {
        return imageType;
    }

    /**
     * Get image download time cost.
     * @return cost of time
     */
    public long getDownloadTimeCost(){
        return downloadTimeCost;
    }

    /**
     * 该Setter仅提供 ImageManager 使用, 请勿在其它地方使用
     * @param timeCost image download time cost.
     */
    public DownloadContent setDownloadTimeCost(long timeCost) {
        this.downloadTimeCost = timeCost;
        return this;
    }

}
