// Stand-in for the Picasso view renderer's list item model: a group that lists reuse by its reuse id.
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;

public class ListItemModel extends GroupModel {

    private static final int REUSE_ID = id("reuseId");

    public int reuseId;

    @Override
    protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
        if (memberId == REUSE_ID) {
            reuseId = arc.readString().hashCode();
        } else {
            super.readExtraProperty(memberId, arc);
        }
    }
}
