// Stand-in for the chat kit's input panels: the sticker panel.
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.widget.EFLayout;

import java.io.InputStream;
import java.util.List;

/**
 * The emotion panel: the stickers of EmojiManager, STICKER_PER_PAGE a page, with page dots. A tap
 * reports the sticker to the selected listener.
 */
public class EmotionLayout extends EFLayout {

    private ViewPager mViewPager;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.height > 0 ? params.height : getHeight();
    }

    @Override
    protected void initView() {
        removeAllViews();
        mViewPager = new ViewPager(mContext);
        addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mLlPageNumber = new LinearLayout(mContext);
        mLlPageNumber.setGravity(Gravity.CENTER);
        addView(mLlPageNumber, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final List<String> names = EmojiManager.getStickerNames();
        final int pages = Math.max(1, (int) Math.ceil(names.size() / (float) STICKER_PER_PAGE));
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridLayout grid = new GridLayout(mContext);
                grid.setColumnCount(STICKER_COLUMNS);
                int cellWidth = mMeasuredWidth / STICKER_COLUMNS;
                int cellHeight = Math.max(1, (mMeasuredHeight - mLlPageNumber.getHeight()) / STICKER_ROWS);
                int end = Math.min(names.size(), (position + 1) * STICKER_PER_PAGE);
                for (int i = position * STICKER_PER_PAGE; i < end; i++) {
                    grid.addView(stickerView(names.get(i)), new ViewGroup.LayoutParams(cellWidth, cellHeight));
                }
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setCurPage(0, pages);
    }

    private View stickerView(final String name) {
        ImageView imageView = new ImageView(mContext);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        final String path = EmojiManager.getStickerPath(name);
        try {
            InputStream in = mContext.getAssets().open(path);
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (Exception e) {
            // shown empty
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEFSelectedListener != null) {
                    mEFSelectedListener.onStickerSelected(EmojiManager.CATEGORY_STICKER, name, path);
                }
            }
        });
        return imageView;
    }

    @Override
    protected void initListener() {
        if (mViewPager == null) {
            return;
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurPage(position, mViewPager.getAdapter().getCount());
            }
        });
    }
}
