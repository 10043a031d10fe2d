/*
 * Shared base for the bottom emotion and function panels: it stores the listener and target
 * EditText that subclasses use, forces exact sizing, and maintains a row of page-indicator dots.
 * Subclasses supply initView and initListener, which are called again each time the size changes,
 * not just once. setCurPage reuses, hides or creates dot views so exactly as many are visible as
 * there are pages.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.callback.IEFSelectedListener;

public abstract class EFLayout extends LinearLayout {

    static final String TAG = EFLayout.class.getName();

    // EmotionLayout中每页含有表情的列和行数
    public static final int EMOJI_COLUMNS = 7;
    public static final int EMOJI_ROWS = 3;

    /**
     * One fewer than the 21 cells of a 7 by 3 grid, so a page holds 20 emoji.
     */
    public static final int EMOJI_PER_PAGE = EMOJI_COLUMNS * EMOJI_ROWS - 1;

    // StickerLayout中每页含有表情的列和行数
    public static final int STICKER_COLUMNS = 4;
    public static final int STICKER_ROWS = 2;

    public static final int STICKER_PER_PAGE = STICKER_COLUMNS * STICKER_ROWS;
    // FunctionLayout中每页含有功能项的列和行数
    public static final int FUNCTION_COLUMNS = 4;
    public static final int FUNCTION_ROWS = 2;

    public static final int FUNCTION_PER_PAGE = FUNCTION_COLUMNS * FUNCTION_ROWS;

    /**
     * EMOJI和StickerLayout的宽高
     */
    protected int mMeasuredWidth;
    /**
     * Filled in onMeasure, so subclasses can read them from initView, which runs in onSizeChanged
     * after measuring.
     */
    protected int mMeasuredHeight;

    //emojiLayout和StickerLayout每一页的index
    protected LinearLayout mLlPageNumber;
    // 表情选中的监听器，由外部传入
    protected IEFSelectedListener mEFSelectedListener;
    // 表情被添加的输入框
    protected EditText mMessageEditText;

    protected Context mContext;

    public EFLayout(Context context) {
        this(context, null);
    }

    public EFLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EFLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 设置表情选中的监听器，由外部传入
     */
    public void setIEFSelectedListener(IEFSelectedListener efSelectedListener){
        // A null listener is logged and ignored, keeping any listener already set.
        if (efSelectedListener != null) {
            mEFSelectedListener = efSelectedListener;
        } else {
            Log.i(TAG,"IEmotionSelectedListener is null");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, so subclass views and listeners are rebuilt each time the
        // panel is resized.
        initView();
        initListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions must come with an EXACTLY spec; any other mode throws
        // IllegalArgumentException during measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMeasuredWidth = measureWidth(widthMeasureSpec);
        mMeasuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    /**
     * 测量宽度
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            throw new IllegalArgumentException("You should set EXACTLY size for layout");
        }
        return result;
    }

    /**
     * 测量高度
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            throw new IllegalArgumentException("You should set EXACTLY size for layout");
        }
        return result;
    }

    /**
     * 绑定表情到对应输入框
     */
    public void attachEditText(EditText et) {
        mMessageEditText = et;
    }

    /**
     * 初始化表情布局中的控件
     */
    protected abstract void initView();

    /**
     * 初始化表情布局控件的监听
     */
    protected abstract void initListener();

    /**
     * 设置当前屏
     */
    protected void setCurPage(int page, int total) {
        int hasCount = 0;
        ImageView ivCur = null;
        if (mLlPageNumber == null) {
            Log.e(TAG, "mLlPageNumber is null");
            return;
        }
        // The indicator row is hidden for zero or one page.
        mLlPageNumber.setVisibility(total > 1 ? VISIBLE : GONE);
        hasCount = mLlPageNumber.getChildCount();
        // Loops over the larger of existing dots and pages; e.g. with 5 dots and 3 pages, dots 3
        // and 4 are hidden and 0 to 2 reused, while with 2 dots and 5 pages, dots 0 and 1 are
        // reused and three new ones are added.
        for (int i = 0, forMax = Math.max(hasCount, total); i < forMax; i++) {
            if (total <= hasCount) {
                if (i >= total) {
                    mLlPageNumber.getChildAt(i).setVisibility(GONE);
                    continue;
                }
                ivCur = (ImageView) mLlPageNumber.getChildAt(i);
            } else {
                if (i < hasCount) {
                    ivCur = (ImageView) mLlPageNumber.getChildAt(i);
                } else {
                    ivCur = new ImageView(mContext);
                    ivCur.setBackgroundResource(R.drawable.bell_selector_view_pager_indicator);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BellEmotionKit.dip2px(8), BellEmotionKit.dip2px(8));
                    ivCur.setLayoutParams(params);
                    // The margins are set on the params object already attached, so they still
                    // apply.
                    params.leftMargin = BellEmotionKit.dip2px(3);
                    params.rightMargin = BellEmotionKit.dip2px(3);
                    mLlPageNumber.addView(ivCur);
                }
            }
            // Each shown dot gets its index as id and is selected only when it matches page.
            ivCur.setId(i);
            ivCur.setSelected(i == page);
            ivCur.setVisibility(VISIBLE);
        }
    }
}
