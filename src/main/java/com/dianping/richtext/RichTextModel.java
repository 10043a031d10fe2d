/*
 * Plain holder for built rich text, its background drawable and optional line spacing, size,
 * alignment and font style; the boxed fields can be null.
 */
package com.dianping.richtext;

import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;

public class RichTextModel {
    public GradientDrawable mDrawable;
    public boolean isJsonText;
    public SpannableStringBuilder mStringBuilder;
    public Float mLineSpacing;
    public Float mTextSize;
    public Integer mTextAlignment;
    public Integer mFontStyle;
}
