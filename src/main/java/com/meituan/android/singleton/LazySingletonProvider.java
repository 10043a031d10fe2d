package com.meituan.android.singleton;

/**
 * Makes its instance on the first get() and returns the same one after that.
 */
public abstract class LazySingletonProvider<T> {
    private volatile T instance;

    protected abstract T createInstance();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    result = createInstance();
                    instance = result;
                }
            }
        }
        return result;
    }
}
