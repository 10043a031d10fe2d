// Stand-in for the Picasso view renderer's scroll wrapper: a plain ScrollView at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class ScrollViewWrapper extends BaseViewWrapper<android.widget.ScrollView, PicassoModel> {

    @Override
    public android.widget.ScrollView createView(Context context) {
        return new android.widget.ScrollView(context);
    }

    @Override
    public void updateView(android.widget.ScrollView view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
