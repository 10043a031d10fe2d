/*
 * Checks that MarkupParser turns "[title|url]" markup into its title with a URLSpan. It also
 * checks that the SmileyParser it is given adds smiley image spans and that plain web addresses
 * are linked. Bracketed text that does not fit the markup is kept unchanged. A null SmileyParser
 * is passed where no smileys are needed.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.sankuai.xm.chatkit.panel.SmileyParser;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.panel.entity.SmileysSource;
import com.sankuai.xm.chatkit.widget.SmileyImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarkupParserTest {

    @Test
    public void linkMarkupShowsItsTitleAsALink() {
        // The brackets and URLs are removed, so "首页" becomes characters 1 to 3 of the output and
        // "更多" is linked to the custom scheme.
        Spanned out = (Spanned) new MarkupParser(null).parse("去[首页|http://a.com/home]看看[更多|dx://more]");

        assertEquals("去首页看看更多", out.toString());
        URLSpan[] spans = out.getSpans(0, out.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("http://a.com/home", spans[0].getURL());
        assertEquals(1, out.getSpanStart(spans[0]));
        assertEquals(3, out.getSpanEnd(spans[0]));
        assertEquals("dx://more", spans[1].getURL());
    }

    @Test
    public void plainLinksAndSmileysAreParsedToo() {
        Smileys smileys = new Smileys();
        // A single smiley key is bound to a plain ColorDrawable, which is enough to give the span
        // an image.
        smileys.source = new SmileysSource.DrawableSource(new String[]{"[微笑]"}, new Drawable[]{new ColorDrawable()});
        SmileyParser smileyParser = new SmileyParser(RuntimeEnvironment.getApplication(), smileys).setBoundSize(10);

        Spanned out = (Spanned) new MarkupParser(smileyParser).parse("[微笑]见www.a.com");

        // The smiley keeps its text; only a span is added over it.
        assertEquals("[微笑]见www.a.com", out.toString());
        SmileyImageSpan[] smiley = out.getSpans(0, out.length(), SmileyImageSpan.class);
        assertEquals(1, smiley.length);
        // The image span covers the four characters of the smiley key, from 0 to 4.
        assertEquals(0, out.getSpanStart(smiley[0]));
        assertEquals(4, out.getSpanEnd(smiley[0]));
        assertEquals("http://www.a.com", out.getSpans(0, out.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void bracketsWithoutASeparatorAreNotLinks() {
        // Brackets with two bars, or with none, are not treated as link markup.
        Spanned out = (Spanned) new MarkupParser(null).parse("[a|b|c] [x]");

        assertEquals("[a|b|c] [x]", out.toString());
        assertEquals(0, out.getSpans(0, out.length(), URLSpan.class).length);
    }
}
