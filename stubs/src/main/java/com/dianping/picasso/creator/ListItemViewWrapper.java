// Stand-in for the Picasso view renderer's list item wrapper: a plain FrameLayout at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class ListItemViewWrapper extends BaseViewWrapper<com.dianping.picasso.view.PicassoGroupView, PicassoModel> {

    @Override
    public com.dianping.picasso.view.PicassoGroupView createView(Context context) {
        return new com.dianping.picasso.view.PicassoGroupView(context);
    }

    @Override
    public void updateView(com.dianping.picasso.view.PicassoGroupView view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
