/*
 * Splits a list of function entries into pages of eight for a ViewPager. Each page is a
 * four-column GridView, centred in a RelativeLayout and backed by a FunctionAdapter that starts at
 * position * 8. Every grid shares one click listener. On a click it writes a click event, hides
 * the clicked cell's "new" tag and passes the item and the host Activity to the item's own
 * listener. The Context used by that listener is captured when a page is instantiated.
 */
package com.dianping.parrot.kit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionViewPageAdapter extends PagerAdapter {

    Context context;
    int mPageCount = 0;
    List<IFunction> functionItems;

    private int mEmotionLayoutWidth;
    private int mEmotionLayoutHeight;

    public FunctionViewPageAdapter(int emotionLayoutWidth, int emotionLayoutHeight, List<IFunction> functionItems) {
        this.functionItems = functionItems;
        this.mEmotionLayoutWidth = emotionLayoutWidth;
        this.mEmotionLayoutHeight = emotionLayoutHeight;

        // Example: 9 items give ceil(1.125) = 2 pages and 0 items give 0. The list is read once,
        // so later changes to its size do not change the page count.
        mPageCount = (int) Math.ceil(functionItems.size() / 8f);

    }

    @Override
    public int getCount() {
        // Always reports at least one page, so an empty list still shows one empty grid.
        return mPageCount == 0 ? 1 : mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Overwritten on each instantiation; the click listener reads it for the statistics call.
        context = container.getContext();

        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);
        GridView gridView = new GridView(context);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        gridView.setLayoutParams(params);
        gridView.setGravity(Gravity.CENTER);
        gridView.setTag(position);
        gridView.setOnItemClickListener(functionListener);
        // Page 1 starts at item 8 and page 2 at item 16; the adapter caps each page at eight
        // items.
        gridView.setAdapter(new FunctionAdapter(context, functionItems, mEmotionLayoutWidth, mEmotionLayoutHeight, position * 8));
        gridView.setNumColumns(4);
        rl.addView(gridView);
        container.addView(rl);
        return rl;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the RelativeLayout that instantiateItem added and returned.
        container.removeView((View) object);
    }

    /**
     * One shared instance serves every page's grid.
     */
    private AdapterView.OnItemClickListener functionListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the grid's adapter maps the in-page position to the item of its page
            IFunction functionItem = (IFunction) parent.getItemAtPosition(position);
            // Items that are null or have no listener are ignored entirely, and no event is
            // written.
            if (functionItem != null && functionItem.getListener() != null) {
                try {
                Map<String, Object> val_lab = new HashMap<>();
                val_lab.put("biz_id", functionItem.getType());
                String page_info_key = AppUtil.generatePageInfoKey(context);
                Statistics.getChannel("cbg").writeModelClick(
                page_info_key,
                "b_nicl6hd4",
                val_lab,
                "c_klntexcw"
                );
                    // Hides the tag only on the view for now; the next bind of that cell sets it
                    // again from isShowNew.
                    ImageView imageView = (ImageView) view.findViewById(R.id.function_tag);
                    if(imageView != null) imageView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

                // The grid's Context must be an Activity or the cast throws. The Activity is
                // passed weakly, so the receiver's get() can return null once the Activity is
                // collected.
                functionItem.getListener().onFunctionSelected(functionItem,new WeakReference<Activity>((Activity)parent.getContext()));
            }

        }
    };
}
