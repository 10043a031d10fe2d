package com.dianping.base.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

/**
 * A fragment that is one pull-to-refresh list (listView); pulling it calls onPullToRefresh().
 */
public class BasePtrListFragment extends MerchantFragment implements AdapterView.OnItemClickListener {

    protected PullToRefreshListView listView;

    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        listView = new PullToRefreshListView(inflater.getContext());
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullToRefresh();
            }
        });
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * The list was pulled down.
     */
    protected void onPullToRefresh() {
        listView.onRefreshComplete();
    }

    /**
     * A row of the list was tapped; subclasses that open details override this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
