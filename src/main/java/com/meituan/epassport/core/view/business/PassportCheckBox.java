/*
 * Draws a check box as an image view whose background swaps between a checked and an unchecked
 * drawable, both taken from the theme in BizThemeManager when the view is built. setChecked
 * records the state and calls one of two painters, and toggle flips the state through setChecked.
 * The setters store a resource id and load its drawable at once, so the painters only use the
 * cached drawables. When both drawables are plain colours, the checked state also lays a tick
 * image over the background, which the unchecked state clears.
 */
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;

public class PassportCheckBox extends AppCompatImageView implements Checkable {
    private Drawable mUnCheckedBackgroundDrawable;
    private Drawable mCheckedBackgroundDrawable;
    
  
    /**
     * 0 means no drawable; the setters then keep a null drawable.
     */
    @DrawableRes private int mCheckedBackgroundRes = 0;
    
    @DrawableRes private int mUnCheckedBackgroundRes = 0;
    
    private boolean mChecked;

    public PassportCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBizCheckBox();
    }


    public PassportCheckBox(Context context) {
        this(context, null);
    }

    public PassportCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    
    /**
     * 获取选中时Drawable资源
     */
    public int getCheckedBackgroundRes() {
        return mCheckedBackgroundRes;
    }

    /**
     * 设置选中时Background资源
     */
    public void setCheckedBackgroundRes(int checkedBackground) {
        this.mCheckedBackgroundRes = checkedBackground;
        // An id of 0 leaves the checked drawable null, so setChecked(true) then clears the
        // background.
        mCheckedBackgroundDrawable = checkedBackground != 0 ? ContextCompat.getDrawable(getContext(), checkedBackground) : null;
    }
    	
    /**
     * 获取未选中的Drawable资源
     */
    public int getUnCheckedBackgroundRes() {
        return mUnCheckedBackgroundRes;
    }
    
    /**
     * Stores the id and reloads the drawable that setChecked uses; an id of 0 gives a null
     * drawable.
     */
    public void setUnCheckedBackgroundRes(int unCheckedBackgroundRes) {
        this.mUnCheckedBackgroundRes = unCheckedBackgroundRes;
        mUnCheckedBackgroundDrawable = unCheckedBackgroundRes == 0 ? null : ContextCompat.getDrawable(getContext(), unCheckedBackgroundRes);
    }
 

    private void initBizCheckBox() {
        
        setUnCheckedBackgroundRes(BizThemeManager.THEME.getUncheckedDrawableResId());
        setCheckedBackgroundRes(BizThemeManager.THEME.getCheckedDrawableResId());
        // Starts in the unchecked look without touching mChecked, which stays false until
        // setChecked is called.
        setBackgroundResource(mUnCheckedBackgroundRes);

    }
    
    /**
     * True only when both cached drawables are ColorDrawables; a null drawable on either side
     * makes it false.
     */
    public boolean isColorDrawable() {
        return (mUnCheckedBackgroundDrawable instanceof ColorDrawable && mCheckedBackgroundDrawable instanceof ColorDrawable);
    }

    public void setCheckedBackground() {
        if (isColorDrawable()) {
            // A flat colour carries no tick mark, so an icon is drawn on top to show the checked
            // state.
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.biz_ic_checked));
        }
        setBackgroundDrawable(mCheckedBackgroundDrawable);
    }
    
    public void setUncheckedBackground() {
        setBackgroundDrawable(mUnCheckedBackgroundDrawable);
        // Removes any tick icon that setCheckedBackground put on.
        setImageDrawable(null);
    }



    @Override
    public boolean isChecked() {
        return mChecked;
    }
    
    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        if (checked) {
            setCheckedBackground();
        } else {
            setUncheckedBackground();
        }
    }

    @Override 
    public void toggle() {
        setChecked(!isChecked());
    }
   
}
