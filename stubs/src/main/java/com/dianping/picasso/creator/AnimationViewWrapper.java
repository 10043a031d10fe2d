// Stand-in for the Picasso view renderer's animation wrapper: a plain View at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class AnimationViewWrapper extends BaseViewWrapper<android.view.View, PicassoModel> {

    @Override
    public android.view.View createView(Context context) {
        return new android.view.View(context);
    }

    @Override
    public void updateView(android.view.View view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
