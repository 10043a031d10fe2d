package com.dianping.titansmodel;

/**
 * Class loader for reading a Parcelable array of one known class: it loads that class through
 * the class's own loader.
 */
public class SingleClassLoader extends ClassLoader {
    private final Class<?> mClass;

    public SingleClassLoader(Class<?> cls) {
        super(cls.getClassLoader());
        mClass = cls;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (mClass.getName().equals(name)) {
            return mClass;
        }
        return super.loadClass(name, resolve);
    }
}
