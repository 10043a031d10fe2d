/*
 * Shows a horizontally paged image banner that loops endlessly and can advance on its own. setData
 * copies the items into a padded list (last item, all items, first item) with one prebuilt image
 * view per entry, and MyAdapter serves those views to MyViewPager. The page-change listener maps
 * the two padding pages back onto their real counterparts, jumping without animation once
 * scrolling stops, and keeps the dot row in step. A Handler message loop started by startWheel
 * moves one page forward every delayTime milliseconds. It holds back when the user has just moved
 * the pager.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.dianping.widget.view.GAHelper;

import java.util.ArrayList;
import java.util.List;

public class AdBanner extends FrameLayout {

    private MyAdapter mAdapter;
    private LinearLayout dotContainer;
    private MyViewPager viewPager;
    /**
     * Pager index of the real page on screen; index 1 is the first real item because index 0 is
     * padding.
     */
    private int currentPosition = 1;
    /**
     * Message code for the auto-advance loop.
     */
    private static int WHEEL = 1;
    /**
     * Default auto-advance interval in milliseconds.
     */
    private static int DELAY_TIME_DEFAULT = 5000;
    private int delayTime = DELAY_TIME_DEFAULT;
    private int bannerSize;
    private int defaultResId = 0;
    private String elementId = "clickbanner";
    private List<AdItem> data = new ArrayList<AdItem>();
    private List<NetworkImageView> networkImageViews = new ArrayList<NetworkImageView>();
    private List<ImageView> dots = new ArrayList<ImageView>();
    private Context context;

    public AdBanner(Context context) {
        this(context, null);
    }

    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        viewPager = new MyViewPager(context);
        viewPager.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        viewPager.setAdapter(new MyAdapter());

        dotContainer = new LinearLayout(context);
        setDotGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        addView(viewPager);
        addView(dotContainer);
        initViewPager();

    }

    /**
     * Replaces all content, and a delayTime of zero or less keeps the previous interval. Zero
     * items leave an empty pager, and one item shows a single page without padding or dots. More
     * items get the padded list and start on index 1, the first real item.
     */
    public void setData(List<AdItem> data, int delayTime, int defaultResId) {
        this.data.clear();
        networkImageViews.clear();
        dots.clear();

        bannerSize = data.size();
        this.defaultResId = defaultResId;
        if (delayTime > 0) {
            this.delayTime = delayTime;
        }
        if (bannerSize == 0) {
            mAdapter.notifyDataSetChanged();
        } else if (bannerSize == 1) {
            initDataForOne(data);
            mAdapter.notifyDataSetChanged();
        } else {
            initData(data);
            mAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(1);
        }
    }

    public void setData(List<AdItem> data, int delayTime) {
        setData(data, delayTime, 0);
    }

    public void setData(List<AdItem> data) {
        setData(data, -1, 0);
    }

    public void setDotGravity(int gravity) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity);
        dotContainer.setLayoutParams(lp);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only with more than one item; each handled message posts the next, so the loop
            // continues until stopWheel removes it.
            if (msg.what == WHEEL && bannerSize > 1) {
                long now = System.currentTimeMillis();
                // skip the automatic advance if the pager settled too recently
                if (now - releaseTime > delayTime - 500) {
                    // With delayTime 5000, an advance happens only if the last settle or advance
                    // is more than 4500 ms old, so a swipe 3000 ms ago skips this tick.
                    viewPager.setCurrentItem(currentPosition + 1);
                }
                // Stamped even when the advance was skipped, so the next check measures from this
                // tick.
                releaseTime = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(WHEEL, delayTime);
            }
        }
    };
    /**
     * Time of the last pager settle or auto-advance, read by the handler's hold-back check.
     */
    private long releaseTime;

    private void initData(List<AdItem> data) {
        // For items [A,B,C] this builds [C,A,B,C,A]; the copies at both ends let a swipe past
        // either end land on a page that looks like the wrap-around target.
        this.data.add(data.get(bannerSize - 1));
        this.data.addAll(data);
        this.data.add(data.get(0));

        for (int i = 0; i < bannerSize + 2; i++) {
            NetworkImageView niv = new NetworkImageView(context);
            niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (defaultResId != 0) {
                niv.placeholderError = defaultResId;
            }
            niv.setImage(this.data.get(i).getImageURL());
            networkImageViews.add(niv);
        }
        // Click handlers go only on the real pages 1..bannerSize; the padding copies at 0 and
        // bannerSize+1 get none.
        for (int i = 1; i < bannerSize + 1; i++) {
            final String jumpURL = this.data.get(i).getJumpURL();
            if (!TextUtils.isEmpty(jumpURL)) {
                networkImageViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GAHelper.instance().statisticsEvent(AdBanner.this.getContext(), elementId, "tap");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpURL));
                        context.startActivity(intent);
                    }
                });
            }
        }

        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.VISIBLE);
        // One dot per real item, with the first marked selected to match the starting page 1.
        for (int i = 0; i < bannerSize; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.adbanner_dot, null);
            dots.add((ImageView) view.findViewById(R.id.dot));
            if (i == 0) {
                view.findViewById(R.id.dot).setBackgroundResource(R.drawable.dpgj_icon_point_selected);
            }
            dotContainer.addView(view);
        }
    }

    /**
     * The single item is used without padding, and the dot row is hidden.
     */
    private void initDataForOne(List<AdItem> data) {
        this.data.addAll(data);
        NetworkImageView niv = new NetworkImageView(context);
        niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (defaultResId != 0) {
            niv.placeholderError = defaultResId;
        }
        niv.setImage(this.data.get(0).getImageURL());
        networkImageViews.add(niv);
        final String jumpURL = this.data.get(0).getJumpURL();
        if (!TextUtils.isEmpty(jumpURL)) {
            networkImageViews.get(0).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAHelper.instance().statisticsEvent(AdBanner.this.getContext(), elementId, "tap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpURL));
                    context.startActivity(intent);
                }
            });
        }
        dotContainer.removeAllViews();
        dotContainer.setVisibility(View.GONE);
    }

    private void initViewPager() {
        viewPager.setOffscreenPageLimit(3);
        mAdapter = new MyAdapter();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                int size = networkImageViews.size();
                // Landing on padding maps to the real page it copies: for [C,A,B,C,A] (size 5),
                // index 0 maps to 3 and index 4 maps to 1.
                if (position == 0) {
                    currentPosition = size - 2;
                } else if (position == size - 1) {
                    currentPosition = 1;
                }

                //reset all dots
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setBackgroundResource(R.drawable.dpgj_icon_point_normal);
                }

                // Dot index is the real item index, one less than the pager index; pager index 3
                // lights dot 2.
                int current = currentPosition - 1;
                if (dots != null && current < dots.size() && current >= 0) {
                    dots.get(current).setBackgroundResource(R.drawable.dpgj_icon_point_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE: // Finished dragging or
                        // animation; jump from the wrap-around copies to the real page
                        viewPager.setCurrentItem(currentPosition, false);
                        // This settle time is what the auto-advance hold-back compares against.
                        releaseTime = System.currentTimeMillis();
                        break;

                    default:
                        break;
                }
            }
        });
        // Starts on the first real item rather than the leading padding copy.
        viewPager.setCurrentItem(1);
    }

    /**
     * Start auto-scrolling the banner.
     */
    public void startWheel() {
        if (bannerSize > 1 && handler != null) {
            // Clearing pending messages first keeps repeated calls from running two loops at once.
            stopWheel();
            handler.sendEmptyMessageDelayed(WHEEL, delayTime);
        }
    }

    /**
     * Stop the wheel
     */
    public void stopWheel() {
        // Removing the message ends the loop, because the next tick is posted only from
        // handleMessage.
        handler.removeMessages(WHEEL);
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public class MyViewPager extends ViewPager {
        private GestureDetector mGestureDetector;

        public MyViewPager(Context context) {
            this(context, null);
        }

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
            mGestureDetector = new GestureDetector(context, new MyGestureListener());
            setFadingEdgeLength(0);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent mEvent) {
            // The listener returns true for scrolls that move more horizontally than vertically.
            // The parent is then told not to intercept, so an enclosing vertical scroller does not
            // take over a sideways swipe.
            if (mGestureDetector.onTouchEvent(mEvent)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return super.dispatchTouchEvent(mEvent);
        }

        class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return Math.abs(distanceY) < Math.abs(distanceX);
            }
        }
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position has one prebuilt view, so the view itself is the page key that
            // isViewFromObject checks.
            NetworkImageView iv = networkImageViews.get(position);
            ((ViewPager) container).addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Views dropped by setData are no longer in the list, so they report POSITION_NONE and
            // the pager removes them after notifyDataSetChanged.
            int index = networkImageViews.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }

    }
}
