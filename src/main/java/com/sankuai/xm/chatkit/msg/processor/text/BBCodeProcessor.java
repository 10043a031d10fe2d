package com.sankuai.xm.chatkit.msg.processor.text;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BBCode of template message content: [size=N]text[/size] sets the text size (dp) and
 * [color=red|blue|green|#RRGGBB]text[/color] the colour; tags may nest. Every size/color tag is
 * removed from the text; one with an invalid value or without its pair is removed without a style.
 */
public class BBCodeProcessor {

    private static final Pattern TAG_PATTERN = Pattern.compile("\\[(/?)(size|color)(?:\\s*=?\\s*([^\\]]*))?\\]");
    private static final Pattern SIZE_VALUE = Pattern.compile("[0-9]{1,3}");
    private static final Pattern COLOR_VALUE = Pattern.compile("red|blue|green|#?[a-fA-F0-9]{6}");

    private static volatile BBCodeProcessor sInstance;

    private BBCodeProcessor() {
    }

    public static BBCodeProcessor getInstance() {
        if (sInstance == null) {
            synchronized (BBCodeProcessor.class) {
                if (sInstance == null) {
                    sInstance = new BBCodeProcessor();
                }
            }
        }
        return sInstance;
    }

    /**
     * @return the text without tags, with style spans; null for null
     */
    public CharSequence process(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Deque<OpenTag> open = new ArrayDeque<>();
        Matcher matcher = TAG_PATTERN.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            last = matcher.end();
            String name = matcher.group(2);
            if (matcher.group(1).isEmpty()) {
                open.push(new OpenTag(name, matcher.group(3) == null ? "" : matcher.group(3).trim(), builder.length()));
            } else {
                // Closes the innermost open tag of the same name; a close with no open tag is dropped.
                for (Iterator<OpenTag> it = open.iterator(); it.hasNext(); ) {
                    OpenTag tag = it.next();
                    if (tag.name.equals(name)) {
                        it.remove();
                        setStyle(builder, tag, builder.length());
                        break;
                    }
                }
            }
        }
        builder.append(text, last, text.length());
        return builder;
    }

    private static void setStyle(SpannableStringBuilder builder, OpenTag tag, int end) {
        if (end <= tag.start) {
            return;
        }
        Object span = null;
        if ("size".equals(tag.name) && SIZE_VALUE.matcher(tag.value).matches()) {
            span = new AbsoluteSizeSpan(Integer.parseInt(tag.value), true);
        } else if ("color".equals(tag.name) && COLOR_VALUE.matcher(tag.value).matches()) {
            String color = tag.value.length() == 6 ? "#" + tag.value : tag.value;
            span = new ForegroundColorSpan(Color.parseColor(color));
        }
        if (span != null) {
            builder.setSpan(span, tag.start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class OpenTag {
        final String name;
        final String value;
        final int start;

        OpenTag(String name, String value, int start) {
            this.name = name;
            this.value = value;
            this.start = start;
        }
    }
}
