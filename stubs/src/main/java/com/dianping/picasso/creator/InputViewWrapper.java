// Stand-in for the Picasso view renderer's input wrapper: a plain EditText at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class InputViewWrapper extends BaseViewWrapper<android.widget.EditText, PicassoModel> {

    @Override
    public android.widget.EditText createView(Context context) {
        return new android.widget.EditText(context);
    }

    @Override
    public void updateView(android.widget.EditText view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
