/*
 * Renders a scrolling cell from a PicassoModuleScrollCellItem and repaints only what changed since
 * the previous item. update() first works out which parts are new by comparing the incoming item
 * with a clone of the last one. It then repaints the background and mask when their items change,
 * and recreates the attach views when theirs does. Only when the scroll contents themselves change
 * does it replace the padding, the adapter and every listener. The adapter builds and paints one
 * wrapper view per view item when asked for it. Clicks, footer actions and exposures are reported
 * back through the item captured by that rebuild.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleScrollCellItem;
import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.scroll.OnItemClickListener;
import com.dianping.picassomodule.widget.scroll.ScrollView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMScrollView extends PMBaseMarginView {
    /**
     * Clone of the item from the previous update, used as the baseline for every change check;
     * null before the first update.
     */
    private PicassoModuleScrollCellItem currentScrollCellItem;

    private ScrollView scrollView;
    private PMWrapperPicassoView bgPicassoView;
    private PMWrapperPicassoView maskPicassoView;
    /**
     * Recreated whenever the normal attach item changes, but only handed to the scroll view when
     * the scroll contents are rebuilt in the same update.
     */
    private PMWrapperPicassoView normalAttachView;
    private PMWrapperPicassoView triggeredAttachView;

    public PMScrollView(Context context) {
        this(context, null);
    }

    public PMScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this view, so the scroll and Picasso views below must be looked
        // up after this call.
        inflate(context, R.layout.pm_picasso_scroll_view, this);

        scrollView = ((ScrollView) findViewById(R.id.scroll));
        bgPicassoView = findViewById(R.id.bg_picasso_view);
        maskPicassoView = findViewById(R.id.mask_picasso_view);
    }

    public void update(PicassoModuleScrollCellItem scrollCellItem) {
        // All change flags are computed before currentScrollCellItem is replaced, because
        // computing them afterwards would compare the item with its own clone.
        boolean isNewScroll = isNewScrollView(scrollCellItem);
        boolean isNewMaskView = PMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForMaskView,
                (currentScrollCellItem == null) ? null : currentScrollCellItem.viewItemForMaskView);
        boolean isNewBgView = PMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForBackgroundView,
                (currentScrollCellItem == null) ? null : currentScrollCellItem.viewItemForBackgroundView);
        boolean isNewAttachView = PMViewUtils.isNewBgMaskView(scrollCellItem.viewItemForNormalAttachView,
                (currentScrollCellItem == null) ? null : currentScrollCellItem.viewItemForNormalAttachView);

        currentScrollCellItem = (PicassoModuleScrollCellItem) scrollCellItem.clone();

        if (scrollCellItem.viewItemForBackgroundView != null) {
            // Margins are applied on every update, even when the background content is unchanged;
            // only the repaint is skipped.
            bgPicassoView.setMarginByViewInfo(scrollCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if(isNewBgView)
                PMViewUtils.paintPicassoInput(mHoloAgent, bgPicassoView, scrollCellItem.viewItemForBackgroundView.getViewItemData());
        }
        if (scrollCellItem.viewItemForMaskView != null) {
            maskPicassoView.setMarginByViewInfo(scrollCellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if(isNewMaskView)
                PMViewUtils.paintPicassoInput(mHoloAgent, maskPicassoView, scrollCellItem.viewItemForMaskView.getViewItemData());
        }

        if (scrollCellItem.viewItemForNormalAttachView != null) {
            // When the normal attach item changes, the triggered attach item is painted with no
            // null check of its own, so an item with a normal attach view must also carry a
            // triggered one.
            if(isNewAttachView) {
                //附加视图每次都新建对象后再paintInput
                normalAttachView = new PMWrapperPicassoView(getContext());
                PMViewUtils.paintPicassoInput(mHoloAgent, normalAttachView, scrollCellItem.viewItemForNormalAttachView.getViewItemData());

                triggeredAttachView = new PMWrapperPicassoView(getContext());
                PMViewUtils.paintPicassoInput(mHoloAgent, triggeredAttachView, scrollCellItem.viewItemForTriggeredAttachView.getViewItemData());
            }
        }

        // When the contents are unchanged, the old adapter and listeners stay in place, and they
        // still hold the earlier item, so exposures keep being recorded on that earlier object.
        if(isNewScroll) {
            updateCommon(scrollCellItem);
            scrollView.setPadding(0, PMUtils.dip2pxCut(getContext(), scrollCellItem.getTopCellMargin()), 0, PMUtils.dip2pxCut(getContext(), scrollCellItem.getBottomCellMargin()));
            scrollView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), scrollCellItem.getLeftCellMargin()), ViewUtils.dip2px(getContext(), scrollCellItem.getRightCellMargin()));
            scrollView.setGap(ViewUtils.dip2px(getContext(), scrollCellItem.xGap));

            // Captured by the adapter and the click listener so both keep reading the list from
            // this update, even after later updates.
            final List<PicassoModuleViewItem> viewItemList = scrollCellItem.viewItemList;

            if (scrollCellItem.viewItemList != null) {
                scrollView.setAdapter(new ScrollView.ScrollAdapter() {
                    @Override
                    public int getCount() {
                        return viewItemList.size();
                    }

                    @Override
                    public View getView(int index) {
                        PicassoModuleViewItem viewItem = viewItemList.get(index);

                        // Inflated without attaching, so the view gets layout params from
                        // scrollView while ScrollView itself decides where to add it.
                        PMWrapperPicassoView picassoView = (PMWrapperPicassoView) LayoutInflater.from(getContext())
                                .inflate(R.layout.pm_picasso_view_item, scrollView, false);
                        PMViewUtils.paintPicassoInput(mHoloAgent, picassoView, viewItem.getViewItemData());

                        PMViewUtils.setPicassoViewParentClip(picassoView, scrollView);

                        return picassoView;
                    }
                }, normalAttachView, triggeredAttachView);
            }

            scrollView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final View v, final int index) {
                    PicassoModuleViewItem viewItem = viewItemList.get(index);
                    PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();

                    // Builds the click payload; for example, tapping the third item in row 2 of
                    // section 1 sends index 2, row 2 and section 1, with data and context falling
                    // back to empty objects.
                    JSONObject viewInfo = viewItemData.viewInfo;
                    JSONObject params = new JSONObject();
                    try {
                        params.put("index", index);
                        params.put("row", row);
                        params.put("section", section);
                        params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                        params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());

                    } catch (JSONException e) {
                    }
                    viewItem.getViewItemData().clickItemListener.onItemClick(viewItem, viewItemData, params);
                }
            });

            // The distance is given in dp and converted to px; when the key is absent, the scroll
            // view keeps its current trigger distance.
            if(scrollCellItem.getCellInfo().has("attachTriggerDistance")){
                scrollView.setAttachTriggerDistance(ViewUtils.dip2px(getContext(), scrollCellItem.getCellInfo().optInt("attachTriggerDistance")));
            }

            scrollView.setOnFooterActionListener(new ScrollView.OnFooterActionListener() {
                @Override
                public void footerAction() {
                    // The callback name is read when the footer action fires, not when it is
                    // wired; an empty or missing name calls nothing.
                    String scrollAttachCallback = scrollCellItem.getCellInfo().optString("attachTriggeredCallBack");

                    if(!TextUtils.isEmpty(scrollAttachCallback)) {
                        getHost().callControllerMethod(scrollAttachCallback);
                    }
                }
            });

            scrollView.setOnItemExposedListener(new ScrollView.OnItemExposedListener() {
                @Override
                public void onItemExposed(int item) {
                    scrollCellItem.exposeItem(item);
                }
            });

            //统计首屏子元素的曝光情况
            scrollView.setOnFirstScreenItemExposedListener(new ScrollView.OnFirstScreenItemExposedListener() {
                @Override
                public void onFirstScreenItemExposed(int item) {
                    // A first-screen item is both recorded in firstScreenExposeSet and reported
                    // through exposeItem, so it also counts as a normal exposure.
                    scrollCellItem.firstScreenExposeSet.add(item);
                    scrollCellItem.exposeItem(item);
                }
            });
        }
    }

    /**
     * Returns false when viewInfos is missing or empty, even on the first update, so such a cell
     * never builds scroll contents. Otherwise it returns true on the first update or when colCount
     * changes, and leaves the decision to PMViewUtils.isNewViewInfos in all other cases.
     */
    private boolean isNewScrollView(PicassoModuleScrollCellItem scrollCellItem){
        JSONArray computeViewInfos = scrollCellItem.getCellInfo().optJSONArray("viewInfos");
        if (computeViewInfos == null || computeViewInfos.length() == 0) {
            return false;
        }

        if (currentScrollCellItem == null || scrollCellItem.colCount != currentScrollCellItem.colCount)
            return true;

        JSONArray currentViewInfos = currentScrollCellItem.getCellInfo().optJSONArray("viewInfos");

        return PMViewUtils.isNewViewInfos(currentViewInfos, computeViewInfos);
    }
}
