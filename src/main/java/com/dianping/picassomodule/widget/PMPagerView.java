/*
 * Renders a paged cell: a PagerView of Picasso item views, plus optional background, mask and
 * bouncy attach views. Each update compares the incoming item with the one stored from the
 * previous update to decide what to repaint. Background, mask and attach content is repainted only
 * when its view item changed. The pager is rebuilt with a new builder and new listeners only when
 * isNewPagerView reports a change; otherwise a relayout is posted. Page changes are sent to the
 * controller callback named in the cell info with the current index and total, and exposure is
 * recorded on the stored item. All comparisons must run before the stored item is replaced.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModulePagerCellItem;
import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.PagerView;
import com.dianping.picassomodule.widget.scroll.ViewProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager
 */
public class PMPagerView extends PMBaseMarginView {

    private PagerView pagerView;
    private PMWrapperPicassoView bgPicassoView;
    private PMWrapperPicassoView maskPicassoView;

    /**
     * Baseline for the next update's change checks and target of page-exposure recording.
     */
    private PicassoModulePagerCellItem currentPagerCellItem;

    //回弹的view
    private PMWrapperPicassoView normalAttachView;
    /**
     * Created together with normalAttachView and handed to the builder as the bouncy pair.
     */
    private PMWrapperPicassoView triggeredAttachView;

    public PMPagerView(Context context) {
        this(context,null);
    }

