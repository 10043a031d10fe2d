/*
 * Creates and updates the group view for one waterfall item. A PicassoGroupView is made once, and
 * each update reuses its child view tree for the new model, whose subviews are exposed as
 * sub-models for that tree. Click actions bind on the group itself, and unbinding turns off click
 * and long-click so a recycled view stops responding to taps.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;
import com.dianping.picassocommonmodules.widget.WaterfallItemModel;

public class WaterfallItemViewWrapper extends BaseViewWrapper<PicassoGroupView, WaterfallItemModel> {

    @Keep
    @Override
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Keep
    @Override
    public void updateView(PicassoGroupView view, PicassoView picassoView,
                                              WaterfallItemModel viewModel, WaterfallItemModel oldViewModel) {
        // Child views are matched and reused against the new model instead of being rebuilt;
        // oldViewModel is not consulted.
        PicassoUtils.reUseViewTree(viewModel, view, picassoView); //循环利用相关view
    }

    @Keep
    @Override
    public DecodingFactory<WaterfallItemModel> getDecodingFactory() {
        return WaterfallItemModel.DeCODER;
    }

    @Keep
    @Override
    public PicassoModel[] getSubModels(WaterfallItemModel viewModel) {
        return viewModel.subviews;
    }

    @Keep
    @Override
    protected boolean bindAction(PicassoGroupView v, final WaterfallItemModel picassoModel, final String actionName) {
        // Click binding is tried first, and only actions it does not handle fall through to the
        // base wrapper.
        if (bindClickAction(v, picassoModel, actionName)) {
            return true;
        }

        return super.bindAction(v, picassoModel, actionName);
    }

    @Keep
    @Override
    protected void unbindActions(PicassoGroupView v, WaterfallItemModel oldViewModel) {
        // Only the clickable flags are reset; listeners set by bindAction are not cleared here.
        v.setLongClickable(false);
        v.setClickable(false);
    }
}
