package com.dianping.photo;

// 自定义相册
public class CustomGallery {

    public String sdcardPath; // 图库路径
    public String sdcardName; // 名称
    public int album_id; // 0-所有照片 1- 图库
    /**
     * Starts at 0, so albums never assigned a tag share it.
     */
    public long tag = 0; // 唯一标示
    public ShopImageData imageData; // 封面图
    public boolean isSeleted = false; // 是否选中

}
