/*
 * Mutable settings bag for one render pass: the GPU filter, watermark text and icons with their
 * sizes and margins, up to two sticker bitmaps with ratios and positions, video size and rotation,
 * location, section filters and output flags. getDefaultConfig fills the watermark defaults from a
 * Context plus the caller's VIP flag, name and rotation, and leaves the filter, stickers and video
 * size for the caller to set. Extra integer options travel through a private Bundle via putInt and
 * getInt, keyed for example by I_FRAME_INTERVAL.
 */
package com.dianping.video.videofilter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dianping.util.ViewUtils;
import com.dianping.video.R;
import com.dianping.video.model.SectionFilterData;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterRenderConfig {
    public enum StickerPosition {
        Center,CenterBottom,LeftTop,LeftBottom,RightBottom;
    }
    /**
     * Bundle key for an integer option stored with putInt and read back with getInt; a key never
     * put reads as 0.
     */
    public static final String I_FRAME_INTERVAL = "i_frame_interval";

    public GPUImageFilter mFilter;

    /**
     * 判断是否为VIP
     */
    public boolean isVIP;
    /**
     * VIP icon图标
     */
    public Drawable mVipIconDrawable;
    public int landscapeStandardWidth;
    public int portraitStandardWidth;

    /**
     * 水印文字内容
     */
    public String userName;


    public StickerPosition stickerPosition;//water
    public StickerPosition stickerPosition2;
    public Drawable mDrawable;
    /**
     * 距离底部和右侧的margin
     */
    public int mBottomMargin;
    public int mRightMargin;

    public float radio;
    /**
     * 字号
     */
    public int textSize = -1;
    /**
     * 字体颜色
     */
    public int textColor = -1;
    /**
     * 水印图片高度
     */
    public int mWaterMarkHeight;
    /**
     * 会员图标高度
     */
    public int mVipHeight;
    public int mPadding;

    public int mAniDuration = 1000;

    /**
     * The default 91 lies outside the valid latitude range of -90 to 90, and the 181 below lies
     * outside -180 to 180 for longitude.
     */
    public float latitude = 91;

    public float longitude = 181;

    /**
     * 打点截取的图片
     */
    public Bitmap mSticker;
    /**
     * 另外本地选中的图片
     */
    public Bitmap mSticker2;
    /**
     * 图片显示的比例
     */
    public float mStickerRatio;
    public float mStickerRatio2;
    /**
     * 间距
     */
    public float stickerPaddingPer;
    public int mVideoWidth;
    public int mVideoHeight;
    public int mRotationDegress;
    /**
     * 描边宽度
     */
    public int strokenWidth = -1;
    /**
     * 是否仅仅保存时，为了做压缩，此时不拼接片段数据， 不添加视频特效  mOnlyCompress = true
     */
    public boolean mOnlyCompress = false;
    /**
     * 是否输出宽高相等的视频
     */
    public boolean mIsSquare = false;

    public static FilterRenderConfig getDefaultConfig(Context context,int videoRotation,boolean isVIP,String userName){
        FilterRenderConfig filterRefConfig = new FilterRenderConfig();
        filterRefConfig.mFilter = null;
        filterRefConfig.landscapeStandardWidth = ViewUtils.dip2px(context,375);
        filterRefConfig.portraitStandardWidth = ViewUtils.dip2px(context,375);
        filterRefConfig.mDrawable = context.getResources().getDrawable(R.drawable.video_watermark_icon);
        filterRefConfig.mVipIconDrawable = context.getResources().getDrawable(R.drawable.video_vip_icon);
        filterRefConfig.mBottomMargin = ViewUtils.dip2px(context,20);
        filterRefConfig.mRightMargin = ViewUtils.dip2px(context,20);
        // The cast drops any fraction of the scaled pixel size.
        filterRefConfig.textSize = (int) ViewUtils.sp2px(context,13);
        filterRefConfig.mWaterMarkHeight = ViewUtils.dip2px(context,21.8f);
        filterRefConfig.mVipHeight = ViewUtils.dip2px(context,14f);
        // ARGB white with alpha 0xcc, about 80 percent opaque, replacing the -1 field default,
        // which as an int is fully opaque white.
        filterRefConfig.textColor = Color.parseColor("#ccffffff");
        filterRefConfig.mPadding = ViewUtils.dip2px(context,2);
        filterRefConfig.isVIP = isVIP;
        filterRefConfig.userName = userName;
        filterRefConfig.mRotationDegress = videoRotation;
        return filterRefConfig;
    }
    /**
     * Maps 1 to Center, 2 to CenterBottom, 3 to LeftTop and 4 to LeftBottom; any other value, such
     * as 0 or 5, falls through to RightBottom.
     */
    public StickerPosition valueOf(int value){
        if(value == 1){
            return StickerPosition.Center;
        }else if(value == 2){
            return StickerPosition.CenterBottom;
        }else if(value == 3){
            return StickerPosition.LeftTop;
        }else if(value == 4){
            return StickerPosition.LeftBottom;
        }else{
            return StickerPosition.RightBottom;
        }
    }

    public ArrayList<Integer> mVideoDividerPos = new ArrayList<>();

    /**
     * 是否在一开始插入关键帧
     */
    public boolean mInsertSyncFrame = false;




    private Bundle mBundle = new Bundle();
    public void putInt(String key,int value){
        mBundle.putInt(key,value);
    }
    public int getInt(String key){
        // Bundle.getInt yields 0 for a key never put, so a missing option cannot be told apart
        // from a stored 0.
        return mBundle.getInt(key);
    }


    /**
     * section滤镜
     */
    public List<SectionFilterData> mSectionFilterDatas = new ArrayList<>();
}