    public PMPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_pager_view,this);
        pagerView = (PagerView) findViewById(R.id.pager);
        bgPicassoView = (PMWrapperPicassoView) findViewById(R.id.bg_picasso_view);
        maskPicassoView = (PMWrapperPicassoView) findViewById(R.id.mask_picasso_view);
        setClipChildren(false);
    }

    public void update(final PicassoModulePagerCellItem pagerCellItem){

        // These checks must run before currentPagerCellItem is overwritten below. On the first
        // update the baseline is null.
        final boolean isNewPager = isNewPagerView(pagerCellItem);
        final boolean isNewMaskView = PMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForMaskView,currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForMaskView);
        final boolean isNewBgView = PMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForBackgroundView,currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForBackgroundView);

        final boolean isNewAttachView = PMViewUtils.isNewBgMaskView(pagerCellItem.viewItemForNormalAttachView,currentPagerCellItem == null ? null : currentPagerCellItem.viewItemForNormalAttachView);


        // Stored as the baseline that the next update compares against.
        currentPagerCellItem = (PicassoModulePagerCellItem) pagerCellItem.clone();

        // 渲染背景
        if(pagerCellItem.viewItemForBackgroundView != null) {
            // Margins are reapplied on every update, but the content is repainted only when the
            // background item changed.
            bgPicassoView.setMarginByViewInfo(pagerCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if(isNewBgView) {
                PMViewUtils.paintPicassoInput(mHoloAgent,bgPicassoView,pagerCellItem.viewItemForBackgroundView.getViewItemData());
            }
        }

        // 渲染Mask
        if(pagerCellItem.viewItemForMaskView != null) {
            // Same pattern as the background: margins always, content only when the mask item
            // changed.
            maskPicassoView.setMarginByViewInfo(pagerCellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if(isNewMaskView) {
                PMViewUtils.paintPicassoInput(mHoloAgent,maskPicassoView,pagerCellItem.viewItemForMaskView.getViewItemData());
            }
        }


        if(pagerCellItem.viewItemForNormalAttachView != null){
            // A change in the normal attach item recreates both attach views. The triggered view
            // is painted from viewItemForTriggeredAttachView at the same time.
            if(isNewAttachView) {
                //isNewAttachView为true的时候去初始化更新normalAttachView和triggeredAttachView,否则不需要去初始化
                normalAttachView = new PMWrapperPicassoView(getContext());
                PMViewUtils.paintPicassoInput(mHoloAgent,normalAttachView,
                        pagerCellItem.viewItemForNormalAttachView.getViewItemData());
                triggeredAttachView = new PMWrapperPicassoView(getContext());
                PMViewUtils.paintPicassoInput(mHoloAgent,triggeredAttachView,
                        pagerCellItem.viewItemForTriggeredAttachView.getViewItemData());
            }
        }

        if(isNewPager){
            // Read once and captured by the page listener and the delayed first-page report.
            // optString gives "" when the key is missing, and pageSelected then skips the call.
            final String pageChangedCallback = pagerCellItem.getCellInfo().optString("pageChangedCallBack");
            // The shared base setup runs only when the pager is rebuilt.
            updateCommon(pagerCellItem);
            // Vertical cell margins become pager padding, while horizontal ones are passed to the
            // builder as pagerPadding.
            pagerView.setPadding(0, PMUtils.dip2pxCut(getContext(),pagerCellItem.getTopCellMargin()),0,
                    PMUtils.dip2pxCut(getContext(),pagerCellItem.getBottomCellMargin()));
            pagerView.setGap(ViewUtils.dip2px(getContext(),pagerCellItem.xGap),ViewUtils.dip2px(getContext(),pagerCellItem.yGap));

            //填入listener
            final List<PicassoModuleViewItem> viewItemList = pagerCellItem.viewItemList;

            // A null or empty list hides the whole view; the listeners below are still installed.
            if(pagerCellItem.viewItemList != null && pagerCellItem.viewItemList.size() > 0) {
                setVisibility(View.VISIBLE);
                // Configures looping, direction, the row and column grid, bouncy views, horizontal
                // padding, gallery mode with its gap, and the item provider.
                pagerView.setBuilder(new PagerView.Builder().isLoop(pagerCellItem.isLoop).isVertical(pagerCellItem.isVertical)
                        .arrangement(pagerCellItem.rowCount,pagerCellItem.colCount)
                        .bouncyView(normalAttachView, triggeredAttachView)
                        .pagerPadding(ViewUtils.dip2px(getContext(),pagerCellItem.getLeftCellMargin()),0,
                                ViewUtils.dip2px(getContext(),pagerCellItem.getRightCellMargin()),
                                0)
                        .setGallery(pagerCellItem.isGallery,ViewUtils.dip2px(getContext(),pagerCellItem.galleryGap))
                        .viewProvider(new ViewProvider() {
                            @Override
                            public int getCount() {
                                return viewItemList.size();
                            }

                            @Override
                            public View getView(int position) {
                                PicassoModuleViewItem viewItem = viewItemList.get(position);

                                // A new item view is inflated for each request. Passing pagerView
                                // with false gives it matching layout params without attaching it.
                                PMWrapperPicassoView wrapperPicassoViewInPager = (PMWrapperPicassoView) LayoutInflater.from(getContext()).inflate(R.layout.pm_picasso_view_item,pagerView,false);
                                PMViewUtils.paintPicassoInput(mHoloAgent,wrapperPicassoViewInPager,viewItem.getViewItemData());

                                //设置picassoView以及其所有父view的clip
                                PMViewUtils.setPicassoViewParentClip(wrapperPicassoViewInPager,pagerView);
                                return wrapperPicassoViewInPager;
                            }
                        }));
            } else {
                setVisibility(View.GONE);
            }

            pagerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view,int index) {
                    // The index looks up the list captured during the rebuild that installed this
                    // listener.
                    PicassoModuleViewItem viewItem = viewItemList.get(index);
                    PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();
                    JSONObject viewInfo = viewItemData.viewInfo;
                    JSONObject params = new JSONObject();
                    try {
                        params.put("index",index);
                        // row and section are read from the outer view when the click happens.
                        params.put("row", PMPagerView.this.row);
                        params.put("section",PMPagerView.this.section);
                        if(viewInfo.has("data")){
                            params.put("data",viewInfo.opt("data"));
                        } else {
                            params.put("data",new JSONObject());
                        }

                        if(viewItemData.jsContextInject != null) {
                            params.put("context", viewItemData.jsContextInject);
                        } else {
                            params.put("context",new JSONObject());
                        }
                    } catch (JSONException e) {
                    }

                    viewItem.getViewItemData().clickItemListener.onItemClick(viewItem,viewItemData,
                            params);
                }
            });

            pagerView.setOnPageSelectedListener(new PagerView.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    // Exposure is recorded on currentPagerCellItem as it is when the event fires,
                    // which may be a later clone than the item captured here.
                    pageSelected(pageChangedCallback, position);
                    //记录页面曝光
                    currentPagerCellItem.exposePage(position);
                }
            });

            pagerView.setOnBouncyBackListener(new PagerView.OnBouncyBackListener() {

                @Override
                public void onBouncyBack() {
                    // The callback name is read on each bounce, and an empty name skips the
                    // controller call.
                    final String pagerAttachCallback = pagerCellItem.getCellInfo().optString("attachTriggeredCallBack");
                    //调callback
                    if(!TextUtils.isEmpty(pagerAttachCallback)) {
                        getHost().callControllerMethod(pagerAttachCallback);
                    }
                }

            });

            //自动轮询
            if(pagerCellItem.autoLoopInterval != 0) {
                // A nonzero interval turns on autoplay; zero makes no call.
                pagerView.setAutoPlay(true,pagerCellItem.autoLoopInterval);
            }

            // report the first page once the pager has been laid out
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageSelected(pageChangedCallback, 0);
                }
            },150);
        } else {
            // When the pager is unchanged, relayout is posted so it runs after the current pass.
            post(new Runnable() {
                @Override
                public void run() {
                    //重新layout
                    pagerView.relayout();
                }
            });
        }
    }


    /**
     * Sends {"current": position, "total": page count at call time}; for example, position 2 in a
     * five-page pager gives {"current":2,"total":5}. The call is skipped when the name is empty or
     * there is no host.
     */
    private void pageSelected(String pageChangedCallback,int position) {
        JSONObject params = new JSONObject();
        try {
            params.put("current",position);
            params.put("total",pagerView.getPageCount());
        } catch (JSONException e) {
        }
        if(!TextUtils.isEmpty(pageChangedCallback) && getHost() != null) {
            getHost().callControllerMethod(pageChangedCallback, params);
        }
    }

    /**
     * With no "viewInfos" this returns false, even on the first update. A null baseline or a
     * changed column count returns true. Otherwise PMViewUtils compares the old and new view info
     * arrays.
     */
    private boolean isNewPagerView(PicassoModulePagerCellItem pagerCellItem) {
        JSONArray computeViewInfos = pagerCellItem.getCellInfo().optJSONArray("viewInfos");

        if(computeViewInfos == null || computeViewInfos.length() == 0) {
            return false;
        }

        if (currentPagerCellItem == null) {
            return true;
        }

        if(pagerCellItem.colCount != currentPagerCellItem.colCount){
            return true;
        }

        //比较
        JSONArray currentViewInfos = currentPagerCellItem.getCellInfo().optJSONArray("viewInfos");

        return PMViewUtils.isNewViewInfos(currentViewInfos,computeViewInfos);
    }
}
