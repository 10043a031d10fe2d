// Stand-in for the Picasso view renderer's list contract: a view that lists the models of a list
// through a RecyclerView.
package com.dianping.picasso.view.list;

import android.support.v7.widget.RecyclerView;

public interface ListComponentView {

    RecyclerView getInnerView();

    RecyclerView.Adapter getAdapter();

    void setAdapter(RecyclerView.Adapter adapter);
}
