/*
 * Lays out a ViewProvider's items as a grid of rows x columns per page inside a
 * WrapContentViewPager, and reports taps and page changes. setBuilder applies padding and gallery
 * settings and then calls relayout, which installs a new adapter. That adapter builds each page on
 * demand through makePage, so the provider and the gaps are read at that moment. With looping on
 * and more than one page, the adapter reports a thousand copies of the pages and folds each
 * position back with a modulo. Auto-play is a Runnable on a main-looper Handler that reposts
 * itself; setAutoPlay and attaching start it, and detaching removes it.
 */
package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pages of items from a ViewProvider, rows x columns items a page, optionally looping and playing
 * by itself. Items are reported when tapped, pages when selected.
 */
public class PagerView extends FrameLayout {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    public interface OnBouncyBackListener {
        void onBouncyBack();
    }

    /** How the pages are made. */
    public static class Builder {
        boolean loop;
        boolean vertical;
        /**
         * Both default to 1, and arrangement clamps them to at least 1, so the items-per-page
         * product that getPageCount divides by is never zero.
         */
        int rows = 1;
        int columns = 1;
        View normalAttachView;
        View triggeredAttachView;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;
        /**
         * When on, setBuilder turns off clipping to padding and uses galleryGap as the page
         * margin, so neighbouring pages can show inside the padding.
         */
        boolean gallery;
        int galleryGap;
        ViewProvider viewProvider;

        public Builder isLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder isVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Builder arrangement(int rows, int columns) {
            this.rows = Math.max(1, rows);
            this.columns = Math.max(1, columns);
            return this;
        }

        public Builder bouncyView(View normalAttachView, View triggeredAttachView) {
            this.normalAttachView = normalAttachView;
            this.triggeredAttachView = triggeredAttachView;
            return this;
        }

        public Builder pagerPadding(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public Builder setGallery(boolean gallery, int galleryGap) {
            this.gallery = gallery;
            this.galleryGap = galleryGap;
            return this;
        }

        public Builder viewProvider(ViewProvider viewProvider) {
            this.viewProvider = viewProvider;
            return this;
        }
    }

    /**
     * The looping adapter reports pages * LOOP_PAGES positions and relayout starts in the middle,
     * which leaves room to swipe both ways.
     */
    private static final int LOOP_PAGES = 1000;

    private final WrapContentViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Builder builder = new Builder();
    private int xGap;
    private int yGap;
    private boolean autoPlay;
    private int autoPlayInterval;
    private OnItemClickListener onItemClickListener;
    private OnPageSelectedListener onPageSelectedListener;
    private OnBouncyBackListener onBouncyBackListener;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && getPageCount() > 1) {
                // Moves one adapter position forward with animation; the modulo over the adapter
                // count wraps from the last position back to 0, so without looping it jumps back
                // to the first page.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % viewPager.getAdapter().getCount(), true);
                // Reposts itself only while auto-play is on and there is more than one page;
                // otherwise the chain stops.
                handler.postDelayed(this, autoPlayInterval);
            }
        }
    };

    public PagerView(Context context) {
        this(context, null);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new WrapContentViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPageSelectedListener != null && getPageCount() > 0) {
                    // Folds the adapter position to a real page: with 3 pages and looping,
                    // position 1501 is reported as 1501 % 3 = 1.
                    onPageSelectedListener.onPageSelected(position % getPageCount());
                }
            }
        });
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
        viewPager.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
        // In gallery mode, turning off clipping lets the neighbouring pages draw in the padding
        // area, and the gap becomes the space between pages.
        viewPager.setClipToPadding(!builder.gallery);
        viewPager.setPageMargin(builder.gallery ? builder.galleryGap : 0);
        relayout();
    }

    /** The number of pages (not of items). */
    public int getPageCount() {
        if (builder.viewProvider == null) {
            return 0;
        }
        int perPage = builder.rows * builder.columns;
        // Ceiling division: 7 items at 2 x 2 per page give (7 + 3) / 4 = 2 pages. No provider, or
        // no items, gives 0.
        return (builder.viewProvider.getCount() + perPage - 1) / perPage;
    }

    /** Makes the pages again from the provider. */
    public void relayout() {
        // A new adapter is installed on each call, so changes to the provider, the builder or the
        // gaps show only after relayout.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int pages = getPageCount();
                return builder.loop && pages > 1 ? pages * LOOP_PAGES : pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = makePage(position % getPageCount());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (builder.loop && getPageCount() > 1) {
            // Starts in the middle: pages * 1000 / 2 is a multiple of pages, so the first page
            // shown is page 0. For example, 3 pages start at position 1500, and 1500 % 3 = 0.
            viewPager.setCurrentItem(getPageCount() * LOOP_PAGES / 2, false);
        }
    }

    private View makePage(int page) {
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        int perPage = builder.rows * builder.columns;
        for (int r = 0; r < builder.rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < builder.columns; c++) {
                // Items fill a page row by row: at 2 rows x 3 columns, page 1, row 1, column 2 is
                // item 6 + 3 + 2 = 11.
                final int index = page * perPage + r * builder.columns + c;
                // The last page can be partial, so the row stops early and any rows after it stay
                // empty.
                if (index >= builder.viewProvider.getCount()) {
                    break;
                }
                View item = builder.viewProvider.getView(index);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, index);
                        }
                    }
                });
                // Zero width with weight 1 splits the row width equally among the items present,
                // so the items of a short final row are wider.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // xGap goes only between columns, and yGap only between rows, so the grid has no
                // outer gap.
                lp.leftMargin = c == 0 ? 0 : xGap;
                row.addView(item, lp);
            }
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = r == 0 ? 0 : yGap;
            rows.addView(row, rowLp);
        }
        return rows;
    }

    /**
     * The gaps are read when pages are built, so they apply to pages made after the next relayout.
     */
    public void setGap(int xGap, int yGap) {
        this.xGap = xGap;
        this.yGap = yGap;
    }

    /** Turns the pages every interval ms while on. */
    public void setAutoPlay(boolean autoPlay, int interval) {
        // An interval of zero or less keeps auto-play off even when true is requested.
        this.autoPlay = autoPlay && interval > 0;
        this.autoPlayInterval = interval;
        // Removes any pending task first, so repeated calls never stack several timers.
        handler.removeCallbacks(autoPlayTask);
        if (this.autoPlay) {
            handler.postDelayed(autoPlayTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-play with the stored settings when the view comes back into a window.
        setAutoPlay(autoPlay, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting task while detached, so pages are not turned off-screen.
        handler.removeCallbacks(autoPlayTask);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.onPageSelectedListener = listener;
    }

    /** Told when the last page is pulled past its end and let go. */
    public void setOnBouncyBackListener(OnBouncyBackListener listener) {
        this.onBouncyBackListener = listener;
    }
}
