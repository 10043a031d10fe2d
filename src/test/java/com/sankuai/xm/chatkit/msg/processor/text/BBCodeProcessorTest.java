/*
 * Checks that the shared BBCode processor strips size and color tags and turns them into spans.
 * The tests cover nested tags, named and bare-hex colours, invalid values and unpaired tags, other
 * bracketed text, and null input. Every test uses the single instance from getInstance.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BBCodeProcessorTest {

    private final BBCodeProcessor mProcessor = BBCodeProcessor.getInstance();

    @Test
    public void nestedTagsAreStrippedAndStyleTheirText() {
        // Stripping leaves "abcde": the size tag wraps "bcd" (indices 1 to 4) and the color tag
        // wraps "c" (2 to 3).
        Spanned out = (Spanned) mProcessor.process("a[size=18]b[color=#FF0000]c[/color]d[/size]e");

        assertEquals("abcde", out.toString());
        AbsoluteSizeSpan size = out.getSpans(0, out.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(18, size.getSize());
        assertEquals(1, out.getSpanStart(size));
        assertEquals(4, out.getSpanEnd(size));
        ForegroundColorSpan color = out.getSpans(0, out.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        assertEquals(2, out.getSpanStart(color));
        assertEquals(3, out.getSpanEnd(color));
    }

    @Test
    public void namedColourAndBareHexAreAccepted() {
        // One colour is given by name and the other as hex without a leading '#'.
        Spanned out = (Spanned) mProcessor.process("[color=blue]x[/color][color=00ff00]y[/color]");

        ForegroundColorSpan[] spans = out.getSpans(0, out.length(), ForegroundColorSpan.class);
        assertEquals("xy", out.toString());
        assertEquals(2, spans.length);
        assertEquals(Color.BLUE, spans[0].getForegroundColor());
        assertEquals(Color.GREEN, spans[1].getForegroundColor());
    }

    @Test
    public void invalidValuesAndUnpairedTagsAreOnlyStripped() {
        // "pink" is not accepted, "big" is not a number, one [/size] has no opening tag, and
        // [size=12] is never closed; all of them are removed without leaving a span.
        Spanned out = (Spanned) mProcessor.process("[color=pink]p[/color][size=big]q[/size]r[/size][size=12]s");

        assertEquals("pqrs", out.toString());
        // Asking for Object finds spans of every type, so this proves no span at all was added.
        assertEquals(0, out.getSpans(0, out.length(), Object.class).length);
    }

    @Test
    public void otherBracketsStay() {
        // Brackets other than size and color tags, such as a smiley name or [b], are kept in the
        // text.
        assertEquals("[微笑] [b]x[/b]", mProcessor.process("[微笑] [b]x[/b]").toString());
    }

    @Test
    public void nullStaysNull() {
        assertNull(mProcessor.process(null));
    }
}
