// Stand-in for the Picasso view renderer's image wrapper: a plain ImageView at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class ImageViewWrapper extends BaseViewWrapper<android.widget.ImageView, PicassoModel> {

    @Override
    public android.widget.ImageView createView(Context context) {
        return new android.widget.ImageView(context);
    }

    @Override
    public void updateView(android.widget.ImageView view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
