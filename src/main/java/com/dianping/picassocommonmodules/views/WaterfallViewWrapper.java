/*
 * Binds a WaterfallModel, decoded with WaterfallModel.PICASSO_DECODER, to a PicassoWaterfallView.
 * createView builds the view. updateView registers the view with its PicassoVCHost, reuses or
 * creates the PCSWaterfallAdapter, then applies layout, refresh state and scroll targets from the
 * model. bindAction maps named script actions (pull-down, load-more, scroll start and end) to view
 * listeners that report back through callAction. unbindActions detaches the load-more and scroll
 * listeners and turns refresh off. getSubModels exposes the loading view, the refresh view and the
 * items as child models.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.PCSWaterfallAdapter;
import com.dianping.picassocommonmodules.widget.WaterfallModel;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WaterfallViewWrapper extends BaseViewWrapper<PicassoWaterfallView, WaterfallModel> {
    public static final String REFRESH_ITEM = "updateItemView";

    @Override
    @Keep
    public PicassoWaterfallView createView(Context context) {
        return new PicassoWaterfallView(context);
    }

    @Override
    @Keep
    public void updateView(final PicassoWaterfallView view, PicassoView picassoView, WaterfallModel viewModel, WaterfallModel oldModel) {
        // The host is looked up by the model's hostId and must be a PicassoVCHost, because addView
        // and the adapter constructor need that type; otherwise the update is logged and abandoned
        // with the view left as it was.
        PCSHost host = PCSHostManager.getHost(viewModel.hostId);
        if (host == null || !(host instanceof PicassoVCHost)) {
            Log.e("WaterfallViewWrapper", "Cannot find host");
            return;
        }
        // Cached item models from the previous render are dropped on every update.
        view.getCachedItems().clear();
        ((PicassoVCHost)host).addView(view, viewModel.viewId);
        // An existing adapter is carried over to the new model, and updateModel receives both
        // models so it can compare them; the view keeps the same adapter instance. Only a first
        // render creates an adapter and attaches it.
        if (oldModel != null && oldModel.adapter != null) {
            viewModel.adapter = oldModel.adapter;
            viewModel.adapter.updateModel(viewModel, oldModel);
            view.setNeedNotify(true);
        } else {
            viewModel.adapter = new PCSWaterfallAdapter((PicassoVCHost)host, viewModel);
            view.setAdapter(viewModel.adapter);
        }

        // Both models are passed, so the view can compare the old layout settings with the new
        // ones.
        view.setLayoutManagerAndDecoration(viewModel, oldModel);

        // The pull-down and load-more flags are set true by the bindAction listeners when they
        // fire; every update resets them to false.
        view.addScrollTopListener();
        view.setPullDown(false);
        view.setLoadMore(false);
        view.setNeedNotify(false);
        view.setSectionIndicator(viewModel.adapter);
        if (!TextUtils.isEmpty(viewModel.indexColor)) {
           view.setIndicatorColor(viewModel.indexColor);
        }
        // A negative initIndex means no jump; otherwise the view moves there without animation.
        if (viewModel.initIndex >= 0) {
            view.moveToPosition(viewModel.initIndex, false);
        }
        // A refreshStatus of "loading" starts a refresh unless one is already running. Any other
        // value stops a running refresh unless a stop is already under way, so repeated updates
        // neither restart nor double-stop it.
        if ("loading".equals(viewModel.refreshStatus)) {
            if (!view.isRefreshing()) {
                view.startRefresh();
            }
        } else if (view.isRefreshing() && !view.isStoppingRefresh()) {
            view.stopRefresh();
        }
        // The same jump as initIndex, but animated when animationToIndexPath is set.
        if (viewModel.initItem >= 0) {
            view.moveToPosition(viewModel.initItem, viewModel.animationToIndexPath);
        }
        // Offsets are in dp and are converted to px with the host's compat mode. X defaults to 0
        // when only Y is given, and nothing scrolls when toOffsetY is null, even if toOffsetX is
        // set.
        if (viewModel.toOffsetY != null) {
            if (viewModel.animationToOffset) {
                view.smoothScrollTo(PicassoUtils.dip2px(view.getContext(), viewModel.toOffsetX != null ? viewModel.toOffsetX.intValue() : 0, picassoView.getVCHost().getCompatMode()), PicassoUtils.dip2px(view.getContext(), viewModel.toOffsetY.intValue(), picassoView.getVCHost().getCompatMode()));
            } else {
                view.scrollTo(PicassoUtils.dip2px(view.getContext(), viewModel.toOffsetX != null ? viewModel.toOffsetX.intValue() : 0, picassoView.getVCHost().getCompatMode()), PicassoUtils.dip2px(view.getContext(), viewModel.toOffsetY.intValue(), picassoView.getVCHost().getCompatMode()));
            }
        }
    }

    @Override
    @Keep
    protected void unbindActions(final PicassoWaterfallView view, final WaterfallModel oldModel) {
        view.setOnLoadMoreListener(null);
        view.setRefreshEnable(false);
        view.getInnerView().clearOnScrollListeners();
        view.addOffsetListener();
    }

    @Override
    @Keep
    public DecodingFactory<WaterfallModel> getDecodingFactory() {
        return WaterfallModel.PICASSO_DECODER;
    }

    @Override
    @Keep
    protected boolean bindAction(final PicassoWaterfallView view, final WaterfallModel picassoModel, final String action) {
        // Each recognised action returns true. Any other action first installs the offset listener
        // and then defers to the base class for the result.
        boolean result;
        if ("onPullDown".equals(action)) {
            view.setOnRefreshListener(new PCSSwipeLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull-down flag is raised before the script is called and stays up until
                    // the next updateView resets it.
                    view.setPullDown(true);
                    callAction(picassoModel, action, null);
                }

                @Override
                public void onPullingDown(float dy, int pullOutDistance, float viewHeight) {
                }
            });
            // The model's refreshView, when present, becomes the pull-to-refresh header.
            if (picassoModel.refreshView != null) {
                view.setHeaderViewModel(picassoModel.refreshView);
            }
            result = true;
        } else if ("onLoadMore".equals(action)) {
            view.setOnLoadMoreListener(new PicassoWaterfallView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    view.setLoadMore(true);
                    callAction(picassoModel, action, null);
                }
            });
            result = true;
        } else if ("getItems".equals(action)) {
            // getItems is accepted without attaching any listener.
            result = true;
        } else if ("onScrollStart".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Only a user drag (the DRAGGING state) fires onScrollStart; scrolls that
                    // enter SETTLING, such as smoothScrollTo, do not.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        callAction(picassoModel, action, null);
                    }
                }
            });
            result = true;
        } else if ("onScrollEnd".equals(action)) {
            view.getInnerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The view's accumulated offsets are reported in dp, for example 300 px on
                        // a density-2 screen becomes 150.
                        callAction(picassoModel, action, new JSONBuilder().put("x", ViewUtils.px2dip(view.getContext(), view.getAllOffsetX()))
                                .put("y", ViewUtils.px2dip(view.getContext(), view.getAllOffsetY())).toJSONObject());
                    }
                }
            });
            result = true;
        } else {
            view.addOffsetListener();
            result = super.bindAction(view, picassoModel, action);
        }

        return result;
    }

    @Override
    @Keep
    public PicassoModel[] getSubModels(WaterfallModel model) {
        // The order is fixed: the loading view at index 0, the refresh view at index 1, then the
        // items. Both views are added even when null.
        List<PicassoModel> subs = new ArrayList<>();
        subs.add(model.loadingView);
        subs.add(model.refreshView);
        Collections.addAll(subs, model.items);
        return subs.toArray(new PicassoModel[subs.size()]);
    }
}
