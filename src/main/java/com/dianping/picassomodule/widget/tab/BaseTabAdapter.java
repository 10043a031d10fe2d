package com.dianping.picassomodule.widget.tab;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the views of a tab bar's tabs from their data.
 */
public abstract class BaseTabAdapter<T> {

    protected final List<T> data;

    public BaseTabAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int index) {
        return data.get(index);
    }

    public abstract View getView(int index);

    /** Shows tab index as the selected one. */
    public void setSelectedIndex(int index) {
    }
}
