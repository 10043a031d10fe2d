/*
 * Turns text that contains the codes of one smiley set into spannable text with image spans. The
 * constructor compiles a single alternation pattern of all the codes. addSmileySpans then finds
 * each match, sizes the set's drawable and places a span over the code. The setters return the
 * parser, so the size and decode options can be chained before use.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.widget.SmileyImageSpan;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    private Context mContext;
    private Smileys mSmileys;
    /**
     * Filled while the pattern is built; empty means the set has no codes.
     */
    private Set<String> mCodes = new HashSet<>();
    private Pattern mPattern;
    private boolean mDecodeEnable = true;
    /**
     * Zero or less means no global size, so the dimension resource is used instead.
     */
    private int mBoundSize = 0;

    /**
     * Per-code sizes, which take priority over mBoundSize when positive.
     */
    private Map<String, Integer> mBoundSizes;

    public SmileyParser(Context context, Smileys smiley) {
        mContext = context.getApplicationContext();
        mSmileys = smiley;
        mPattern = buildPattern();
    }

    public SmileyParser setBoundSize(int boundSize) {
        mBoundSize = boundSize;
        return this;
    }

    public SmileyParser setBoundSizes(Map<String, Integer> boundSizes) {
        mBoundSizes = boundSizes;
        return this;
    }

    public SmileyParser setDecodeEnable(boolean decodeEnable) {
        mDecodeEnable = decodeEnable;
        return this;
    }

    /**
     * 生成匹配模式
     *
     * @return 正则模式 null:未设置表情
     */
    private Pattern buildPattern() {
        // Without a source no pattern is built, and addSmileySpans returns text unchanged.
        if (mSmileys == null || mSmileys.source == null) {
            return null;
        }
        // 根据表情的数量构造StringBuilder的长度
        StringBuilder patternString = new StringBuilder(mSmileys.source.getCodes().length * 3);

        patternString.append('(');
        for (String s : mSmileys.source.getCodes()) {
            mCodes.add(s);
            // Quoting makes regex characters in a code match literally. Alternatives are tried in
            // array order, so when a code is a prefix of a later one, the earlier, shorter code
            // matches.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }

        // Replaces the trailing '|' with ')'. With no codes, the pattern is just '()'.
        if (patternString.indexOf("|") != -1) {
            patternString.replace(patternString.length() - 1, patternString.length(), ")");
        } else {
            patternString.append(')');
        }

        return Pattern.compile(patternString.toString());
    }

    /**
     * 将文字转换为spannable文字
     *
     * @param text 原文
     * @return 输出spanned
     */
    public CharSequence addSmileySpans(CharSequence text) {
        // Text is returned untouched when there is no source, the source has no codes, or decoding is switched off.
        if (mSmileys == null || mSmileys.source == null || mCodes.isEmpty() || !mDecodeEnable) {
            return text;
        }
        // Spans go on a copy, leaving the input untouched.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            String code = matcher.group();

            Drawable drawable = mSmileys.source.getDrawable(code);
            Integer integer = null;
            if (mBoundSizes != null) {
                integer = mBoundSizes.get(code);
            }

            // Example: if mBoundSizes maps the code to 0 and mBoundSize is 48, the per-code entry
            // is skipped and 48 is used.
            int dimension;
            if (integer != null && integer > 0) {
                dimension = integer;
            } else if (mBoundSize > 0) {
                dimension = mBoundSize;
            } else {
                dimension = mContext.getResources().getDimensionPixelSize(R.dimen.xmui_smiley_bound);
            }
            // Bounds are set on the drawable returned by the source, as a square of that size.
            drawable.setBounds(0, 0, dimension, dimension);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
            builder.setSpan(new SmileyImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public Smileys getSmileys() {
        return mSmileys;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Exact membership test against the set's codes.
     */
    public boolean contains(String code) {
        return mCodes.contains(code);
    }
}
