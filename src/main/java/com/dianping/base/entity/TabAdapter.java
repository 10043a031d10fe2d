/*
 * Pairs a list of TabItem data with one TabItemView per item, building the views on the first
 * notify and afterwards only asking the existing views to refresh.
 */
package com.dianping.base.entity;

import android.content.Context;

import com.dianping.base.widget.TabItemView;
import com.dianping.base.widget.TabView;
import com.dianping.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter {

    private Context context;
    private List<TabItem> tabItems;
    private List<TabItemView> tabItemViews;


    public TabAdapter(Context context) {
        this.context = context;
        tabItemViews = new ArrayList<TabItemView>();
    }

    public TabAdapter(Context context, TabView tabView, List<TabItem> tabItems) {
        this(context);
        setTabItems(tabItems);
    }


    /**
     * Stores the caller's list itself, not a copy, so clear() and addTabItem change that list.
     */
    public void setTabItems(List<TabItem> tabItems) {
        this.tabItems = tabItems;
        notifyDataSetChanged();
    }

    public TabItemView getItemView(int index) {
        return tabItemViews.get(index);
    }

    public TabItem getItem(int index) {
        return tabItems.get(index);
    }

    /**
     * Throws NullPointerException while no list has been set.
     */
    public int getCount() {
        return tabItems.size();
    }

    /**
     * Views are created only while none exist; after that, a changed item count adds no views and
     * only calls updateView on each existing one.
     */
    public void notifyDataSetChanged() {
        if (!CollectionUtils.isEmpty(tabItems)) {
            if (tabItemViews.size() == 0) {
                for (final TabItem tabItem : tabItems) {
                    addTabItemView(tabItem);
                }
            } else {
                for (TabItemView tabItemView : tabItemViews) {
                    tabItemView.updateView();
                }
            }
        }

    }

    /**
     * 添加新的TabItemView
     */
    private void addTabItemView(TabItem tabItem) {
        TabItemView tabItemView = new TabItemView(context);
        tabItemView.setTabData(tabItem);
        tabItemViews.add(tabItemView);

    }

    public void clear() {
        if (null != tabItems) {
            tabItems.clear();
        }
        if (null != tabItemViews) {
            tabItemViews.clear();
        }
    }

    /**
     * tabItems must already be set; the new view is appended here, then every view is refreshed.
     */
    public void addTabItem(TabItem tabItem) {
        tabItems.add(tabItem);
        addTabItemView(tabItem);
        notifyDataSetChanged();
    }
}
