package com.dianping.model;

/**
 * Class loader handed to Parcel.readParcelable so that it finds one model class, whatever loader
 * the caller runs under. Other names go to that class's own loader.
 */
public class SingleClassLoader extends ClassLoader {

    private final Class<?> clazz;

    public SingleClassLoader(Class<?> clazz) {
        super(clazz.getClassLoader());
        this.clazz = clazz;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (clazz.getName().equals(name)) {
            return clazz;
        }
        return super.loadClass(name, resolve);
    }
}
