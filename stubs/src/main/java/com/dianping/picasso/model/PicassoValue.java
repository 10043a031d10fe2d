// Stand-in for the Picasso view renderer's value reader: decodes models from a script value.
package com.dianping.picasso.model;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;

public class PicassoValue {

    private final Value value;

    public PicassoValue(Value value) {
        this.value = value;
    }

    public <T> T[] array(DecodingFactory<T> factory) throws ArchiveException {
        if (value == null || value.isNull()) {
            return factory.createArray(0);
        }
        return new Reader(value).readArray(factory);
    }

    public <T> T object(DecodingFactory<T> factory) throws ArchiveException {
        if (value == null || value.isNull()) {
            return factory.createInstance();
        }
        return new Reader(value).readObject(factory);
    }

    /** The archived value, read so that child view models decode as the kind their type names. */
    static class Reader extends Unarchived {

        Reader(Value value) {
            super(value.getUnarchived().rawData());
        }

        /** An array of view models: each is read for its type, then read again by that type's wrapper. */
        PicassoModel[] readModels() throws ArchiveException {
            byte tag = byteBuffer.get();
            if (tag == 'N') {
                return new PicassoModel[0];
            }
            if (tag != 'A') {
                throw new ArchiveException("unable to read array (object): " + this);
            }
            PicassoModel[] models = new PicassoModel[byteBuffer.getInt()];
            for (int i = 0; i < models.length; i++) {
                int start = byteBuffer.position();
                models[i] = readObject(PicassoModel.PICASSO_DECODER);
                BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(models[i].type);
                if (wrapper != null) {
                    byteBuffer.position(start);
                    models[i] = (PicassoModel) readObject(wrapper.getDecodingFactory());
                }
            }
            return models;
        }
    }
}
