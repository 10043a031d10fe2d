/*
 * Extends the group model with a reuseId decoded from the archive, plus a factory the decoder uses
 * to build instances and arrays of this type.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;

public class WaterfallItemModel extends GroupModel {
    /**
     * Supplies empty instances and arrays so archive decoding can fill them member by member.
     */
    public static final DecodingFactory<WaterfallItemModel> DeCODER = new DecodingFactory<WaterfallItemModel>() {
        @Override
        public WaterfallItemModel[] createArray(int size) {
            return new WaterfallItemModel[size];
        }

        @Override
        public WaterfallItemModel createInstance() {
            return new WaterfallItemModel();
        }
    };

    /**
     * Holds the String.hashCode of the archived reuse string, so equal strings always give equal
     * ids.
     */
    public int reuseId;

    @Override
    @Keep
    protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
        switch (memberId) {
            case 0x62AF: // reuseId
                reuseId = arc.readString().hashCode();
                break;
            default:
                // Any member id not handled here goes to GroupModel, so the shared group
                // properties still decode.
                super.readExtraProperty(memberId, arc);
        }
    }
}
