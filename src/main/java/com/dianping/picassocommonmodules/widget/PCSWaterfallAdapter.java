/*
 * Feeds a PicassoWaterfallView from a WaterfallModel whose items are pulled lazily from the JS
 * side in batches and cached in a SparseArray owned by that view. Position 0 becomes a spacer when
 * offset is positive, and position itemCount is the load-more row. Other positions below itemCount
 * look up their model in the cache and fall back to the "getItems" action, which blocks the caller
 * until the JS thread answers. The reuse id of each item model becomes its view type, and
 * onBindViewHolder then sizes the row and sets its span. The adapter also implements
 * SectionIndexer from indexTitles and sectionItemCounts, counting one header position before each
 * section's items.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import com.dianping.jscore.SimpleSettableFuture;
import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.PicassoValue;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocommonmodules.views.PicassoWaterfallView;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import java.util.ArrayList;

import org.json.JSONObject;

public class PCSWaterfallAdapter extends RecyclerView.Adapter<PCSWaterfallAdapter.BasicViewHolder>
    implements SectionIndexer {
  private static final String TAG = PCSWaterfallAdapter.class.getSimpleName();
  /**
   * Reserved view types that getItemViewType returns instead of a reuse id, for the load-more row,
   * missing models and the offset spacer.
   */
  private static final int TYPE_LOAD_MORE = 0xffff;
  private static final int TYPE_NULL_VIEW = 0xfffe;
  private static final int TYPE_OFFSET = 0xfffd;

  private WaterfallModel listModel;
  private final PicassoVCHost pcsHost;

  // SectionIndex
  private SparseIntArray indexMaps = new SparseIntArray();
  /**
   * indexSections keeps the non-empty titles in order, and indexMaps maps each slot in it to the
   * section number it came from. For example, titles [A, "", C] give sections [A, C] and the map
   * {0→0, 1→2}.
   */
  private ArrayList<String> indexSections = new ArrayList<>();

  public static class BasicViewHolder extends RecyclerView.ViewHolder {
    private BasicViewHolder(FrameLayout itemView) {
      super(itemView);
      listItemView = itemView;
    }

    private FrameLayout listItemView;
  }

  public PCSWaterfallAdapter(PicassoVCHost pcsHost, WaterfallModel listModel) {
    this.pcsHost = pcsHost;
    this.listModel = listModel;
    pushToItemCache(listModel.items, 0);
    dealSectionIndex();
  }

  /**
   * 返回用于显示分区内容的string
   *
   * @return sections
   */
  @Keep
  public
  @Override
  String[] getSections() {
    return indexSections.toArray(new String[indexSections.size()]);
  }

  /**
   * 获取该section第一个item的position
   *
   * @return position
   */
  @Keep
  public
  @Override
  int getPositionForSection(int sectionIndex) {
    // Passing -1 as the in-section index yields the section's header position. With
    // sectionItemCounts [2, 3] and section 1, the result is 0 + (2 + 1) = 3.
    return getSectionItemPosition(new int[]{-1, indexMaps.get(sectionIndex)});
  }

  /**
   * 根据position来获取location所在的section的位置
   *
   * @param position
   * @return section
   */
  @Keep
  public
  @Override
  int getSectionForPosition(int position) {
    // Picks the last title slot whose section number is at or below the position's section, or 0
    // if there is none. With the map {0→0, 1→2}, a position in section 1 gives slot 0.
    int raw = getItemSection(position)[1];
    int ret = 0;
    for (int i = 0; i < indexMaps.size(); ++i) {
      if (indexMaps.valueAt(i) <= raw) {
        ret = indexMaps.keyAt(i);
      }
    }
    return ret;
  }

  /**
   * Rebuilds the section index from scratch. append is valid here because the keys grow by one
   * each time, and null titles leave both structures empty.
   */
  private void dealSectionIndex() {
    indexSections.clear();
    indexMaps.clear();

    if (listModel.indexTitles != null) {
      for (int i = 0; i < listModel.indexTitles.length; ++i) {
        String cur = listModel.indexTitles[i];
        if (!TextUtils.isEmpty(cur)) {
          indexSections.add(cur);
          indexMaps.append(indexSections.size() - 1, i);
        }
      }
    }
  }

  @UiThread
  public void updateModel(WaterfallModel listModel, WaterfallModel oldModel) {
    this.listModel = listModel;
    // The section index and the cache are refreshed before the counts are compared, so rebinds
    // triggered by the notifications read the new data.
    dealSectionIndex();
    pushToItemCache(listModel.items, 0);

    // The counts include the spacer and load-more rows. For example, an old model with 10 items
    // and a loadingView gives 11, a new one with 15 items gives 16, so positions 0..10 are marked
    // changed and 5 rows are inserted at 11.
    int oldCount = getItemCount(oldModel);
    int newCount = getItemCount(listModel);
    // 对adapter做插入、删除、更新等操作
    if (newCount == oldCount) {
      notifyItemRangeChanged(0, newCount);
    } else if (newCount > oldCount) {
      notifyItemRangeChanged(0, oldCount);
      notifyItemRangeInserted(oldCount, newCount - oldCount);
    } else {
      notifyItemRangeChanged(0, newCount);
      notifyItemRangeRemoved(newCount, oldCount - newCount);
    }
  }

  @Keep
  @Override
  public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    FrameLayout itemView = new PicassoGroupView(parent.getContext());
    itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(new ViewGroup.MarginLayoutParams(0, 0)));
    return new BasicViewHolder(itemView);
  }

  @Keep
  @Override
  public int getItemViewType(int position) {
    int viewType = 0;// 0表示普通的viewType
    // The offset is checked first, so position 0 is the spacer even when itemCount is 0.
    if (listModel.offset > 0 && position == 0) {
      viewType = TYPE_OFFSET;
    } else if (position == listModel.itemCount) {
      viewType = TYPE_LOAD_MORE;
    } else if (position < listModel.itemCount) {
      // This may run a blocking JS fetch during layout when the item is not yet cached. A null or
      // isNull model maps to TYPE_NULL_VIEW, and any other model that is not a WaterfallItemModel
      // keeps type 0.
      PicassoModel waterfallItemModel = getItemModel(position);
      if (waterfallItemModel != null && waterfallItemModel instanceof WaterfallItemModel) {
        return ((WaterfallItemModel) waterfallItemModel).reuseId;
      } else if (waterfallItemModel == null || waterfallItemModel.isNull()) {
        return TYPE_NULL_VIEW;
      }
    }
    return viewType;
  }

  /**
   * Returns null when the view registered under viewId is absent or is not a PicassoWaterfallView.
   */
  private PicassoWaterfallView.OnLoadMoreListener getOnLoadMoreListener() {
    View v = pcsHost.getView(listModel.viewId);
    if (v != null && v instanceof PicassoWaterfallView) {
      return ((PicassoWaterfallView) v).getOnLoadMoreListener();
    } else {
      return null;
    }
  }

  /**
   * Compares by reference with items[0], so only that exact instance, the one the cache holds at
   * key 0 after an update, counts as the head view.
   */
  public boolean isHeadView(PicassoModel model){
    if(listModel.items != null && listModel.items.length > 0 && listModel.items[0] == model){
      return true;
    }
    return false;
  }

  @Keep
  @Override
  public void onBindViewHolder(BasicViewHolder holder, int position) {
    // The type is recomputed here, and its model lookup normally hits the cache filled while the
    // type was first computed.
    int type = getItemViewType(position);
    if (type == TYPE_OFFSET) {
      View view = holder.listItemView;
      RecyclerView.LayoutParams params = null;
      if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
        params = (RecyclerView.LayoutParams) view.getLayoutParams();
      } else {
        params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
      }
      params.width = RecyclerView.LayoutParams.MATCH_PARENT;
      // The offset is in dp and is converted to pixels, so the spacer fills the width at that
      // height.
      params.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext, listModel.offset);
      view.setLayoutParams(params);
    } else {
      PicassoModel model = null;
      if (type == TYPE_LOAD_MORE) {
        model = listModel.loadingView;
        // The load-more row spans all columns of the staggered grid.
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
        }
      } else if (type == TYPE_NULL_VIEW) {
        // Clears old content and spans all columns. renderItem then just logs, because the model
        // stays null.
        holder.listItemView.removeAllViews();
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
        }
      } else if (position < listModel.itemCount) {
        model = getItemModel(position);
        if (holder.listItemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
          //head_view占满整行，其余item不占满
          if(isHeadView(model)){
            ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(true);
          }else{
            ((StaggeredGridLayoutManager.LayoutParams) holder.listItemView.getLayoutParams()).setFullSpan(false);
          }
        }
      }
      // Runs for every type except the spacer. For null rows it only logs.
      renderItem(holder, model, position);
      View view = holder.listItemView;
      // item宽度设为match_parent，高度为model高度加行间距
      if (type != TYPE_LOAD_MORE && type != TYPE_NULL_VIEW && model != null && !model.isNull() && model instanceof GroupModel) {
        // Height is the model height plus rowSpacing, in dp. For example, 100 + 10 becomes
        // dip2px(110). When the height is not positive, the params keep whatever size they already
        // had.
        if(model.height > 0){
          if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            params.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            params.height = PicassoUtils.dip2px(PicassoEnvironment.globalContext,model.height + listModel.rowSpacing);
            view.setLayoutParams(params);
          }
        }
      }

      // 如果是head_view并且高度为0，宽度设为match_parent，高度设置为1px
      if (type != TYPE_LOAD_MORE && type != TYPE_NULL_VIEW && model != null && !model.isNull() && model instanceof GroupModel) {
        if(isHeadView(model) && model.height == 0){
          if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            params.width = StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT;
            params.height = 1;
            view.setLayoutParams(params);
          }
        }
      }
    }
  }

  private void renderItem(BasicViewHolder holder, PicassoModel model, int position) {
    if (model == null || model.isNull() || !(model instanceof GroupModel)) {
      Log.e(TAG, "Render NullView in position:" + holder.getAdapterPosition());
      return;
    }

    if (model.getViewParams().width == 0) {
      model.getViewParams().width = listModel.getViewParams().width;
    }
    model.hostId = listModel.hostId;
    BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(model.type);
    if (viewWrapper != null) {
      viewWrapper.refreshView(holder.listItemView, model, pcsHost.getPicassoView());
    }
    // The view event is recorded after the refresh, and only when the host has a statistics
    // manager.
    if(pcsHost.getPicassoStatisManager() != null){
      pcsHost.getPicassoStatisManager().recordViewEvent(model.hostId,
          holder.listItemView, model.statisticsInfo);
    }
  }

  @Keep
  @Override
  public int getItemCount() {
    if (listModel.loadingView != null) {
      // Adds one row for the load-more view and one for the spacer. For example, 20 items with a
      // loadingView and offset 8 give 22.
      return listModel.offset > 0 ? listModel.itemCount + 1 + 1 : listModel.itemCount + 1;
    } else {
      return listModel.offset > 0 ? listModel.itemCount + 1 : listModel.itemCount;
    }
  }

  /**
   * Applies the same formula to any model, so updateModel can measure the old model too.
   */
  private int getItemCount(WaterfallModel model) {
    if (model.loadingView != null) {
      return model.offset > 0 ? model.itemCount + 1 + 1 : model.itemCount + 1;
    } else {
      return model.offset > 0 ? model.itemCount + 1 : model.itemCount;
    }
  }

  /**
   * 计算在第几个section，在section中的位置
   *
   * @param pos position
   * @return {section中的位置, section}
   */
  public int[] getItemSection(int pos) {
    int[] ret = null;
    if (listModel.sectionItemCounts == null || listModel.sectionItemCounts.length == 0) {
      ret = new int[]{pos, 0};
    } else {
      int index = 0;
      // section对应的位置起点
      int count = listModel.sectionItemCounts[index] + 1;
      // count is the exclusive end of section index, and each section takes its items plus one
      // header. With sectionItemCounts [2, 3], pos 5 passes 3 and stops at 7 with index 1.
      while (pos >= count) {
        count += listModel.sectionItemCounts[++index] + 1;
      }

      // Continuing that example, the result is [3 + 5 − 7, 1] = [1, 1]. Position 3 gives [-1, 1],
      // which is section 1's header.
      ret = new int[]{listModel.sectionItemCounts[index] + pos - count, index};
    }

    return ret;
  }

  /**
   * 获取某section的position起点
   *
   * @param section index, section
   * @return position
   */
  private int getSectionItemPosition(int[] section) {
    int count;
    if (listModel.sectionItemCounts == null || listModel.sectionItemCounts.length == 0) {
      // With no sections the list is flat, so the position is just the index plus one.
      count = section[0] + 1;
    } else {
      count = section[0] + 1;
      for (int i = 0; i < section[1]; ++i) {
        count += listModel.sectionItemCounts[i] + 1;
      }
    }

    return count;
  }

  private PicassoModel getItemModel(int position, int batchCount, boolean needReload) {
    PicassoModel picassoModel = getCachedItem().get(position);
    // A cached model is returned directly unless needReload forces a fetch.
    if (!needReload && picassoModel != null) {
      return picassoModel;
    }

    // 补齐头部item，保证每次从头部按序取到真正需要的数据
    int start = position;
    int length = batchCount;
    int indicator = 0;
    // When the next position is already cached, as when scrolling backwards, the batch is anchored
    // to end at position. For example, position 25 with batchCount 10 and key 26 cached gives
    // start 16 and indicator 9. Otherwise the batch starts at position and indicator stays 0.
    if (getCachedItem().get(start + 1) != null) {
      start = Math.max(0, position - length + 1);
      indicator = position - start + 1 - 1;
    }

    int[] section = getItemSection(start);
    PicassoModel[] batchModels = getSectionItemModel(section[0], section[1], batchCount);
    // If the batch is shorter than indicator, or the fetch gave nothing, null is returned, which
    // getItemViewType maps to TYPE_NULL_VIEW.
    if (batchModels != null && batchModels.length > indicator) {
      picassoModel = batchModels[indicator];
    }

    // The whole batch is cached from start, so later positions in it hit the cache.
    pushToItemCache(batchModels, start);

    return picassoModel;
  }

  private PicassoModel getItemModel(int pos) {
    return getItemModel(pos, listModel.batchCount, false);
  }

  private PicassoModel[] getSectionItemModel(int start, int section, int length) {
    JSONObject args = new JSONBuilder().put("start", start).put("length", length).put("section", section).toJSONObject();
    GetPModelRunnable getPModelRunnable = new GetPModelRunnable("getItems", args);
    PicassoModel[] ret = null;
    // Off the JS thread, the request is posted and the caller blocks on get(1000). A timeout or
    // other exception is printed and leaves null. On the JS thread it runs directly, because
    // posting there and then blocking would wait on the very thread that must run the task.
    if (SingletonJSEngine.instance(pcsHost.getContext()).isInJSThread() == false) {
      SimpleSettableFuture<PicassoModel[]> simpleSettableFuture = new SimpleSettableFuture<PicassoModel[]>();
      getPModelRunnable.simpleSettableFuture = simpleSettableFuture;
      pcsHost.postOnJSThread(getPModelRunnable);
      try {
        ret = simpleSettableFuture.get(1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      getPModelRunnable.simpleSettableFuture = null;
      ret = getPModelRunnable.syncRun();
    }
    return ret;
  }

  private void pushToItemCache(PicassoModel[] picassoModels, int start) {
    if (picassoModels == null || picassoModels.length == 0) {
      return;
    }

    for (int i = 0; i < picassoModels.length; ++i) {
      getCachedItem().put(i + start, picassoModels[i]);
    }
  }

  @NonNull
  private SparseArray<PicassoModel> getCachedItem() {
    View v = pcsHost.getView(listModel.viewId);
    if (v != null && v instanceof PicassoWaterfallView) {
      return ((PicassoWaterfallView) v).getCachedItems();
    } else {
      return new SparseArray<>();
    }
  }

  private class GetPModelRunnable implements Runnable {
    String function;
    JSONObject args;
    SimpleSettableFuture<PicassoModel[]> simpleSettableFuture;

    GetPModelRunnable(String function, JSONObject args) {
      this.function = function;
      this.args = args;
    }

    @Override
    public void run() {
      PicassoModel[] ret = null;
      try {
        ret = syncRun();
      } finally {
        // Setting the future in finally releases the waiting thread even if syncRun throws.
        // Clearing the field afterwards means a later run does not set it again.
        if (simpleSettableFuture != null) {
          simpleSettableFuture.set(ret);
          simpleSettableFuture = null;
        }
      }
    }

    PicassoModel[] syncRun() {
      PicassoModel[] ret = null;
      try {
        // Calls the view's JS action synchronously and decodes the returned array into models,
        // then sizes each one.
        Value value = pcsHost.syncEvaluateActionCallback(listModel.viewId, function, args);
        ret = new PicassoValue(value).array(PicassoModel.PICASSO_DECODER);
        for (PicassoModel picassoModel : ret) {
          pcsHost.getSizeToFit(picassoModel);
        }

        // If sizing asked for a relayout, the size cache is flushed and the whole fetch is
        // repeated recursively for as long as needReLayout stays true.
        if (pcsHost.needReLayout()) {
          pcsHost.flushSizeToFitCache();
          ret = syncRun();
        }
      } catch (ArchiveException e) {
        e.printStackTrace();
      } finally {
        // A failed decode ends with an empty array, so syncRun never returns null.
        if (ret == null) {
          ret = new PicassoModel[0];
        }
      }

      return ret;
    }
  }

  public void notifyUpdateView() {
    // Covers itemCount positions from 0, so the load-more row at itemCount is not included.
    notifyItemRangeChanged(0, listModel.itemCount);
  }
}
