package com.sankuai.xm.chatkit.msg.processor.text;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns web addresses and phone numbers in a text into clickable link spans.
 *
 * Addresses: with a scheme (http://, https://, mtdaxiang://...) or starting with www., which gets
 * http:// in front; phone numbers: 11-digit mobile numbers, numbers with an area code (010-12345678)
 * and 400 numbers, linked as tel:digits. Text already covered by a link span is left alone.
 */
public class LinkProcessor {

    private static final String URL_CHARS = "[\\w\\-.~:/?#@!$&'*+,;=%]";
    private static final Pattern URL_PATTERN = Pattern.compile(
            "(?<![a-zA-Z0-9])(?:[a-zA-Z][a-zA-Z0-9+.\\-]*://|www\\.)" + URL_CHARS + "+");
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "(?<![\\d\\-])(?:1[3-9]\\d{9}|0\\d{2,3}-\\d{7,8}|400-?\\d{3}-?\\d{4})(?![\\d\\-])");

    private int mLinkColor = 0xFF3E8AD8;
    private boolean mHasUnderLine = true;

    public LinkProcessor setLinkColor(int linkColor) {
        mLinkColor = linkColor;
        return this;
    }

    public LinkProcessor setHasUnderLine(boolean hasUnderLine) {
        mHasUnderLine = hasUnderLine;
        return this;
    }

    /**
     * @return the text with link spans; null for null
     */
    public CharSequence process(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = URL_PATTERN.matcher(text);
        while (matcher.find()) {
            String url = trimTail(matcher.group());
            String target = url.regionMatches(true, 0, "www.", 0, 4) ? "http://" + url : url;
            addLink(builder, target, matcher.start(), matcher.start() + url.length());
        }
        matcher = PHONE_PATTERN.matcher(text);
        while (matcher.find()) {
            addLink(builder, "tel:" + matcher.group().replace("-", ""), matcher.start(), matcher.end());
        }
        return builder;
    }

    /**
     * Links [start, end) unless that range overlaps a link already there.
     */
    void addLink(SpannableStringBuilder builder, String url, int start, int end) {
        if (end <= start || builder.getSpans(start, end, URLSpan.class).length > 0) {
            return;
        }
        builder.setSpan(new LinkSpan(url, mLinkColor, mHasUnderLine), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Punctuation that ends a sentence is not part of the address, e.g. the full stop of "see http://a.com/x."
     */
    private static String trimTail(String url) {
        int end = url.length();
        while (end > 0 && ".,;:!?'".indexOf(url.charAt(end - 1)) >= 0) {
            end--;
        }
        return url.substring(0, end);
    }

    /**
     * A link drawn in the given colour, underlined or not.
     */
    public static class LinkSpan extends URLSpan {
        private final int mColor;
        private final boolean mUnderLine;

        public LinkSpan(String url, int color, boolean underLine) {
            super(url);
            mColor = color;
            mUnderLine = underLine;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mColor);
            ds.setUnderlineText(mUnderLine);
        }
    }
}
