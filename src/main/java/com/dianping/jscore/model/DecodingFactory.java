package com.dianping.jscore.model;

/**
 * Makes the instances and arrays that Unarchived fills while reading a model.
 */
public interface DecodingFactory<T> {

    T[] createArray(int length);

    T createInstance();
}
