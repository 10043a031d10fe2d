// Stand-in for the Picasso view renderer's indicator wrapper: a plain ProgressBar at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class IndicatorWrapper extends BaseViewWrapper<android.widget.ProgressBar, PicassoModel> {

    @Override
    public android.widget.ProgressBar createView(Context context) {
        return new android.widget.ProgressBar(context);
    }

    @Override
    public void updateView(android.widget.ProgressBar view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
