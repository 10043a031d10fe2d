/*
 * Edit text that builds itself on a context wrapped in the theme from UIConfigEntrance, may set a
 * default background, and works out a cursor color that it applies once attached to a window. Each
 * time it gains focus it writes a statistics record built from its own fields. Those fields (bid,
 * confirm type, request code and others) are kept in an ICollectionImpl delegate that all
 * ICollection methods forward to.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * Supported XML attributes:
 * <pre>
 * yodaCursorColor              The cursor color
 * </pre>
 */
public class BaseEditText extends AppCompatEditText implements StatisticsModel.ICollection {
    /**
     * Holds the statistics fields; the ICollection getters and setters below only forward to it.
     */
    private StatisticsModel.ICollectionImpl mCollectionImpl = new StatisticsModel.ICollectionImpl();

    // Custom cursor color
    private int mCursorColor = -1;

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditText(Context context, AttributeSet attrs, final int defStyle) {
        // The wrapped theme lets attributes resolve against the configured theme, while initTheme
        // still gets the caller's original context.
        super(new ContextThemeWrapper(context, UIConfigEntrance.get().getTheme()), attrs, defStyle);
        initTheme(context, attrs, defStyle);
    }

    private void initTheme(Context context, AttributeSet attrs, final int defStyle) {
        //判断背景是否需要初始化
        if (Utils.isSwitchOn(context, attrs)) {
            initBackground();
        }
        //设置cursor颜色
        initCursor(context, attrs, defStyle);
    }

    private void initBackground() {
        // The drawable is set only when the new config API is not in use.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            this.setBackgroundResource(R.drawable.yoda_edittext_background);
        }
    }

    private void initCursor(Context context, AttributeSet attrs, final int defStyle) {
        // -1 means no color is configured; since -1 is also opaque white (0xFFFFFFFF) as ARGB, a
        // configured white is treated as unset too.
        mCursorColor = UIConfigEntrance.get().getCursorColor();
        if (mCursorColor == -1) {
            // 未配置光标颜色时，从 yodaCursorColor 属性读取，默认使用主题色
            SafeTypedArray a = SafeTypedArray.newInstance(context, attrs,
                    R.styleable.YodaBase, defStyle,
                    R.style.YodaBase_TextInputView);
            // Fallback order: yodaCursorColor from the XML or style, then the library primary
            // color.
            mCursorColor = a.getColor(R.styleable.YodaBase_yodaCursorColor, Utils.getColor(R.color.yoda_colorPrimary));
            // Recycled right after the single read.
            a.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied on attach, not in the constructor; mCursorColor is always set by then unless the
        // resolved color is itself -1.
        if (mCursorColor != -1) {
            ViewUtil.setEditTextCursorColor(this, mCursorColor);
        }
        // Each attach sets this as the only focus listener, replacing any listener set on the view
        // before.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Each focus gain writes a record built from this view's collected statistics
                // fields.
                StatisticsModel.create(this).writeME();
            }
        });
    }

    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        // Setters return whatever the delegate returns, which is not necessarily this view.
        return mCollectionImpl.setBid(bid);
    }

    @Override
    public String getBid() {
        return mCollectionImpl.getBid();
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        return mCollectionImpl.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return mCollectionImpl.getConfirmType();
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        return mCollectionImpl.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return mCollectionImpl.getRequestCode();
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long duration) {
        return mCollectionImpl.setPageDuration(duration);
    }

    @Override
    public long getPageDuration() {
        return mCollectionImpl.getPageDuration();
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return mCollectionImpl.setAction(action);
    }

    @Override
    public String getAction() {
        return mCollectionImpl.getAction();
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String pageCid) {
        return mCollectionImpl.setPageCid(pageCid);
    }

    @Override
    public String getPageCid() {
        return mCollectionImpl.getPageCid();
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String pageInfoKey) {
        return mCollectionImpl.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return mCollectionImpl.getPageInfoKey();
    }

}
