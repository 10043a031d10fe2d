// Stand-in for the Picasso view renderer's group wrapper: a frame holding the views of the child models.
package com.dianping.picasso.creator;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.PicassoGroupView;

public class GroupViewWrapper extends BaseViewWrapper<PicassoGroupView, GroupModel> {

    @Override
    public PicassoGroupView createView(Context context) {
        return new PicassoGroupView(context);
    }

    @Override
    public void updateView(PicassoGroupView view, PicassoView picassoView, GroupModel model, GroupModel lastModel) {
        PicassoUtils.reUseViewTree(model, view, picassoView);
    }

    @Override
    public DecodingFactory<GroupModel> getDecodingFactory() {
        return GroupModel.PICASSO_DECODER;
    }

    @Override
    public PicassoModel[] getSubModels(GroupModel model) {
        return model.subviews;
    }
}
