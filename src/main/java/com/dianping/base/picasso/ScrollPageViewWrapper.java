/*
 * Binds a Picasso ScrollPageViewModel to a LazyViewPager: it creates the pager, pushes model
 * settings into it on each render, and turns page changes into the model's onPageChanged action.
 * The pager's updating flag brackets each re-render, so page changes caused by the update itself
 * are not reported as user actions. The adapter is created on first render and carried forward to
 * later models. The page views are exposed as child models.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.util.Log;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewParams;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.dianping.picassocommonmodules.widget.PCSSrollPageViewAdapter;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;
import com.dianping.picassocontroller.vc.PicassoVCHost;

public class ScrollPageViewWrapper extends BaseViewWrapper<LazyViewPager, ScrollPageViewModel> {

    @Override
    public LazyViewPager createView(Context context) {
        return new LazyViewPager(context);
    }

    @Override
    public void updateView(LazyViewPager view, PicassoView root, final ScrollPageViewModel picassoModel, ScrollPageViewModel lastModel) {

        // Only re-renders, where a previous model exists, are marked as updating; the flag is
        // cleared at the end of this method.
        view.setUpdating(lastModel != null);
        final PCSHost host = PCSHostManager.getHost(picassoModel.hostId);
        // Pages are built through a PicassoVCHost, so a missing host or any other host type aborts
        // the update after logging.
        if (host == null || !(host instanceof PicassoVCHost)) {
            Log.e("ScrollPageViewWrapper",
                    "Cannot find host");
            return;
        }

        // Clears the pager's cached items before the view is registered with the host under the
        // model's viewId.
        view.getCachedItems().clear();
        ((PicassoVCHost) host).addView(view, picassoModel
                .viewId);
        // Reusing the previous adapter and feeding it both models keeps the pager on one adapter;
        // setAdapter runs only on first render.
        if (lastModel != null && lastModel.adapter != null) {
            picassoModel.adapter = lastModel.adapter;
            picassoModel.adapter.updateModel(picassoModel, lastModel);
        } else {
            picassoModel.adapter = new PCSSrollPageViewAdapter(
                    (PicassoVCHost) host, picassoModel);
            view.setAdapter(picassoModel.adapter);
        }
        ScrollPageViewParams pagerParams = (ScrollPageViewParams) picassoModel.getViewParams();

        view.setDirection(picassoModel.direction);
        view.setShowPageControl(picassoModel.showPageControl);
        view.setAutoPlayTimeInteval(picassoModel.autoPlayTimeInteval);
        view.setDotNormalColor(pagerParams.dotColorNormalColor);
        view.setDotPressedColor(pagerParams.dotColorSelectedColor);
        // A custom dot layout is applied only when the model allows frame setting and supplies
        // params.
        if (picassoModel.enableSetPCFrame() && picassoModel.dotLayoutParams != null) {
            view.setDotLayoutParams(picassoModel.dotLayoutParams);
        }
        view.setCircularScrollEnable(picassoModel.circularScrollEnable);
        view.setAutoPlay(picassoModel.autoPlay);
        view.setDisableScroll(picassoModel.disableScroll);
        // The page index and page count are set only on first render, so later updates leave the
        // current page as it is.
        if (lastModel == null) {
            view.setPageIndex(picassoModel.pageIndex, picassoModel.pageViews.length);
        }
        view.setUpdating(false);

    }

    @Override
    public DecodingFactory getDecodingFactory() {
        return ScrollPageViewModel.PICASSO_DECODER;
    }

    @Override
    protected boolean bindAction(final LazyViewPager view, final ScrollPageViewModel picassoModel, final String action) {
        if ("onPageChanged".equals(action)) {
            view.setOnPageChangedListener(new LazyViewPager.OnPageChangedListener() {
                @Override
                public void onChanged(int index) {
                    // Changes made while an update is in progress are ignored; otherwise the
                    // action receives {"pageIndex": index} and the dot indicator follows.
                    if (!view.isUpdating()) {
                        callAction(picassoModel, action,
                                new JSONBuilder().put("pageIndex", index).toJSONObject());
                        view.getNaviDot().setCurrentIndex(index);
                    }
                }
            });
            // True marks the action as handled here; any other action name goes to the base
            // wrapper.
            return true;
        } else {
            return super.bindAction(view, picassoModel, action);
        }

    }

    @Override
    protected void unbindActions(LazyViewPager view, ScrollPageViewModel picassoModel) {
        // Clears the listener set in bindAction before the base class unbinds the rest.
        view.setOnPageChangedListener(null);
        super.unbindActions(view, picassoModel);
    }

    @Override
    public PicassoModel[] getSubModels(ScrollPageViewModel parent) {
        // The page views are the children the framework renders inside the pager.
        return parent.pageViews;
    }

}
