// Stand-in for the Picasso view renderer's list wrapper: a plain FrameLayout at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class ListViewWrapper extends BaseViewWrapper<android.widget.FrameLayout, PicassoModel> {

    @Override
    public android.widget.FrameLayout createView(Context context) {
        return new android.widget.FrameLayout(context);
    }

    @Override
    public void updateView(android.widget.FrameLayout view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
