/*
 * Renders a tab strip cell from a PicassoModuleTabCellItem. update() compares the item with a
 * clone of the previous one, repaints the background when it changed and always reapplies the
 * common layout. It rebuilds the tabs only when isNewTab reports a change, covering padding,
 * lines, titles or painted buttons, text, size, selection, slide bar and listeners. A tab click
 * fires the item's click listener, may ask OnTabChangedListener to scroll to an anchor, and then
 * forwards to the outer OnTabClickListener. changeTabByAnchor goes the other way, picking a tab
 * from a list position. changeTabByAnchor, getTargetCells and getHoverTabOffset read
 * currentTabCellItem, so update must have run before any of them.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleTabCellItem;
import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.objects.PicassoModuleTabButtonData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.tab.BaseTabAdapter;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.picassomodule.widget.tab.TabView;
import com.dianping.shield.entity.CellInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMTabView extends PMBaseMarginView {
    /**
     * Protected so that PMTabModuleView can select tabs directly by tab index.
     */
    protected TabView tabView;
    private PMWrapperPicassoView bgPicassoView;

    /**
     * Clone of the previously applied item; it is the baseline for isNewTab and the source for
     * anchor, target and hover lookups.
     */
    private PicassoModuleTabCellItem currentTabCellItem;

    private OnTabChangedListener onTabChangedListener;
    private OnLayoutListener onLayoutListener;
    /**
     * Outer listener, called only after the item's own click handling and anchor scrolling.
     */
    private OnTabClickListener onTabClickListener;

    public PMTabView(Context context) {
        this(context, null);
    }

    public PMTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_tab_view, this);
        tabView = (TabView) findViewById(R.id.tab);
        bgPicassoView = findViewById(R.id.bg_picasso_view);
    }

    public void update(final PicassoModuleTabCellItem tabCellItem) {
        // Both change checks run before currentTabCellItem is overwritten with the new clone.
        boolean isNewBgView = PMViewUtils.isNewBgMaskView(tabCellItem.viewItemForBackgroundView,
                (currentTabCellItem == null) ? null : currentTabCellItem.viewItemForBackgroundView);

        boolean isNewTab = isNewTab(tabCellItem);

        currentTabCellItem = (PicassoModuleTabCellItem) tabCellItem.clone();

        if (tabCellItem.viewItemForBackgroundView != null) {
            bgPicassoView.setMarginByViewInfo(tabCellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if(isNewBgView)
                PMViewUtils.paintPicassoInput(mHoloAgent, bgPicassoView, tabCellItem.viewItemForBackgroundView.getViewItemData());
        }

        // Runs on every update, unlike the tab rebuild below, which waits on isNewTab.
        updateCommon(tabCellItem);

        if (isNewTab) {
            tabView.setPadding(0, ViewUtils.dip2px(getContext(), tabCellItem.getTopCellMargin()),
                    0, ViewUtils.dip2px(getContext(), tabCellItem.getBottomCellMargin()));
            tabView.setPaddingLeftRight(ViewUtils.dip2px(getContext(), tabCellItem.getLeftCellMargin()),
                    ViewUtils.dip2px(getContext(), tabCellItem.getRightCellMargin()));

            View viewTopLine = findViewById(R.id.top_line);
            if (tabCellItem.getCellInfo() != null && tabCellItem.getCellInfo().optBoolean("showTopLine")) {
                viewTopLine.setVisibility(View.VISIBLE);
            } else {
                viewTopLine.setVisibility(View.GONE);
            }

            View viewBottomLine = findViewById(R.id.bottom_line);
            if (tabCellItem.getCellInfo() != null && tabCellItem.getCellInfo().optBoolean("showBottomLine")) {
                viewBottomLine.setVisibility(View.VISIBLE);
            } else {
                viewBottomLine.setVisibility(View.GONE);
            }

            // Title mode: tabs come from plain strings, spaced by xGap converted from dp to px.
            if (tabCellItem.buttonTitles != null && tabCellItem.buttonTitles.size() != 0) {
                tabView.setTabTitles(tabCellItem.buttonTitles, ViewUtils.dip2px(getContext(), tabCellItem.xGap));
            }

            final List<PicassoModuleTabButtonData> tabButtonList = tabCellItem.tabButtonList;

            if (tabButtonList != null && tabButtonList.size() > 0) {
                tabView.setAdapter(new BaseTabAdapter<PicassoModuleTabButtonData>(tabButtonList) {
                    // Tracks the selected button; it is set while getView builds the initially
                    // selected button and defaults to 0.
                    private int currentSelected;
                    // Holds views in the order getView is called, and updateTabItemView reads it
                    // by tab index, so getView must be called once per index in ascending order.
                    private List<PMWrapperPicassoView> viewList = new ArrayList<>();
                    @Override
                    public View getView(final int index) {

                        final PMWrapperPicassoView picassoView = (PMWrapperPicassoView) LayoutInflater.from(getContext())
                                .inflate(R.layout.pm_picasso_view_item, null);

                        PicassoModuleTabButtonData tabButtonData = getItem(index);
                        // The selection state at build time follows initialSelectedIndex;
                        // selectIndex only affects the tabView selection set further down.
                        if (tabCellItem.initialSelectedIndex == index) {
                            tabButtonData.setSelected(true);
                            currentSelected = index;

                        } else {
                            tabButtonData.setSelected(false);
                        }

                        PMViewUtils.paintPicassoInput(mHoloAgent, picassoView, getItem(index).getCurrentViewItem().getViewItemData());

                        viewList.add(picassoView);
                        PMViewUtils.setPicassoViewParentClip(picassoView, tabView);

                        return picassoView;
                    }

                    @Override
                    public void setSelectedIndex(final int index) {
                        getItem(currentSelected).setSelected(false);
                        getItem(index).setSelected(true);

                        updateTabItemView(currentSelected);
                        updateTabItemView(index);

                        currentSelected = index;
                    }

                    private void updateTabItemView(final int index) {

                        PMViewUtils.paintPicassoInput(mHoloAgent, viewList.get(index), getItem(index).getCurrentViewItem().getViewItemData());

                    }
                }, ViewUtils.dip2px(getContext(), tabCellItem.xGap));
            }

            tabView.setTextSize(tabCellItem.textSize);
            tabView.setTextColor(tabCellItem.titleColor, tabCellItem.selectedTitleColor);
            tabView.setTabSize(ViewUtils.dip2px(getContext(), tabCellItem.tabWidth), ViewUtils.dip2px(getContext(), tabCellItem.tabHeight));

            // A selectIndex of -1 means none was given, so initialSelectedIndex is used; any other
            // value takes priority.
            if (tabCellItem.selectIndex != -1) {
                tabView.setInitialSelectedIndex(tabCellItem.selectIndex);
            } else {
                tabView.setInitialSelectedIndex(tabCellItem.initialSelectedIndex);
            }

            GradientDrawable slideBarGradient = null;
            // The gradient is optional and stays null when the key is absent.
            if (tabCellItem.getCellInfo().has("slideBarGradientColor")) {
                slideBarGradient = PMUtils.createGradientDrawable(tabCellItem.getCellInfo().optJSONObject("slideBarGradientColor"));
            }

            tabView.setSlideBarStyle(tabCellItem.slideBarColor, tabCellItem.slideBarWidth, tabCellItem.slideBarHeight, slideBarGradient,
                    tabCellItem.getCellInfo().optBoolean("slideBarIsRounded"));

            tabView.setOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(final int index, final View v) {
                    // Button mode: builds the index, row, section, data and context payload for
                    // the clicked button's current view item, swallowing JSON errors.
                    if (tabButtonList != null && tabButtonList.size() > 0) {
                        PicassoModuleViewItem viewItem = tabButtonList.get(index).getCurrentViewItem();
                        PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();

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

                        // Scrolls only when the view info has an anchorIndexPath and a listener is
                        // set; a missing section or row defaults to 0 through optInt.
                        JSONObject objAnchorIndexPath = viewInfo.optJSONObject("anchorIndexPath");
                        if (objAnchorIndexPath != null && onTabChangedListener != null) {
                            onTabChangedListener.onScrollToPosition(objAnchorIndexPath.optInt("section"),
                                    objAnchorIndexPath.optInt("row"));
                        }
                    }

                    // Title mode reports the click through the single viewItemForTab item, with
                    // only index, row and section in the payload.
                    if (tabCellItem.buttonTitles != null && tabCellItem.buttonTitles.size() != 0) {
                        PicassoModuleViewItem viewItem = tabCellItem.viewItemForTab;

                        JSONObject params = new JSONObject();
                        try {
                            params.put("index", index);
                            params.put("row", row);
                            params.put("section", section);
                        } catch (JSONException e) {
                        }

                        viewItem.getViewItemData().clickItemListener.onItemClick(viewItem, viewItem.getViewItemData(), params);
                    }

                    if(onTabClickListener != null) {
                        onTabClickListener.onTabClick(index, v);
                    }
                }
            });

            tabView.setOnScrollItemChangedListener(new TabView.OnScrollItemExposeListener() {
                @Override
                public void onItemChanged(final int position) {
                    tabCellItem.exposeItem(position);
                }
            });

            //统计首屏子元素的曝光情况
            tabView.setFirstScreenItemExposeListener(new TabView.OnFirstScreenItemExposeListener() {
                @Override
                public void onItemChanged(final int position) {
                    // Records the first-screen tab and then applies any pending exposure reset.
                    tabCellItem.firstScreenExposeSet.add(position);
                    resetExposedSet(tabCellItem);
                }
            });

            // Applies a pending reset after each rebuild, so a rebuilt strip can report exposures
            // again.
            resetExposedSet(tabCellItem);
        }
    }

    /**
     * needExposeReset is a one-shot flag: the first call clears the tabView's exposed set and the
     * flag, and later calls do nothing until the flag is set again.
     */
    private void resetExposedSet(final PicassoModuleTabCellItem tabCellItem){
        if (tabCellItem.needExposeReset) {
            tabView.resetExposedSet();
            tabCellItem.needExposeReset = false;
        }
    }

    /**
     * Checks in order: no previous item; a changed explicit selectIndex; title presence, count or
     * text; viewInfos presence or length; then each entry's "data" compared as a string. For
     * example, with equal titles and two viewInfos, a changed second data makes it return true at
     * i = 1. An exception in the loop ends the comparison and falls through to false.
     */
    private boolean isNewTab(final PicassoModuleTabCellItem tabCellItem) {
        JSONArray computeViewInfos = tabCellItem.getCellInfo().optJSONArray("viewInfos");

        if (currentTabCellItem == null)
            return true;

        // A selectIndex of -1 never forces a rebuild, even when the previous item had an explicit
        // index.
        if (tabCellItem.selectIndex != -1 && tabCellItem.selectIndex != currentTabCellItem.selectIndex)
            return true;

        JSONArray currentViewInfos = currentTabCellItem.getCellInfo().optJSONArray("viewInfos");

        if ((currentTabCellItem.buttonTitles != null && tabCellItem.buttonTitles == null)
                || (currentTabCellItem.buttonTitles == null && tabCellItem.buttonTitles != null)) {
            return true;
        }

        if (currentTabCellItem.buttonTitles != null && tabCellItem.buttonTitles != null) {
            if (currentTabCellItem.buttonTitles.size() != tabCellItem.buttonTitles.size())
                return true;

            for (int i = 0; i < currentTabCellItem.buttonTitles.size(); i++) {
                if (!currentTabCellItem.buttonTitles.get(i).equals(tabCellItem.buttonTitles.get(i)))
                    return true;
            }
        }

        if ((currentViewInfos != null && computeViewInfos == null)
                || (currentViewInfos == null && computeViewInfos != null)) {
            return true;
        }

        if (currentViewInfos != null && computeViewInfos != null) {
            if (currentViewInfos.length() != computeViewInfos.length())
                return true;

            try {
                for (int i = 0; i < computeViewInfos.length(); i++) {
                    if (!((JSONObject) currentViewInfos.get(i)).optString("data").equals(((JSONObject) computeViewInfos.get(i)).optString("data"))) {
                        return true;
                    }
                }
            }catch (Exception e){
            }
        }

        return false;
    }

    public void changeTabByAnchor(final int section, final int row, final boolean isScrollOut) {
        if (currentTabCellItem.sectionRowToIndexMap != null) {
            // Joins section and row as decimal text with no separator, so section 3, row 5 looks
            // up key "35".
            String sectionRowKey = String.valueOf(section) + row;
            if (currentTabCellItem.sectionRowToIndexMap.containsKey(sectionRowKey)) {
                int index = currentTabCellItem.sectionRowToIndexMap.get(sectionRowKey);

                // When the anchor has scrolled out, the previous tab is selected instead, floored
                // at 0: index 2 becomes 1, and index 0 stays 0.
                if (isScrollOut && index > 0) {
                    index--;
                }

                tabView.setSelectedIndex(index);
            }
        }
    }

    public void setTabItemsVisibility(List<Integer> displayIndexList) {
        // A null or empty list hides the whole view; otherwise the listed tabs are shown and the
        // view is made visible.
        if (displayIndexList == null || displayIndexList.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            tabView.setTabVisibility(displayIndexList);
            this.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedIndex(final int index){
        tabView.setSelectedIndex(index);
    }

    public ArrayList<CellInfo> getTargetCells() {
        return currentTabCellItem.targetCells;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Notifies only once the view has a positive height, so zero-height layout passes are
        // ignored.
        if (getHeight() > 0 && onLayoutListener != null) {
            onLayoutListener.onLayoutFinished();
        }
    }

    public int getHoverTabOffset() {
        // Height in px plus hoverOffset converted from dp. For example, a height of 120 px and an
        // offset of 10 dp at density 2 give 140.
        return getHeight() + ViewUtils.dip2px(getContext(), currentTabCellItem.hoverOffset);
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public void setOnTabClickListener(final OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Called from onLayout each time a layout pass ends with a positive height.
     */
    public interface OnLayoutListener {
        void onLayoutFinished();
    }


    /**
     * Receives the anchorIndexPath section and row of a clicked button.
     */
    public interface OnTabChangedListener {
        void onScrollToPosition(int section, int row);
    }
}
