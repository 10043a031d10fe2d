/*
 * Shows a set of large smileys as pages of a ViewPager with a circle page indicator, up to ten per
 * page laid out five per row in a GridView. showSmileys stores the Smileys and rebuilds the pager.
 * refresh splits the codes from its source into page-sized lists, SmileyPagerAdapter inflates one
 * grid per page, and SmileysAdapter binds each code to the source's drawable and name. Clicks and
 * long clicks on a cell pass that cell's code and the current Smileys to the registered listeners.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigSmileysPanel extends RelativeLayout {

    private final int COUNT_PER_LINE = 5; //每行5屏个表情
    private final int COUNT_PER_PAGE = 10; //两行表情

    /**
     * Typed as PageIndicator but assigned the CirclePageIndicator from the inflated layout;
     * refresh binds it to mViewPager after each new adapter is set.
     */
    private PageIndicator mPageIndicator;

    private ViewPager mViewPager;

    /**
     * Set by showSmileys. refresh and SmileysAdapter read its source, and the click handlers pass
     * it on to the listeners.
     */
    private Smileys mSmileys;

    /**
     * Both listeners may be null; clicks are then ignored and long clicks report the event as not
     * handled.
     */
    private OnSmileyClickListener mOnSmileyClickListener;
    private OnSmileyLongClickListener mOnSmileyLongClickListener;

    public BigSmileysPanel(Context context) {
        super(context);
        init();
    }

    public BigSmileysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BigSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Replaces the shown set and rebuilds every page at once; smileys and its source must be
     * non-null because refresh reads them without a check.
     */
    public void showSmileys(Smileys smileys) {
        mSmileys = smileys;
        refresh();
    }

    public void setOnSmileyClickListener(OnSmileyClickListener onSmileyClickListener) {
        mOnSmileyClickListener = onSmileyClickListener;
    }

    public void setOnSmileyLongClickListener(OnSmileyLongClickListener onSmileyLongClickListener) {
        mOnSmileyLongClickListener = onSmileyLongClickListener;
    }

    public void setSmileyStyle(SmileysStyle style) {
        //TODO 待实现
    }

    /**
     * Runs from each constructor; the inflated layout must contain the ids indicator and pager,
     * whose views are cast to CirclePageIndicator and ViewPager.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.xmui_smileys_layout, this, true);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Splits the codes into consecutive sublists of COUNT_PER_PAGE. For example, 23 codes give
     * pages 0–9, 10–19 and 20–22; the loop stops when i reaches 3 because 30 is not below 23.
     */
    private void refresh() {
        final List<String> codes = Arrays.asList(mSmileys.source.getCodes());
        final List<List<String>> codeGroup = new ArrayList<List<String>>();
        final int totleSmileyCount = codes.size();

        int i = 0;
        // The do-while runs at least once, so an empty code array still yields one empty page
        // rather than none.
        do {
            final int copyRange = Math.min(i * COUNT_PER_PAGE + COUNT_PER_PAGE, totleSmileyCount); //防止越界
            // subList returns views of codes; SmileysAdapter copies each one into its own list.
            codeGroup.add(codes.subList(i * COUNT_PER_PAGE, copyRange));
            i++;
        } while (i * COUNT_PER_PAGE < totleSmileyCount);

        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_smileys_page_margin));
        // A new adapter replaces the old one on every refresh, and the indicator is bound to the
        // pager only after the adapter is set.
        mViewPager.setAdapter(new SmileyPagerAdapter(codeGroup));
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * One page per code group; each page is a freshly inflated GridView with its own
     * SmileysAdapter, added to and removed from the pager container directly.
     */
    private class SmileyPagerAdapter extends PagerAdapter {

        private List<List<String>> mCodeGroup;

        private SmileyPagerAdapter(final List<List<String>> codeGroup) {
            mCodeGroup = codeGroup;
        }

        @Override
        public int getCount() {
            return mCodeGroup.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Grid positions are local to this page, so clicks resolve codes through this page's
            // adapter rather than through the full code list.
            SmileysAdapter smileysAdapter = new SmileysAdapter(mCodeGroup.get(position));

            GridView smileysLayout = (GridView) View.inflate(container.getContext(), R.layout.xmui_smiley_grid, null);
            smileysLayout.setNumColumns(COUNT_PER_LINE);
            smileysLayout.setAdapter(smileysAdapter);

            smileysLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final String code = smileysAdapter.getItem(position);
                    if (mOnSmileyClickListener != null) {
                        mOnSmileyClickListener.onBigSmileyClicked(code, mSmileys);
                    }
                }
            });
            smileysLayout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    final String code = smileysAdapter.getItem(position);
                    // Returns false when no long-click listener is set, leaving the event
                    // unconsumed; otherwise the listener's answer decides.
                    return mOnSmileyLongClickListener != null && mOnSmileyLongClickListener.onBigSmileyLongClicked(code, mSmileys);
                }
            });

            // Full width, with the height wrapping the grid's content.
            container.addView(smileysLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return smileysLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned; a page coming back is inflated anew.
            container.removeView((View)object);
        }
    }

    /**
     * 一屏表情
     */
    private class SmileysAdapter extends BaseAdapter {

        /**
         * Own copy of the page's codes, filled in the constructor, so the adapter does not depend
         * on the sublist view it was given.
         */
        private List<String> mCodeList = new ArrayList<String>();

        public SmileysAdapter(final List<String> codeList) {
            mCodeList.addAll(codeList);
        }

        @Override
        public int getCount() {
            return mCodeList.size();
        }

        @Override
        public String getItem(int position) {
            return mCodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View bigSmileyView = convertView;
            // Inflates a cell only when the grid offers no recycled view; a recycled cell is
            // rebound below like a new one.
            if (convertView == null) {
                bigSmileyView = View.inflate(parent.getContext(), R.layout.xmui_big_smiley, null);
            }
            // Icon and name are looked up by code from the current mSmileys source at bind time.
            final String code = getItem(position);
            ((ImageView) bigSmileyView.findViewById(R.id.smiley_icon)).setImageDrawable(mSmileys.source.getDrawable(code));
            ((TextView) bigSmileyView.findViewById(R.id.smiley_name)).setText(mSmileys.source.getName(code));
            // The code is also stored as the cell's tag.
            bigSmileyView.setTag(getItem(position));

            return bigSmileyView;
        }
    }

    /**
     * Receives the clicked code together with the Smileys set it came from.
     */
    public interface OnSmileyClickListener {
        void onBigSmileyClicked(String code, Smileys smileys);
    }

    /**
     * Return true to consume the long click; false leaves it unhandled by the grid.
     */
    public interface OnSmileyLongClickListener {
        boolean onBigSmileyLongClicked(String code, Smileys smileys);
    }

    public static class SmileysStyle {
    }
}
