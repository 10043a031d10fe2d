// Stand-in for the Picasso module grid adapter: the item views of a grid from their data.
package com.dianping.picassomodule.widget.grid;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GridAdapter<T> {

    private final List<T> data;

    public GridAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(int position);
}
