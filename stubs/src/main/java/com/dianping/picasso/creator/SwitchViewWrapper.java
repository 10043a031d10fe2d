// Stand-in for the Picasso view renderer's switch wrapper: a plain Switch at the model's frame.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;

public class SwitchViewWrapper extends BaseViewWrapper<android.widget.Switch, PicassoModel> {

    @Override
    public android.widget.Switch createView(Context context) {
        return new android.widget.Switch(context);
    }

    @Override
    public void updateView(android.widget.Switch view, PicassoView picassoView, PicassoModel model, PicassoModel lastModel) {
    }
}
