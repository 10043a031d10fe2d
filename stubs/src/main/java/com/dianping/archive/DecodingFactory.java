// The binary archive format of the app's business API: creates the model instances an archive decodes into.
package com.dianping.archive;

/**
 * Each model has one as its DECODER.
 */
public interface DecodingFactory<T> {

    T[] createArray(int size);

    /**
     * @param type the 16-bit hash of the archived object's class name; a factory may return null
     *             for a type it does not know, and the object is then skipped
     */
    T createInstance(int type);
}
