/*
 * Adapts the pages of a ScrollPageViewModel to a RecyclerView and draws each page into a
 * PicassoGroupView through the view wrapper registered for that page's model type. The page models
 * are also written into the item cache owned by the LazyViewPager found under the model's viewId,
 * and getItemViewType reads that cache before the model array. With circular scrolling on and more
 * than one page, the list reports Integer.MAX_VALUE positions, and each position is folded onto a
 * page by modulo. updateModel swaps in a new model, refreshes the cache and then sends change
 * notifications.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.ListItemModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocontroller.vc.PicassoVCHost;

public class PCSSrollPageViewAdapter extends RecyclerView.Adapter<PCSSrollPageViewAdapter.BasicViewHolder> {
  private final static String TAG = PCSSrollPageViewAdapter.class.getSimpleName();
  private PicassoVCHost pcsHost;
  private ScrollPageViewModel viewModel;
  /**
   * Read on every getItemCount and updateModel call, and it only matters when there is more than
   * one page.
   */
  private boolean circularScrollEnable = false;

  public static class BasicViewHolder extends RecyclerView.ViewHolder {
    private BasicViewHolder(FrameLayout itemView) {
      super(itemView);
      listItemView = itemView;
    }

    public FrameLayout listItemView;
  }

  public PCSSrollPageViewAdapter(PicassoVCHost pcsHost, ScrollPageViewModel viewModel) {
    this.pcsHost = pcsHost;
    this.viewModel = viewModel;
    // Seeds the pager's cache by page index. If no LazyViewPager is registered under viewId yet,
    // getCachedItem hands back a fresh array, so these writes are dropped.
    pushToItemCache(viewModel.pageViews, 0);
  }

  @Override
  public void onBindViewHolder(BasicViewHolder holder, int position) {
    // Maps a circular position back to a page, so with 3 pages position 7 binds page 1.
    int realPosition = position % viewModel.pageViews.length;
    PicassoModel model = viewModel.pageViews[realPosition];
    renderItem(holder, model, realPosition);
  }

  @Override
  public int getItemCount() {
    // A single page is never made circular, so it reports 1 even when circular scrolling is
    // enabled.
    return circularScrollEnable && viewModel.pageViews.length > 1 ? Integer.MAX_VALUE
        : viewModel.pageViews.length;
  }

  /**
   * Gives the real page count, for example 3, while getItemCount may report Integer.MAX_VALUE.
   */
  public int getRealItemCount() {
    return viewModel.pageViews.length;
  }

  @Override
  public int getItemViewType(int position) {
    int realPosition = position % viewModel.pageViews.length;
    // The reuse id of a ListItemModel becomes the view type, so holders are only recycled between
    // pages that share a reuse id. Pages that are not ListItemModel in either the cache or the
    // array all share type 0.
    PicassoModel listItemModel = getCachedItem().get(realPosition);
    if (listItemModel != null && listItemModel instanceof ListItemModel) {
      return ((ListItemModel) listItemModel).reuseId;
    }
    if (viewModel.pageViews[realPosition] != null
        && viewModel.pageViews[realPosition] instanceof ListItemModel) {
      return ((ListItemModel) viewModel.pageViews[realPosition]).reuseId;
    }
    return 0;
  }

  @Override
  public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    FrameLayout itemView = new PicassoGroupView(parent.getContext());
    itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
    itemView.setForegroundGravity(Gravity.CENTER);
    return new BasicViewHolder(itemView);
  }

  private void renderItem(BasicViewHolder holder, PicassoModel model, int position) {
    // A null or non-group page only logs and returns, so the holder keeps whatever it drew before.
    if (model == null || model.isNull() || !(model instanceof GroupModel)) {
      Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
      return;
    }
    // A width of 0 inherits the pager's width. This writes into the shared model, so later binds
    // of the same page see the inherited width.
    if (model.getViewParams().width == 0) {
      model.getViewParams().width = viewModel.getViewParams().width;
    }
    model.hostId = viewModel.hostId;
    BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(model.type);
    if (viewWrapper != null) {
      // If no wrapper is registered for the model type, nothing is drawn into the holder.
      viewWrapper.refreshView(holder.listItemView, model, pcsHost.getPicassoView());
    }
  }

  public void setCircularScrollEnable(boolean circularScrollEnable) {
    this.circularScrollEnable = circularScrollEnable;
  }

  @UiThread
  public void updateModel(ScrollPageViewModel viewModel, ScrollPageViewModel oldModel) {
    this.viewModel = viewModel;
    pushToItemCache(viewModel.pageViews, 0);

    // Only real page counts are compared. The unchanged prefix is marked changed and the tail is
    // inserted or removed. For example, going from 3 to 5 pages changes 0..2 and inserts 2 at
    // position 3. With circular scrolling over more than one page, every position folds onto a
    // page, so the whole list is changed instead.
    int oldCount = oldModel.pageViews.length;
    int newCount = viewModel.pageViews.length;
    // 对adapter做插入、删除、更新等操作
    if (circularScrollEnable && (oldCount > 1 || newCount > 1)) {
      notifyDataSetChanged();
    } else if (newCount == oldCount) {
      notifyItemRangeChanged(0, newCount);
    } else if (newCount > oldCount) {
      notifyItemRangeChanged(0, oldCount);
      notifyItemRangeInserted(oldCount, newCount - oldCount);
    } else {
      notifyItemRangeChanged(0, newCount);
      notifyItemRangeRemoved(newCount, oldCount - newCount);
    }
  }

  /**
   * Stores each model at key start + i. A null or empty array leaves the cache untouched.
   */
  private void pushToItemCache(PicassoModel[] picassoModels, int start) {
    if (picassoModels == null || picassoModels.length == 0) {
      return;
    }

    for (int i = 0; i < picassoModels.length; ++i) {
      getCachedItem().put(start + i, picassoModels[i]);
    }
  }

  @NonNull
  private SparseArray<PicassoModel> getCachedItem() {
    // Resolves the cache on every call through the view registered under viewId. If that view is
    // absent or not a LazyViewPager, an empty throwaway array is returned, so reads miss and
    // writes are lost.
    View v = pcsHost.getView(viewModel.viewId);
    if (v != null && v instanceof LazyViewPager) {
      return ((LazyViewPager) v).getCachedItems();
    } else {
      return new SparseArray<>();
    }
  }
}
