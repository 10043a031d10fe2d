package com.dianping.base.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

/**
 * A page that is one pull-to-refresh list (listView); pulling it calls onPullToRefresh(), and the
 * page calls listView.onRefreshComplete() when the new rows are in.
 */
public class BasePtrListActivity extends MerchantActivity implements AdapterView.OnItemClickListener {

    protected PullToRefreshListView listView;

    private final PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            onPullToRefresh();
        }
    };

    @Override
    protected void onSetContentView() {
        listView = new PullToRefreshListView(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setId(R.id.list);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    /**
     * A page with a layout of its own (onSetContentView) holds its list under the id list.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View list = findViewById(R.id.list);
        if (list instanceof PullToRefreshListView && list != listView) {
            listView = (PullToRefreshListView) list;
            listView.setOnRefreshListener(refreshListener);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * The list was pulled down.
     */
    protected void onPullToRefresh() {
        listView.onRefreshComplete();
    }

    /**
     * A row of the list was tapped; pages that open details override this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
