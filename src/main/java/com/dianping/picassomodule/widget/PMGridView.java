/*
 * Renders a grid cell of Picasso views with optional background and mask layers. update compares
 * the incoming item with a clone of the previous one and repaints only what changed. The
 * background and mask views are repainted when their view items differ. The whole grid (padding,
 * columns, rows, spacing, separators, adapter and click handler) is rebuilt when viewInfos or the
 * column count differ. Clicks pass a JSON payload with index, row, section, data and context to
 * the item's listener.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleGridCellItem;
import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.grid.GridAdapter;
import com.dianping.picassomodule.widget.grid.GridView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMGridView extends PMBaseMarginView {

    /**
     * Used when separators are enabled but the item gives no separatorLineColor.
     */
    public static final String DEFAULT_SEPARATOR_LINE_COLOR = "#E1E1E1";
    private PMWrapperPicassoView bgPicassoView;
    private PMWrapperPicassoView maskPicassoView;
    private GridView gridView;
    /**
     * Clone of the last item passed to update; while it is null, isNewGridView treats any item
     * with viewInfos as new.
     */
    private PicassoModuleGridCellItem currentGridCellItem;

    public PMGridView(Context context) {
        this(context, null);
    }

    public PMGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_grid_view, this);
        gridView = (GridView) findViewById(R.id.grid);
        bgPicassoView = (PMWrapperPicassoView) findViewById(R.id.bg_picasso_view);
        maskPicassoView = (PMWrapperPicassoView) findViewById(R.id.mask_picasso_view);
    }

    /**
     * Returns false when viewInfos is missing or empty, which leaves the current grid untouched.
     * Otherwise it returns true on the first item or a column-count change, and else returns the
     * result of comparing the old and new viewInfos arrays.
     */
    private boolean isNewGridView(PicassoModuleGridCellItem cellItem) {
        //如果JSArray viewInfos不存在或为空，不刷新
        if(cellItem.getCellInfo().optJSONArray("viewInfos") == null|| cellItem.getCellInfo().optJSONArray("viewInfos").length() == 0){
            return false;
        }
        if(currentGridCellItem == null || cellItem.colCount != currentGridCellItem.colCount){
            return true;
        }
        return PMViewUtils.isNewViewInfos(currentGridCellItem.getCellInfo().optJSONArray("viewInfos"), cellItem.getCellInfo().optJSONArray("viewInfos"));
    }

    public void update(final PicassoModuleGridCellItem cellItem) {
        // A non-positive column count hides the view and forces colCount to 1, so the row
        // calculation below never divides by zero.
        if (cellItem.colCount <= 0) {
            this.setVisibility(View.GONE);
            cellItem.colCount = 1;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // All three comparisons must run against the previous snapshot before it is replaced on
        // the next line; in the other order the item would be compared with itself.
        final boolean isNewGrid = isNewGridView(cellItem);
        boolean isNewMaskView = PMViewUtils.isNewBgMaskView(cellItem.viewItemForMaskView, currentGridCellItem == null ? null : currentGridCellItem.viewItemForMaskView);
        boolean isNewBgView = PMViewUtils.isNewBgMaskView(cellItem.viewItemForBackgroundView, currentGridCellItem == null ? null : currentGridCellItem.viewItemForBackgroundView);
        currentGridCellItem = (PicassoModuleGridCellItem) cellItem.clone();
        if (cellItem.viewItemForBackgroundView != null) {
            // Margins are applied on every update, but the view is painted only when its view item
            // changed.
            bgPicassoView.setMarginByViewInfo(cellItem.viewItemForBackgroundView.getViewItemData().viewInfo);
            if (isNewBgView) {
                PMViewUtils.paintPicassoInput(mHoloAgent, bgPicassoView, cellItem.viewItemForBackgroundView.getViewItemData());
            }
        }
        if (cellItem.viewItemForMaskView != null) {
            maskPicassoView.setMarginByViewInfo(cellItem.viewItemForMaskView.getViewItemData().viewInfo);
            if (isNewMaskView) {
                PMViewUtils.paintPicassoInput(mHoloAgent, maskPicassoView, cellItem.viewItemForMaskView.getViewItemData());
            }
        }
        if (isNewGrid) {
            updateCommon(cellItem);
            gridView.setPadding(ViewUtils.dip2px(getContext(), cellItem.getLeftCellMargin()), PMUtils.dip2pxCut(getContext(),cellItem.getTopCellMargin()),
                    ViewUtils.dip2px(getContext(), cellItem.getRightCellMargin()), PMUtils.dip2pxCut(getContext(), cellItem.getBottomCellMargin()));
            gridView.setColumnNumbers(cellItem.colCount);
            // Ceiling division: 7 items in 3 columns gives (7 + 2) / 3 = 3 rows.
            final int rowNumbers = (cellItem.viewItemList.size() + cellItem.colCount - 1) / cellItem.colCount;
            gridView.setRowNumbers(rowNumbers);
            gridView.setHorizontalSpace(ViewUtils.dip2px(getContext(), cellItem.xGap));
            gridView.setVerticalSpace(ViewUtils.dip2px(getContext(), cellItem.yGap));
            // Style 0 turns off separators and averaging; style 1 turns averaging on, and any
            // other non-zero style turns it off. Separators are switched on only when the color
            // parses, since parseColor signals failure with Integer.MAX_VALUE.
            if (cellItem.separatorLineStyle != 0) {
                gridView.setAverage(cellItem.separatorLineStyle == 1);
                if (TextUtils.isEmpty(cellItem.separatorLineColor)){
                    cellItem.separatorLineColor = DEFAULT_SEPARATOR_LINE_COLOR ;
                }
                int colorInt = PMUtils.parseColor(cellItem.separatorLineColor);
                if(colorInt != Integer.MAX_VALUE) {
                    gridView.setCutLineColor(colorInt);
                    gridView.setCutLine(true);
                }
            } else {
                gridView.setAverage(false);
                gridView.setCutLine(false);
            }

            // The adapter and the click listener share this list, so a click position indexes the
            // same items the grid drew; both are replaced only when the grid is rebuilt.
            final List<PicassoModuleViewItem> viewItemList = cellItem.viewItemList;
            gridView.setAdapter(new GridAdapter<PicassoModuleViewItem>(viewItemList) {
                @Override
                public View getView(int position) {
                    PicassoModuleViewItem item = getItem(position);
                    // Each cell inflates a fresh wrapper view, not attached to the grid, and
                    // paints it from the item's data.
                    PMWrapperPicassoView wrapperPicassoView = (PMWrapperPicassoView) LayoutInflater.from(PMGridView.this.getContext()).inflate(R.layout.pm_picasso_view_item, gridView, false);
                    PMViewUtils.paintPicassoInput(mHoloAgent, wrapperPicassoView, item.getViewItemData());
                    if (SELECTION_STYLE_DEFAULT == cellItem.selectionStyle){
                        wrapperPicassoView.setBackground(PMGridView.this.getContext().getResources()
                                .getDrawable(R.drawable.pm_table_view_item));
                    }
                    PMViewUtils.setPicassoViewParentClip(wrapperPicassoView, gridView);
                    return wrapperPicassoView;
                }
            });
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    PicassoModuleViewItem item = viewItemList.get(position);
                    PicassoModuleViewItemData viewItemData = item.getViewItemData();
                    JSONObject json = viewItemData.viewInfo;
                    // Missing data or context becomes an empty object. A JSONException while
                    // building the payload is swallowed, and the listener still runs with whatever
                    // fields were added.
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("index",position);
                        extra.put("row",PMGridView.this.row);
                        extra.put("section",PMGridView.this.section);
                        extra.put("data", json.has("data") ? json.opt("data") : new JSONObject());
                        extra.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException e) {
                    }
                    item.getViewItemData().clickItemListener.onItemClick(item,viewItemData, extra);
                }
            });
        }
    }

}
