/*
 * Defines the model type decoded for a canvas component, with a decoder factory that creates
 * single instances and arrays.
 */
package com.dianping.picasso.gcanvas.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;

public class PCSGcanvasModel extends PicassoModel {
	/**
	 * PCSGcanvasWrapper.getDecodingFactory returns this decoder.
	 */
	public static final DecodingFactory<PCSGcanvasModel> PICASSO_DECODER = new DecodingFactory<PCSGcanvasModel>() {
        @Override
        public PCSGcanvasModel createInstance() {
            return new PCSGcanvasModel();
        }

        @Override
        public PCSGcanvasModel[] createArray(int size) {
            return new PCSGcanvasModel[size];
        }
    };

    /**
     * Adds no keys of its own; every extra property is handled by PicassoModel.
     */
    @Override
    protected void readExtraProperty(int key, Unarchived unarchived) throws ArchiveException {
        super.readExtraProperty(key, unarchived);
    }
}
