/*
 * Wraps a TypedArray obtained from a Context's styled attributes so that each read falls back to a
 * default instead of throwing. The factories differ only in whether an AttributeSet and default
 * styles are given. Callers read values by styleable index and then recycle once. After recycle,
 * reads return their defaults, because the recycled TypedArray throws and the getter catches the
 * exception.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;
import android.util.AttributeSet;

public class SafeTypedArray {

    private TypedArray mTypedArray;

    private SafeTypedArray(Context context, AttributeSet attrs, @StyleableRes int[] attrsRes, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // obtainStyledAttributes resolves values from attrs, then defStyleAttr, then defStyleRes,
        // then the context theme; with null attrs and zeros, only the theme contributes.
        mTypedArray = context.obtainStyledAttributes(attrs, attrsRes, defStyleAttr, defStyleRes);
    }

    public static SafeTypedArray newInstance(Context context, @StyleableRes int[] attrsRes) {
        // With no AttributeSet, only values set in the context's theme are found.
        return new SafeTypedArray(context, null, attrsRes, 0, 0);
    }

    public static SafeTypedArray newInstance(Context context, AttributeSet attrs, @StyleableRes int[] attrsRes) {
        return new SafeTypedArray(context, attrs, attrsRes, 0, 0);
    }

    public static SafeTypedArray newInstance(Context context, AttributeSet attrs, @StyleableRes int[] attrsRes,
                                             @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        return new SafeTypedArray(context, attrs, attrsRes, defStyleAttr, defStyleRes);
    }

    public int getColor(@StyleableRes int index, int defValue) {
        int tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getColor(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public float getDimension(@StyleableRes int index, float defValue) {
        float tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getDimension(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public int getDimensionPixelOffset(@StyleableRes int index, int defValue) {
        int tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getDimensionPixelOffset(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    /**
     * Returns null both when the attribute is unset and when the read fails.
     */
    public Drawable getDrawable(@StyleableRes int index) {
        Drawable tmpValue = null;
        try {
            tmpValue = mTypedArray.getDrawable(index);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public int getInt(@StyleableRes int index, int defValue) {
        int tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getInt(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public int getResourceId(@StyleableRes int index, int defValue) {
        int tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getResourceId(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public boolean getBoolean(@StyleableRes int index, boolean defValue) {
        boolean tmpValue = defValue;
        try {
            tmpValue = mTypedArray.getBoolean(index, defValue);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public String getString(@StyleableRes int index) {
        // Starts as empty text, but TypedArray.getString returns null for an unset attribute, so
        // callers can get either null or "". The "" result comes only from a caught exception.
        String tmpValue = "";
        try {
            tmpValue = mTypedArray.getString(index);
        } catch (Exception ignored) {
        }
        return tmpValue;
    }

    public void recycle() {
        // This call is not wrapped, and recycling the same TypedArray twice throws, so call it
        // only once.
        mTypedArray.recycle();
    }
}
