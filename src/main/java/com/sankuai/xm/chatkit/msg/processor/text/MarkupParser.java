package com.sankuai.xm.chatkit.msg.processor.text;

import android.text.SpannableStringBuilder;

import com.sankuai.xm.chatkit.panel.SmileyParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Markup of message text:
 * 1. link markup [title|link] shows the title as a link, e.g. "[Home|http://a.com]" shows "Home";
 * 2. addresses and phone numbers in the rest of the text become links (see LinkProcessor);
 * 3. smiley codes become smiley pictures, when a SmileyParser is given.
 */
public class MarkupParser {

    /**
     * Neither title nor link contains '[', ']' or '|'.
     */
    private static final Pattern LINK_MARKUP = Pattern.compile("\\[([^\\[|\\]]+)\\|([^\\[|\\]]+)\\]");

    private final LinkProcessor mLinkProcessor = new LinkProcessor();
    private final SmileyParser mSmileyParser;

    /**
     * @param smileyParser parser of smiley codes; null leaves smiley codes as text
     */
    public MarkupParser(SmileyParser smileyParser) {
        mSmileyParser = smileyParser;
    }

    public void setLinkColor(int linkColor) {
        mLinkProcessor.setLinkColor(linkColor);
    }

    public void setHasUnderLine(boolean hasUnderLine) {
        mLinkProcessor.setHasUnderLine(hasUnderLine);
    }

    /**
     * @return the parsed text; null for null
     */
    public CharSequence parse(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = LINK_MARKUP.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(1));
            mLinkProcessor.addLink(builder, matcher.group(2).trim(), start, builder.length());
            last = matcher.end();
        }
        builder.append(text, last, text.length());
        CharSequence result = mLinkProcessor.process(builder);
        if (mSmileyParser != null) {
            result = mSmileyParser.addSmileySpans(result);
        }
        return result;
    }
}
