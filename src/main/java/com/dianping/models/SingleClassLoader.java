package com.dianping.models;

/**
 * The same loader as the one of com.dianping.model, for the models of this package.
 */
public class SingleClassLoader extends com.dianping.model.SingleClassLoader {

    public SingleClassLoader(Class<?> clazz) {
        super(clazz);
    }
}
