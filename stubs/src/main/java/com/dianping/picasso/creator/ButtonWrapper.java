// Stand-in for the Picasso view renderer's button wrapper: a plain Button at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class ButtonWrapper extends BaseViewWrapper<android.widget.Button, PicassoModel> {

    @Override
    public android.widget.Button createView(Context context) {
        return new android.widget.Button(context);
    }

    @Override
    public void updateView(android.widget.Button view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
