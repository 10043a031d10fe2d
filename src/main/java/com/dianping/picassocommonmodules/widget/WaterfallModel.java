/*
 * Holds the decoded settings of a waterfall list: items, counts, spacing, columns, initial
 * position, scroll targets and the refresh and loading views. readExtraProperty fills fields as
 * the archive reports each member id and passes unknown ids to PicassoModel. The field
 * initializers are the defaults kept when a member is absent, such as one column, batches of 15
 * and −1 for no initial index. The adapter field holds the view's adapter for script access.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;

public class WaterfallModel extends PicassoModel{

    /**
     * json中每个section的item个数
     */
    public int[] sectionItemCounts;
    /**
     * view的items数据
     */
    public PicassoModel[] items;
    /**
     * item的总个数
     */
    public int itemCount;
    /**
     * 垂直滚动的item的间距
     */
    public int rowSpacing;
    /**
     * 水平滚动的item的间距
     */
    public int columnSpacing;
    /**
     * 列数
     */
    public int columnCount = 1;
    /**
     * 滚动方向，0水平，1垂直
     */
    public int orientation = 1;
    /**
     * 两边边距
     */
    public int columnMargin;
    /**
     * 刷新加载的view
     */
    public PicassoModel refreshView;
    /**
     * 加载更多的状态view
     */
    public PicassoModel loadingView;
    /**
     * 每次加载的个数
     */
    public int batchCount = 15;
    /**
     * 初始化的section
     */
    public int initIndex = -1;
    /**
     * 初始化的item
     */
    public int initItem = -1;
    public String[] indexTitles;
    public String indexColor;
    /**
     * 做刷新的转态。
     */
    public String refreshStatus;
    /**
     * 滚动到指定位置时是否使用动画
     */
    public boolean animationToIndexPath = false;
    public boolean animationToOffset = false;
    /**
     * 滚动视图，方便jsc操作
     */
    @Keep
    @PCSIgnored
    public PCSWaterfallAdapter adapter;

    /**
     * Boxed so that null can mean no scroll target was given, as distinct from offset 0.
     */
    public Integer toOffsetX;
    public Integer toOffsetY;

    public float offset;

    @Override
    @Keep
    protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
        // Numbers arrive as doubles and are truncated by the int cast, so 2.9 becomes 2.
        switch (memberId){
            case 0xE7C0:
                items = arc.readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 0xD9BC:
                // Stores the archived count plus one, while the single section keeps the raw
                // count. For example, 10.0 gives itemCount 11 and sectionItemCounts {10}. Each
                // occurrence replaces the array with a new one-section array.
                itemCount = (int) arc.readDouble() + 1;
                sectionItemCounts = new int[1];
                sectionItemCounts[0] = itemCount - 1;
                break;
            case 0xD909:
                rowSpacing = (int) arc.readDouble();
                break;
            case 0x5C0D:
                columnSpacing = (int) arc.readDouble();
                break;
            case 0x3359:
                columnCount = (int) arc.readDouble();
                break;
            case 0xFDF5:
                batchCount = (int) arc.readDouble();
                break;
            case 0x7DA2:
                initIndex = (int) arc.readDouble();
                break;
            case 0x4C43:
                initItem = (int) arc.readDouble();
                break;
            case 0xECA4:
                columnMargin = (int) arc.readDouble();
                break;
            case 0x9201:
                // loadingView and refreshView are decoded as generic PicassoModel objects through
                // the base decoder.
                loadingView = arc.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 0x5C20:
                refreshView = arc.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 0x7EAD:
                refreshStatus = arc.readString();
                break;
            case 0x65B8:
                animationToIndexPath = arc.readBoolean();
                break;
            case 0x872A:
                toOffsetX = (int) arc.readDouble();
                break;
            case 0x872B:
                toOffsetY = (int) arc.readDouble();
                break;
            case 0x1292:
                animationToOffset = arc.readBoolean();
                break;
            default:
                // Unhandled ids fall back to PicassoModel so common view properties still decode.
                super.readExtraProperty(memberId, arc);
        }
    }

    /**
     * Factory used when this model must be created during archive decoding.
     */
    public static final DecodingFactory<WaterfallModel> PICASSO_DECODER = new DecodingFactory<WaterfallModel>() {
        @Override
        public WaterfallModel[] createArray(int size) {
            return new WaterfallModel[size];
        }

        @Override
        public WaterfallModel createInstance() {
            return new WaterfallModel();
        }
    };
}
