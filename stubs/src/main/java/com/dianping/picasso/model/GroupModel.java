// Stand-in for the Picasso view renderer's group model: a view with child views.
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

public class GroupModel extends PicassoModel {

    public static final DecodingFactory<GroupModel> PICASSO_DECODER = new DecodingFactory<GroupModel>() {
        @Override
        public GroupModel[] createArray(int size) {
            return new GroupModel[size];
        }

        @Override
        public GroupModel createInstance() {
            return new GroupModel();
        }
    };

    private static final int SUBVIEWS = id("subviews");

    public PicassoModel[] subviews = new PicassoModel[0];

    @Override
    protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
        if (memberId == SUBVIEWS) {
            subviews = arc instanceof PicassoValue.Reader ? ((PicassoValue.Reader) arc).readModels()
                    : arc.readArray(PicassoModel.PICASSO_DECODER);
        } else {
            super.readExtraProperty(memberId, arc);
        }
    }
}
