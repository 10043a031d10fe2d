/*
 * Applies [size=…]…[/size] and [color=…]…[/color] markup to a TextView. Each tag's compiled
 * pattern finds its pairs in the raw string, and a span is set on a SpannableStringBuilder at the
 * enclosed text's offsets. Every remaining tag is then deleted, and the spans move with the text.
 * The static patterns are built by the singleton's constructor, so parse relies on getInstance
 * having run first.
 */
package com.sankuai.xm.ui.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBCodeParser {

    public static final String BBCODETAGPATTERN = "\\[/?(size|color)([^\\]]*)\\]";
    /**
     * An index into this array selects both the pattern in patterns and the case in
     * setSpannableStringArr, so 0 must stay size and 1 color.
     */
    private static final String[] tagArr = {"size", "color"};
    private static final String[] color = {"red", "blue", "green"};
    private static volatile BBCodeParser sInstance;
    private static Pattern[] patterns;
    private SpannableStringBuilder mSSBuilder;

    private BBCodeParser() {
        patterns = new Pattern[tagArr.length];
        for (int i = 0; i < tagArr.length; i++) {
            patterns[i] = buildPattern(tagArr[i]);
        }
    }

    public static BBCodeParser getInstance() {
        if (sInstance == null) {
            synchronized (BBCodeParser.class) {
                if (sInstance == null) {
                    sInstance = new BBCodeParser();
                }
            }
        }
        return sInstance;
    }

    // Matches [tag=value]text[/tag]; group 1 is the value, group 2 the enclosed text.
    private Pattern buildPattern(String tag) {
        final StringBuilder _sbuilder = new StringBuilder();
        _sbuilder.append("\\[").append(tag).append("\\s*=?\\s*").append('(');

        // The colour names join the value alternation for both tags, so [size=red] also matches
        // and only fails later when parsed as a number.
        for (String aColor : color) {
            _sbuilder.append(aColor).append('|');
        }
        // (.|\n) lets enclosed text span lines, and the lazy *? ends each match at the first
        // closing tag of the same name.
        _sbuilder.append("[0-9]+|#?[a-fA-F0-9]{6})\\]((.|\n)*?)\\[/");
        _sbuilder.append(tag).append("\\]");
        return Pattern.compile(_sbuilder.toString());
    }

    public void parseContent(String content, TextView tv) {
        // Offsets found in content are valid in the builder because no tag is removed until every
        // span has been set.
        mSSBuilder = new SpannableStringBuilder(content);
        for (int i = 0; i < tagArr.length; i++) {
            parse(content, i);
        }
        // Strip the remaining size/color tags, keeping the spans on the text.
        Pattern pattern = Pattern.compile("\\[/?(size|color)([^\\]]*)\\]");
        Matcher _matcher = pattern.matcher(mSSBuilder);
        // Each deletion shifts the text, so the matcher is rebuilt and searches from the start
        // again; e.g. "[size=20]hi[/size]" gets a span on 9–11, which moves to 0–2 once
        // "[size=20]" is gone, and then "[/size]" is removed.
        while (_matcher.find()) {
            mSSBuilder.replace(_matcher.start(), _matcher.end(), "");
            _matcher = pattern.matcher(mSSBuilder);
        }
        tv.setText(mSSBuilder);
    }

    private void parse(String content, int index) {
        if (patterns == null) {
            return;
        }
        if (patterns.length != tagArr.length) {
            return;
        }
        if (patterns[index] == null) {
            return;
        }
        if (patterns[index] == null) {
            return;
        }
        Matcher _matcher = patterns[index].matcher(content);
        while (_matcher.find()) {
            String _group = _matcher.group(1);
            setSpannableStringArr(_matcher.start(2), _matcher.end(2), index, _group);
        }
    }

    private void setSpannableStringArr(int start, int end, int index, String value) {
        try {
        switch (index) {
            case 0:
                // true makes the size dip; Integer.valueOf throws NumberFormatException, a
                // subclass of IllegalArgumentException, for values such as red.
                mSSBuilder.setSpan(new AbsoluteSizeSpan(Integer.valueOf(value), true), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 1:
                mSSBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(value)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
        } catch (IllegalArgumentException e) {
            // A value that is not a valid size or colour leaves the text without a span.
        }
    }

}
