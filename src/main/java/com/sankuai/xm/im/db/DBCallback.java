package com.sankuai.xm.im.db;

import com.sankuai.xm.im.Callback;

/**
 * Adapter that drops the error code and reason and forwards every coded failure to the no-argument
 * onFailure().
 */
public abstract class DBCallback<T> implements Callback<T> {

    @Override
    public void onFailure(int code, String reason) {
        onFailure();
    }

    public abstract void onFailure();

}
