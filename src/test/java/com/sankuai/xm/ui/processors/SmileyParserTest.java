/*
 * Checks that addSmileySpans, given a text and a cut position, returns the cut moved back to the
 * start of any smiley code that straddles it and otherwise leaves the cut unchanged. The tests use
 * the shared parser instance with its default code set.
 */
package com.sankuai.xm.ui.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmileyParserTest {

    private SmileyParser mParser;

    @Before
    public void setUp() {
        // The check that follows makes a missing code set fail here, instead of showing up as
        // wrong offsets in the tests.
        mParser = SmileyParser.getInstance(RuntimeEnvironment.getApplication());
        // the small smiley codes of the default set
        assertTrue(mParser.contains("[微笑]"));
    }

    @Test
    public void cutInsideASmileyMovesToItsStart() {
        // "ab[微笑]cd": the code runs from 2 to 6
        assertEquals(2, mParser.addSmileySpans("ab[微笑]cd", 4));
        // "[微笑]" is four characters long, covering index 2 up to 6 exclusive, so cuts at 4 and 5
        // both fall inside it.
        assertEquals(2, mParser.addSmileySpans("ab[微笑]cd", 5));
    }

    @Test
    public void cutAtASmileyEdgeStays() {
        assertEquals(2, mParser.addSmileySpans("ab[微笑]cd", 2));
        assertEquals(6, mParser.addSmileySpans("ab[微笑]cd", 6));
    }

    @Test
    public void textWithoutSmileysKeepsTheCut() {
        assertEquals(3, mParser.addSmileySpans("abcdef", 3));
        // "ab[微" has no closing bracket, so no complete code is found and the cut stays at 3.
        assertEquals(3, mParser.addSmileySpans("ab[微", 3));
    }

    @Test
    public void onlyTheSmileyAcrossTheCutCounts() {
        // codes at 0-4 and 4-8; the cut at 6 splits the second one
        assertEquals(4, mParser.addSmileySpans("[微笑][大笑]x", 6));
    }
}
