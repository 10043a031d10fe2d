/*
 * Holds the decoded properties of a paged scroller: the page models, page-indicator dot colors and
 * frame, autoplay, circular scrolling, direction and starting page. readExtraProperty fills the
 * exposed fields from the archive stream, one numeric property tag at a time. switchModel then
 * builds ScrollPageViewParams from the filled model and converts the indicator frame from dp into
 * pixel layout params, so it must run after decoding. enableSetPCFrame tells callers whether any
 * indicator frame value was set.
 */
package com.dianping.picassocommonmodules.model;

import android.widget.FrameLayout;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.ParsingJSHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.PCSSrollPageViewAdapter;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.google.gson.annotations.Expose;

public class ScrollPageViewModel extends PicassoModel {

    @Expose
    public PicassoModel[] pageViews;

    @Expose
    public boolean showPageControl;

    @Expose
    public boolean autoPlay;

    @Expose
    public boolean circularScrollEnable;

    @Expose
    public String dotColorNormal;

    @Expose
    public String dotColorSelected;

    @Expose
    public int pageControlX;

    @Expose
    public int pageControlY;

    @Expose
    public int pageControlWidth;

    @Expose
    public int pageControlHeight;

    @Expose
    public int direction;

    @Expose
    public int pageIndex;

    @Expose
    public int autoPlayTimeInteval;

    @Expose
    public boolean disableScroll;

    /**
     * Derived in switchModel rather than decoded; it stays null until switchModel has run.
     */
    public FrameLayout.LayoutParams dotLayoutParams;

    @PCSIgnored
    public PCSSrollPageViewAdapter adapter;

    /**
     * Lets the archive reader create empty instances and arrays of this model before
     * readExtraProperty fills them.
     */
    public static final DecodingFactory<ScrollPageViewModel> PICASSO_DECODER = new DecodingFactory<ScrollPageViewModel>() {

        @Override
        public ScrollPageViewModel[] createArray(int size) {
            return new ScrollPageViewModel[size];
        }

        @Override
        public ScrollPageViewModel createInstance() {
            return new ScrollPageViewModel();
        }
    };

    @Override
    protected void readExtraProperty(int classId, Unarchived unarchiver)
            throws ArchiveException {
        // Each numeric tag selects one property, and tags not matched here go to the parent so
        // shared properties are still read. Numbers arrive as doubles and the cast truncates
        // toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        switch (classId) {
            case 44321:
                this.dotColorNormal = unarchiver.readString();
                break;
            case 48213:
                this.dotColorSelected = unarchiver.readString();
                break;
            case 26769:
                this.showPageControl = unarchiver.readBoolean();
                break;
            case 2335:
                // Each page is decoded with the base model decoder into its own PicassoModel.
                this.pageViews = unarchiver.readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 10197:
                this.disableScroll = unarchiver.readBoolean();
                break;
            case 1919:
                this.direction = (int) unarchiver.readDouble();
                break;
            case 28035:
                this.autoPlay = unarchiver.readBoolean();
                break;
            case 20207:
                this.circularScrollEnable = unarchiver.readBoolean();
                break;
            case 3658:
                this.pageControlX = (int) unarchiver.readDouble();
                break;
            case 3659:
                this.pageControlY = (int) unarchiver.readDouble();
                break;
            case 664:
                this.pageControlWidth = (int) unarchiver.readDouble();
                break;
            case 22165:
                this.pageControlHeight = (int) unarchiver.readDouble();
                break;
            case 6019:
                this.pageIndex = (int) unarchiver.readDouble();
                break;
            case 26619:
                this.autoPlayTimeInteval = (int) unarchiver.readDouble();
                break;
            default:
                super.readExtraProperty(classId, unarchiver);
                break;
        }
    }

    @Override
    public void switchModel() {
        // A fresh params object is built on every switch, so colors from an earlier call never
        // carry over.
        this.viewParams = new ScrollPageViewParams();
        this.viewParams.switchModel(this);

        // Indicator width and height are converted from dp to pixels using the shared app context.
        dotLayoutParams = new FrameLayout.LayoutParams(PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlWidth), PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlHeight));
        // Only the left and top margins are set, which places the indicator at pageControlX,
        // pageControlY from the container's top-left corner; the right and bottom margins stay 0.
        dotLayoutParams.setMargins(PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlX), PicassoUtils.dip2px(ParsingJSHelper.sContext, pageControlY), 0, 0);
    }

    /**
     * True when any of the four frame values is positive. If all are zero or negative it is false;
     * for example x 0, y -5, width 0 and height 0 return false.
     */
    public boolean enableSetPCFrame() {
        if (this.pageControlX > 0 || this.pageControlY > 0 || this.pageControlWidth > 0 || this.pageControlHeight > 0) {
            return true;
        } else {
            return false;
        }
    }

}
