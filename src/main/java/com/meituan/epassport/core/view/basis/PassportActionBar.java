/*
 * A Toolbar that inflates a layout of three text views (left button, title and right button) into
 * itself and styles them from XML attributes. The setters return the bar so calls can be chained.
 * The right-side setters act only when the bar_right_visible attribute was true, so under the
 * one-argument constructor, which passes null attributes, they do nothing.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.meituan.epassport.R;

/**
 * 带文字的通用ActionBar：左边按钮、中间标题、右边文字按钮（可选）<br/>
 * <br/>
 * 可自设控件：<br/>
 * setBackground<br/>
 * setTextColor<br/>
 * setClickListener：左边肯定有，右边可有可无<br/>
 */
public class PassportActionBar extends Toolbar{

    /**
     * Set only from attributes in initParam, default false; it gates every right-side setter.
     */
    protected boolean rightVisible;

    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;



    public PassportActionBar(Context context) {
        super(context);
        init(context,null);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PassportActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this bar as root attaches the layout to it, so the lookups below search
        // the bar's own children.
        Toolbar toolbar = (Toolbar) inflate(getContext(), R.layout.v2_toolbar,this);
        leftTextView = (TextView) toolbar.findViewById(R.id.toolbar_left);
        titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        rightTextView = (TextView) toolbar.findViewById(R.id.toolbar_right);

        initParam(context,attrs);
    }


    private void initParam(Context context, AttributeSet attrs) {
        // With null attributes nothing is styled: the layout's defaults stay and rightVisible
        // stays false.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.PassportActionBar);
            String titleString = typedArray.getString(R.styleable.PassportActionBar_bar_title_text);
            String rightString = typedArray.getString(R.styleable.PassportActionBar_bar_right_text);
            // Both sizes default to 15; the title's setTextSize(float) already uses sp, the same
            // unit the right view sets explicitly.
            float titleSize = typedArray.getFloat(R.styleable.PassportActionBar_bar_title_size, 15);
            float rightSize = typedArray.getFloat(R.styleable.PassportActionBar_bar_right_size, 15);
            rightVisible = typedArray.getBoolean(R.styleable.PassportActionBar_bar_right_visible, false);

            // All three views get the same color from the resource.
            leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.biz_login_tab_normal));

            titleTextView.setText(titleString);
            titleTextView.setTextSize(titleSize);
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.biz_login_tab_normal));

            rightTextView.setText(rightString);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,rightSize);
            rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.biz_login_tab_normal));

            typedArray.recycle();
        }
    }



    public Toolbar setBarBackground(@ColorRes int color){
        setBackgroundColor(ContextCompat.getColor(getContext(),color));
        return this;
    }

    /**
     * Despite the name this takes a drawable resource and places it to the left of the left view's
     * text.
     */
    public Toolbar setLeftViewColor(@DrawableRes int drawableResource) {
        Drawable rightDrawable = ContextCompat.getDrawable(getContext(),drawableResource);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(rightDrawable,null,null,null);
        return this;
    }

    public Toolbar setLeftViewText(@StringRes int resId){
        leftTextView.setText(resId);
        return this;
    }

    public Toolbar setRightViewColor(@ColorRes int colorId) {
        if (rightVisible) {
            // Resolves the color through Resources.getColor without a theme.
            rightTextView.setTextColor(getContext().getResources().getColor(colorId));
        }
        return this;
    }

    public Toolbar setRightViewText(@StringRes int resId){
        if (rightVisible) {
            rightTextView.setText(resId);
        }
        return this;
    }

    public Toolbar setTitleColor(@ColorRes int colorId){
        // Resource ids 0 and -1 are ignored and the title keeps its current color.
        if (colorId != -1 && colorId != 0){
            titleTextView.setTextColor(getContext().getResources().getColor(colorId));
        }
        return this;
    }

    /**
     * Protected, so only subclasses wire the left action; the null check covers calls before init
     * has run.
     */
    protected Toolbar setLeftClickListener(OnClickListener listener){
        if (leftTextView != null) {
            leftTextView.setOnClickListener(listener);
        }
        return this;
    }

    protected Toolbar setRightClickListener(OnClickListener listener){
        if (rightVisible && rightTextView != null) {
            rightTextView.setOnClickListener(listener);
        }
        return this;
    }

}
