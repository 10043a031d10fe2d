/*
 * Shows plugin entries as a paged grid of four columns by two rows inside a ViewPager, with a
 * circle page indicator. setPlugins fills mPlugins through CollectionUtils.fill, and refresh
 * slices it into pages of eight and installs a new PluginPagerAdapter. Each page builds a GridView
 * backed by PluginsAdapter. Grid positions are turned back into indexes in the full list before
 * the click or long-click listener is called. The indicator is shown only when there are at least
 * two pages.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Plugin;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PluginsPanel extends RelativeLayout {

    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private List<Plugin> mPlugins;
    private OnPluginClickListener mOnPluginClickListener;
    private OnPluginLongClickListener mOnPluginLongClickListener;

    /**
     * Four columns per row and two rows per page give eight plugins per page, which matches
     * getView giving each cell half the grid height.
     */
    private final int COUNT_PER_LINE = 4;
    private final int COUNT_PER_PAGE = COUNT_PER_LINE * 2;

    private class PluginPagerAdapter extends PagerAdapter {
        private List<List<Plugin>> mItems;

        PluginPagerAdapter(List<List<Plugin>> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int page) {
            PluginsAdapter pluginsAdapter = new PluginsAdapter(getContext(), mItems.get(page));

            View root = LayoutInflater.from(getContext()).inflate(R.layout.xmui_plugin_panel, null);
            GridView gridView = (GridView) root.findViewById(R.id.plugin_gridview);
            gridView.setNumColumns(COUNT_PER_LINE);
            gridView.setAdapter(pluginsAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnPluginClickListener != null) {
                        // A page-local position is turned into a global index, for example page 1,
                        // position 2 gives 1 * 8 + 2 = 10.
                        mOnPluginClickListener.onPluginClicked(page * COUNT_PER_PAGE + position);
                    }
                }
            });

            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnPluginLongClickListener != null) {
                        return mOnPluginLongClickListener.onPluginLongClicked(page * COUNT_PER_PAGE + position);
                    }
                    // Without a listener, the long press is reported as not consumed.
                    return false;
                }
            });

            container.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The GridView is the object the pager tracks, and isViewFromObject matches it by
            // identity and destroyItem removes it by identity.
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface OnPluginClickListener {
        /**
         * 插件点击回调
         * @param position 点击的index
         */
        void onPluginClicked(int position);
    }

    public interface OnPluginLongClickListener {
        /**
         * 插件长按回调
         * @param position 长按的index
         */
        boolean onPluginLongClicked(int position);
    }

    public PluginsPanel(Context context) {
        super(context);
        mPlugins = new ArrayList<>();
        init();
    }

    public PluginsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlugins = new ArrayList<>();
        init();
    }

    public PluginsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPlugins = new ArrayList<>();
        init();
    }

    public void setPlugins(List<Plugin> plugins) {
        // Null or empty input returns early, so the plugins and pages shown before stay in place.
        if (CollectionUtils.isEmpty(plugins)) {
            return;
        }

        // A count strictly between 8 and 16 is padded with blank entries up to 16 so the second
        // page fills its grid. For example, 11 plugins get 5 blanks. The blanks are appended to
        // the list the caller passed in. Counts of 16 or more are not padded, and clicks on blanks
        // report indexes at or past the real plugin count.
        if (plugins.size() > COUNT_PER_PAGE && plugins.size() < COUNT_PER_PAGE * 2) {
            int blanks = COUNT_PER_PAGE * 2 - plugins.size();
            for (int i = 0; i < blanks; ++i) {
                Plugin pluginBlank = new Plugin(null, -1);
                plugins.add(pluginBlank);
            }
        }

        CollectionUtils.fill(mPlugins, plugins);
        refresh();
    }

    public void setOnPluginClickListener(OnPluginClickListener onPluginClickListener) {
        mOnPluginClickListener = onPluginClickListener;
    }

    public void setOnPluginLongClickListener(OnPluginLongClickListener onPluginLongClickListener) {
        mOnPluginLongClickListener = onPluginLongClickListener;
    }

    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.xmui_plugins_layout, this, true);
        // The field is declared as the PageIndicator interface, but refresh casts it back to
        // CirclePageIndicator to change its visibility.
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void refresh() {
        List<List<Plugin>> pluginPages = new ArrayList<>();
        int count = mPlugins.size();
        int offset = 0;
        int pagePlugin = COUNT_PER_PAGE;

        int i = 0;
        // The do-while always adds at least one page, even an empty one, when mPlugins is empty.
        // For 19 plugins the offsets are 0, 8 and 16, which gives pages of 8, 8 and 3. The subList
        // pages are views backed by mPlugins, not copies.
        do {
            int limit = Math.min(offset + pagePlugin, count);
            pluginPages.add(mPlugins.subList(offset, limit));
            i++;
            offset = i * pagePlugin;
        } while (offset < count);

        // A new adapter is set on each refresh, so every page is rebuilt.
        mViewPager.setAdapter(new PluginPagerAdapter(pluginPages));

        // With fewer than two pages the indicator is hidden and is never bound to the pager.
        if (mViewPager.getAdapter().getCount() < 2) {
            ((CirclePageIndicator) mPageIndicator).setVisibility(GONE);
        } else {
            ((CirclePageIndicator) mPageIndicator).setVisibility(VISIBLE);
            mPageIndicator.setViewPager(mViewPager);
        }
    }

    /**
     * Because the class is static it has no access to the outer panel, so the context is passed in
     * explicitly.
     */
    private static final class PluginsAdapter extends BaseAdapter {
        private Context mContext;
        private List<Plugin> mPluginList;

        public PluginsAdapter(Context context, List<Plugin> pluginList) {
            mContext = context;
            mPluginList = pluginList;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return mPluginList == null ? 0 : mPluginList.size();
        }

        @Override
        public Plugin getItem(int position) {
            return mPluginList == null ? null : mPluginList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new item view and holder are created only when no recycled view is given.
            // Otherwise the holder stored in the tag is reused, which avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.xmui_plugin_item, parent, false);
                holder = new ViewHolder();
                holder.mPluginIcon = (ImageView) convertView.findViewById(R.id.plugin_icon);
                holder.mPluginName = (TextView) convertView.findViewById(R.id.plugin_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mPluginIcon.setImageResource(getItem(position).mResId);
            holder.mPluginName.setText(getItem(position).mName);

            // Each cell is half the grid height so that two rows fill the page, for example 400 px
            // gives 200 px cells. Before layout the height is 0, which makes the cells
            // zero-height.
            int size = parent.getHeight() / 2;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
            convertView.setLayoutParams(params);

            return convertView;
        }

        class ViewHolder {
            ImageView mPluginIcon;
            TextView mPluginName;
        }
    }
}
