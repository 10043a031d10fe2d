// Stand-in for the Picasso view renderer's value reader: decodes models from a script value.
package com.dianping.picasso.model;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;

public class PicassoValue {

    private final Value value;

    public PicassoValue(Value value) {
        this.value = value;
    }

    public <T> T[] array(DecodingFactory<T> factory) throws ArchiveException {
        if (value == null || value.isNull()) {
            return factory.createArray(0);
        }
        return value.getUnarchived().readArray(factory);
    }

    public <T> T object(DecodingFactory<T> factory) throws ArchiveException {
        if (value == null || value.isNull()) {
            return factory.createInstance();
        }
        return value.getUnarchived().readObject(factory);
    }
}
