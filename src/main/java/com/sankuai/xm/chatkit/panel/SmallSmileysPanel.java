/*
 * Shows one set of small smileys as swipeable pages of grids, with a page indicator, in a
 * ViewPager inflated from a layout. Callers set a style and a listener and bind an EditText, then
 * call showSmileys. That call takes the set from the parser and splits its codes into pages sized
 * by rows, columns and an optional delete cell. Each page gets its own grid adapter: tapping a
 * smiley inserts the parser's spanned text at the EditText selection, tapping the delete cell
 * sends a delete key press, and both then notify the listener. The style is read again when pages
 * are built, so set it before showSmileys.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmallSmileysPanel extends RelativeLayout {
    /**
     * These defaults apply only when no style supplies a positive value.
     */
    private final int DEFAULT_COUNT_PER_LINE = 7;
    private final int DEFAULT_LINE_PER_PAGE = 3;
    private PageIndicator mPageIndicator;
    private ViewPager mViewPager;
    /**
     * May stay null, in which case every getter below falls back to its default.
     */
    private SmileysStyle mStyle;
    private Smileys mSmileys;
    private EditText mEditText;
    private OnSmileySelectListener mOnSmileySelectListener;
    /**
     * Kept so that a tapped code is turned into spanned text by the same parser that supplied the
     * set.
     */
    private SmileyParser mSmileyParser;

    public SmallSmileysPanel(Context context) {
        super(context);
        init();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 表情面板样式结构体
     */
    public static class SmileysStyle {
        /**
         * Values of zero or less in linesPerPage and countPerLine make the panel use its defaults.
         */
        public int linesPerPage;
        public int countPerLine;
        /**
         * When true, each page reserves one cell for a delete button, so the page holds one smiley
         * fewer.
         */
        public boolean delEnable = true;
    }

    public interface OnSmileySelectListener {
        void onSelectedSmallSmiley(CharSequence spanned);

        void onClickedDel();
    }

    /**
     * 设置样式
     *
     * @param style 样式
     */
    public void setSmileysStyle(SmileysStyle style) {
        mStyle = style;
    }

    /**
     * Call setSmileysStyle before this. The page size is fixed here, while the grids read the
     * style again later when pages are created.
     */
    public void showSmileys(SmileyParser parser) {
        mSmileyParser = parser;
        mSmileys = parser.getSmileys();
        refresh();
    }

    public void setOnSmileySelectListener(OnSmileySelectListener listener) {
        mOnSmileySelectListener = listener;
    }

    /**
     * Without a bound field, taps only reach the listener.
     */
    public void bindEditText(EditText editText) {
        mEditText = editText;
    }


    /**
     * Called from every constructor, so the pager and indicator exist before showSmileys runs.
     */
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.xmui_smileys_layout, this, true);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Splits the codes into pages of getCountPerPage items. With the defaults of seven columns,
     * three rows and delete enabled, a page holds 20, so 45 codes give pages 0–19, 20–39 and
     * 40–44. The sublists are views over the code array, and each page adapter copies them.
     */
    private void refresh() {
        List<String> codes = Arrays.asList(mSmileys.source.getCodes());
        List<List<String>> codeGroup = new ArrayList<>();
        int totleSmileyCount = codes.size();
        int pageSmileyCount = getCountPerPage();
        // 至少生成一页，即使没有表情
        int i = 0;
        int offset = 0;
        do {
            // Clamps the last page so subList never runs past the end.
            int copyRange = Math.min(offset + pageSmileyCount, totleSmileyCount);
            codeGroup.add(codes.subList(offset, copyRange));
            i++;
            offset = i * pageSmileyCount;
        } while (offset < totleSmileyCount);

        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_smileys_page_margin));
        mViewPager.setAdapter(new SmileyPagerAdapter(codeGroup));
        mPageIndicator.setViewPager(mViewPager);
    }

    /**
     * 获得每行默认表情数
     *
     * @return int 实际个数
     */
    private int getCountPerLine() {
        if (mStyle != null && mStyle.countPerLine > 0) {
            return mStyle.countPerLine;
        }
        // Fallback column count: 8 when the display is wider than 720 pixels, otherwise 7.
        boolean isWideScreen = getResources().getDisplayMetrics().widthPixels > 720;
        return isWideScreen ? DEFAULT_COUNT_PER_LINE + 1 : DEFAULT_COUNT_PER_LINE;
    }

    /**
     * 获得每页的行数
     *
     * @return 默认3，返回实际值
     */
    private int getLinesPerPage() {
        if (mStyle != null && mStyle.linesPerPage > 0) {
            return mStyle.linesPerPage;
        }
        return DEFAULT_LINE_PER_PAGE;
    }

    /**
     * 是否显示删除按钮
     *
     * @return true:显示 false:不显示
     */
    private boolean isDelEnable() {
        // With no style, the delete button is shown.
        return mStyle != null ? mStyle.delEnable : true;
    }

    /**
     * 获得每页表情的实际数量
     *
     * @return int 实际表情数量
     */
    private int getCountPerPage() {
        // Rows times columns, minus one cell for the delete button. For example, 3 × 8 − 1 = 23 on
        // a wide screen with the defaults.
        int countPerPage = getLinesPerPage() * getCountPerLine();
        // 如果有‘删除’项，则应减掉该项所占位置
        if (isDelEnable()) {
            countPerPage--;
        }
        return countPerPage;
    }

    /**
     * ViewPager根据原始数据创建View时适配器
     */
    private class SmileyPagerAdapter extends PagerAdapter {

        /**
         * Holds one list of codes per page, as built by refresh; its size is the page count.
         */
        private List<List<String>> mCodeGroup;

        private SmileyPagerAdapter(List<List<String>> codeGroup) {
            mCodeGroup = codeGroup;
        }

        @Override
        public int getCount() {
            return mCodeGroup.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int page) {
            // A fresh grid and adapter are built whenever the pager creates a page. The grid's
            // column count matches the one used to size pages, so on a full page the delete cell
            // lands at the end of the last row.
            final SmileysAdapter smileysAdapter = new SmileysAdapter(mCodeGroup.get(page), isDelEnable());
            GridView gridView = (GridView) View.inflate(container.getContext(), R.layout.xmui_smiley_grid, null);

            gridView.setNumColumns(getCountPerLine());
            gridView.setAdapter(smileysAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped code decides between the delete cell and a smiley.
                    String code = smileysAdapter.getItem(position);

                    if (SmileysAdapter.DEL_CODE.equals(code)) {
                        // 点击删除按钮
                        if (mEditText != null) {
                            // Only a key-down event is sent, which the field handles like one
                            // backspace press.
                            mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        if (mOnSmileySelectListener != null) {
                            mOnSmileySelectListener.onClickedDel();
                        }
                    } else {
                        // 点击正常表情
                        CharSequence spanned = mSmileyParser.addSmileySpans(code);
                        if (mEditText != null) {
                            // 在当前光标位置插入文字
                            int start = mEditText.getSelectionStart();
                            int end = mEditText.getSelectionEnd();
                            // start and end are ordered because a selection made backwards has its
                            // start after its end. An empty selection inserts at the cursor.
                            mEditText.getText().replace(Math.min(start, end), Math.max(start, end),
                                    spanned, 0, spanned.length());
                        }
                        if (mOnSmileySelectListener != null) {
                            mOnSmileySelectListener.onSelectedSmallSmiley(spanned);
                        }
                    }
                }
            });
            // Added to the container here and removed again in destroyItem. The returned view is
            // the key that isViewFromObject compares.
            container.addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

    /**
     * gridView适配器
     */
    private class SmileysAdapter extends BaseAdapter {
        /**
         * Marker appended as the last item for the delete cell; getView and the click handler
         * compare codes against it.
         */
        static final String DEL_CODE = "";
        private List<String> mCodeList = new ArrayList<>();
        /**
         * Chosen once per adapter from the first code, so every cell on a page uses the same
         * layout.
         */
        private boolean mHasText;

        /**
         * 构造方法
         *
         * @param codes     除删除按钮外剩余有效的表情代码集合
         * @param delEnable true：增加删除按钮 false：不增加删除按钮
         */
        public SmileysAdapter(List<String> codes, boolean delEnable) {
            // Copies the page's codes so the delete marker can be appended without touching the
            // sublist built by refresh.
            mCodeList.addAll(codes);
            if (delEnable) {
                mCodeList.add(DEL_CODE); // 添加最后一项的删除按钮
            }

            mHasText = hasText();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled cells reuse the holder stored in the view's tag, so the layout is chosen
            // only on first inflation.
            if (convertView == null) {
                holder = new Holder();
                if (mHasText) {
                    convertView = View.inflate(parent.getContext(), R.layout.xmui_small_smiley_text, null);
                    holder.nameView = (TextView) convertView.findViewById(R.id.smiley_name);
                } else {
                    convertView = View.inflate(parent.getContext(), R.layout.xmui_small_smiley, null);
                }
                holder.iconView = (ImageView) convertView.findViewById(R.id.smiley_icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            String code = getItem(position);
            if (DEL_CODE.equals(code)) {
                holder.iconView.setImageResource(R.drawable.xmui_ic_del_btn_normal);
                // nameView is null in the icon-only layout, hence these checks.
                if (holder.nameView != null) {
                    holder.nameView.setVisibility(GONE);
                }
            } else {
                holder.iconView.setImageDrawable(mSmileys.source.getDrawable(code));
                if (holder.nameView != null) {
                    holder.nameView.setVisibility(VISIBLE);
                }
            }

            if (holder.nameView != null) {
                // Also runs for the delete cell, whose name view was hidden just above.
                holder.nameView.setText(mSmileys.source.getName(code));
            }
            return convertView;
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

        /**
         * 判断是否有文字
         *
         * @return true:有文字、无文字
         */
        private boolean hasText() {
            // An empty page has no text; otherwise the result depends only on whether the first
            // code has a non-empty name.
            if (!CollectionUtils.isEmpty(mCodeList)) {
                String name = mSmileys.source.getName(mCodeList.get(0));
                return !TextUtils.isEmpty(name);
            }
            return false;
        }

        private class Holder {
            ImageView iconView;
            TextView nameView;
        }
    }
}
