/*
 * Checks that LinkProcessor finds web addresses, custom-scheme links and phone numbers and marks
 * them with URLSpans. It also checks that it skips text already inside a link, applies the
 * configured colour and underline, and returns null for null input.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkProcessorTest {

    /**
     * Returns the text a span covers, which can differ from the span's URL.
     */
    private static String linked(Spanned text, URLSpan span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void urlsGetLinksAndTrailingPunctuationIsLeftOut() {
        // The '.' after the first address and the full-width comma after the second are not part
        // of the links; the third link ends at the end of the text.
        Spanned out = (Spanned) new LinkProcessor().process("看 http://a.com/x?y=1. 和 www.b.cn，或mtdaxiang://open");

        URLSpan[] spans = out.getSpans(0, out.length(), URLSpan.class);
        assertEquals(3, spans.length);
        assertEquals("http://a.com/x?y=1", spans[0].getURL());
        assertEquals("http://a.com/x?y=1", linked(out, spans[0]));
        assertEquals("http://www.b.cn", spans[1].getURL());
        assertEquals("www.b.cn", linked(out, spans[1]));
        assertEquals("mtdaxiang://open", spans[2].getURL());
    }

    @Test
    public void phoneNumbersGetTelLinks() {
        // The 11-digit mobile and the dashed landline are linked, but the 13-digit order number is
        // not, which gives two spans.
        Spanned out = (Spanned) new LinkProcessor().process("手机13812345678，座机010-12345678，订单1381234567890");

        URLSpan[] spans = out.getSpans(0, out.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("tel:13812345678", spans[0].getURL());
        // The dash is dropped from the tel URL but kept in the linked text.
        assertEquals("tel:01012345678", spans[1].getURL());
        assertEquals("010-12345678", linked(out, spans[1]));
    }

    @Test
    public void textInsideAnExistingLinkIsLeftAlone() {
        SpannableStringBuilder text = new SpannableStringBuilder("电话13812345678");
        // An existing link over the whole text keeps the phone number inside it from getting a
        // second span.
        text.setSpan(new URLSpan("http://x"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spanned out = (Spanned) new LinkProcessor().process(text);

        URLSpan[] spans = out.getSpans(0, out.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("http://x", spans[0].getURL());
    }

    @Test
    public void linkColourAndUnderlineAreApplied() {
        Spanned out = (Spanned) new LinkProcessor().setLinkColor(0xFF112233).setHasUnderLine(false).process("http://a.com");
        TextPaint paint = new TextPaint();

        // updateDrawState is where a URLSpan applies its colour and underline to the paint, so the
        // settings are read back from the paint.
        out.getSpans(0, out.length(), URLSpan.class)[0].updateDrawState(paint);

        assertEquals(0xFF112233, paint.getColor());
        assertEquals(false, paint.isUnderlineText());
    }

    @Test
    public void nullStaysNull() {
        assertNull(new LinkProcessor().process(null));
    }
}
