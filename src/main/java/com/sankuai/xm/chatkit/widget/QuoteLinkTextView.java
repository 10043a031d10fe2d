package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.UiUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteLinkTextView extends LinkTextView {
    /**
     * Set only through setEnableQuote; while false, setText passes text through unparsed.
     */
    private boolean enable;
    private boolean expanded = false;

    /**
     * Raw text of the last parsed quote; onLinkClick re-renders from it, so it must be set before
     * a link can be clicked.
     */
    private CharSequence originText;

    public QuoteLinkTextView(Context context) {
        super(context);
    }

    public QuoteLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuoteLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static final String SCHEME = "dxQuote://";
    public static final Pattern QUOTE_REGEX = Pattern.compile("([^「]*?)「((?:[a-zA-Z0-9_\\.]{0,20}|[0-9\\u4E00-\\u9FBF]{0,7})：(?:.|\\n)*)」\\n(—{10})\\n((?:\\S|\\s)*)");
    private static final String EXPAND = new String("\n展开↓");
    private static final String COLLAPSE = new String("\n收起↑");
    private static final int COLLAPSE_LINES = 3;

    /**
     * Shared by all instances, so the expanded state follows the text rather than the view that
     * shows it.
     */
    private static final StateCache staticCache = new StateCache();

    /**
     * Maps the hash code of a text's string form to its expanded flag; a text with no entry reads
     * as false, meaning collapsed.
     */
    public static class StateCache {
        private HashMap<Integer, Boolean> mStateMap = new HashMap<>();

        public boolean getState(CharSequence text) {
            return Boolean.TRUE.equals(mStateMap.get(text.toString().hashCode()));
        }

        public void updateState(CharSequence text, boolean state) {
            mStateMap.put(text.toString().hashCode(), state);
        }

        public void clear() {
            mStateMap.clear();
        }
    }

    public static void clearCache() {
        staticCache.clear();
    }

    /**
     * Light text color selects the outgoing link color resource, otherwise the incoming one.
     */
    private int getQuoteHandlerColor() {
        return UiUtils.isLightColor(getCurrentTextColor()) ? getResources().getColor(R.color.xmui_out_link_message_color) :
                getResources().getColor(R.color.xmui_in_link_message_color);
    }

    /**
     * 判断文本是否匹配引用文本
     */
    private static Matcher getMatcherIfMatch(final CharSequence text) {
        if (text != null) {
            Matcher matcher = QUOTE_REGEX.matcher(text);
            // find() rather than matches(), so the quote block may begin after any prefix, which
            // lands in group 1.
            if (matcher.find() && matcher.groupCount() == 4) {
                return matcher;
            }
        }
        return null;
    }

    /**
     * Removes and re-adds each URLSpan with its unchanged range and flags, which places it after
     * spans added earlier, such as the gray color span, in the builder's span order.
     */
    private static SpannableStringBuilder adjustSpan(SpannableStringBuilder builder) {
        URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);

        if (spans != null) {
            for (URLSpan span :
                    spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                int flags = builder.getSpanFlags(span);

                builder.removeSpan(span);
                builder.setSpan(span, start, end, flags);
            }
        }

        return builder;
    }

    /**
     * Sets the text on this view through super.setText, bypassing quote parsing, so the caller
     * must set the final text afterwards.
     */
    private CharSequence ellipsizeText(CharSequence text, int ellipsize) {
        super.setText(text, BufferType.NORMAL);//为了计算高度

        // Both specs are 0, which is UNSPECIFIED mode, and the line count comes from the layout
        // built by this pass.
        measure(0, 0);
        CharSequence result = null;
        int lines = getLineCount();

        // With ellipsize 2, cutting starts at four lines: a three-line quote has lines - 1 == 2,
        // which is not greater than 2, so it is returned whole.
        if (ellipsize < lines - 1) {
            // pos is the end offset of the third line (index 2); with pos 40 and enough free width
            // after that line (more than three text sizes), 39 characters are kept.
            int pos = getLayout().getLineEnd(ellipsize);
            float ellipsisWidth = getLayout().getLineWidth(ellipsize);
            float ellipsisMaxWidth = getPaint().getTextSize() * 3;
            //判断位置是否够显示省略号
            if (getLayout().getWidth() - ellipsisWidth > ellipsisMaxWidth) {
                if (text.charAt(pos) == '\n') {
                    result = text.subSequence(0, pos - 1);
                } else {
                    result = text.subSequence(0, pos - 1);
                }
            } else {
                // Too little room for the ellipsis: steps back three characters from pos, honoring
                // surrogate pairs, so pos 40 keeps 37.
                int nextPos = pos;
                for (int i = 0; i < 3; i++) {
                    nextPos = TextUtils.getOffsetBefore(text, nextPos);
                }
                result = text.subSequence(0, nextPos);
            }
        } else {
            result = text;
        }

        return result;
    }

    /**
     * 灰色的引用显示
     */
    public final static CharSequence grayQuote(final CharSequence text) {
        Matcher matcher = getMatcherIfMatch(text);
        if (matcher != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int quoteStart = matcher.end(1);
            int quoteEnd = matcher.end(3);
            builder.setSpan(new ForegroundColorSpan(Color.argb(255, 166, 166, 166)), quoteStart, quoteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return adjustSpan(builder);
        } else {
            return text;
        }
    }

    public void setEnableQuote(boolean enableQuote) {
        enable = enableQuote;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (enable) {
            CharSequence result = parseContent(text);
            // parseContent returns the same reference when nothing matches, so originText is only
            // replaced by quoted text.
            if (result != text) {
                originText = text;
            }
            super.setText(result, type);
        } else {
            super.setText(text, type);
        }
    }

    private int getQuoteColor() {
        return UiUtils.isLightColor(getCurrentTextColor()) ? Color.argb(255, 214, 236, 255) : Color.argb(255, 102, 102, 102);
    }

    /**
     * Draws link text in the fixed color it was given, without underline.
     */
    static class QuoteURLSpan extends URLSpan {

        public QuoteURLSpan(String url, int color) {
            super(url);
            this.color = color;
        }

        private final int color;

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(false);
        }
    }

    private boolean getCachedState(CharSequence text) {
        return staticCache.getState(text);
    }

    /**
     * Stores the negation of the current state, so the next parse after a click shows the opposite
     * view.
     */
    private void cacheState() {
        //更新缓存反向记录expanded状态
        staticCache.updateState(originText, !expanded);
    }

    /**
     * Match offsets refer to the original text; edits go from later positions to earlier ones
     * (quote block first, the newline at quoteEnd last) so each offset is still valid when used.
     */
    private CharSequence parseContent(CharSequence text) {
        Matcher matcher = getMatcherIfMatch(text);
        if (matcher != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int quoteEnd = matcher.end(1);
            int textStart = matcher.start(2);
            int textEnd = matcher.end(2);
            int splitEnd = matcher.end(3);
            // Missing cache entry gives false, so a quote starts collapsed.
            expanded = getCachedState(text.toString());

            final int handlerColor = getQuoteHandlerColor();

            //灰色的引用显示
            builder.setSpan(new ForegroundColorSpan(getQuoteColor()), quoteEnd, splitEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //点击回调的引用文本
            CharSequence quoteText = text.subSequence(textStart - 1, textEnd + 1);//包含前后的引号
            // Runs the layout pass on this view; if the result equals quoteText, no link is needed
            // in either state.
            CharSequence ellipsizeText = ellipsizeText(quoteText, 2);//等待点击展开的文本
            //已經展開，判斷是否需要收起。
            if (expanded) {
                if (!TextUtils.equals(quoteText, ellipsizeText)) {
                    // Inserted at the offset of the closing bracket; the link span skips the
                    // leading newline.
                    builder.insert(textEnd, COLLAPSE);
                    builder.setSpan(new QuoteURLSpan(SCHEME + "collapse", handlerColor), textEnd + 1, textEnd + COLLAPSE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (!TextUtils.equals(quoteText, ellipsizeText)) {
                //未展開，判斷是否需要展開。
                //切断+...+换行+展开
                builder.replace(textStart - 1, textEnd + 1, ellipsizeText);
                // ellipsizeText replaced the bracketed block, so the ellipsis goes right after it
                // and the expand label after the ellipsis.
                int ellipsize = (textStart - 1) + ellipsizeText.length();
                builder.insert(ellipsize, "...");
                ellipsize += 3;
                builder.insert(ellipsize, EXPAND);
                builder.setSpan(new QuoteURLSpan(SCHEME + "expand", handlerColor), ellipsize + 1, ellipsize + COLLAPSE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //\n单独分一行
            if (quoteEnd > 0) {
                // Puts the quote on its own line unless the prefix already ends with a newline; a
                // quote at offset 0 adds none.
                if (text.charAt(quoteEnd - 1) != '\n') {
                    builder.insert(quoteEnd, "\n");
                }
            }

            return adjustSpan(builder);
        } else {
            return text;
        }
    }

    @Override
    protected boolean onLinkClick(String url) {
        // Quote links toggle and re-render; every URL is then still handed to the superclass.
        if (url != null && url.startsWith(SCHEME)) {
            cacheState();

            setText(originText, BufferType.NORMAL);
        }

        return super.onLinkClick(url);
    }
}
