/*
 * Checks how Value archives script values and how AnnotationUtil decodes an archive into a
 * PCSModel class by member name. The cases cover an object with an extra member, a null value,
 * scalar reads with eof, and the string form of numbers. The plain Application keeps the merchant
 * app's startup out of these tests.
 */
package com.dianping.jscore;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.annotation.AnnotationUtil;
import com.dianping.picassocontroller.annotation.PCSModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Script values reach bridge modules as archives that ModelInfo decodes into models by member name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValueArchiveTest {

    /**
     * Public fields that are matched by name; the JSON's unknown member has no field here and is
     * expected to be passed over.
     */
    @PCSModel
    public static class Argument {
        public String url;
        public int count;
        public boolean enabled;
        public String[] names;
    }

    @Test
    public void objectDecodesIntoModelByMemberName() throws Exception {
        // count is given as 3.9, and the int field is expected to receive 3 (the fraction
        // dropped).
        JSONObject json = new JSONObject()
                .put("url", "key://group/a.js")
                .put("count", 3.9)
                .put("enabled", true)
                .put("names", new JSONArray().put("x").put("y"))
                .put("unknown", new JSONObject().put("deep", 1));

        Argument argument = AnnotationUtil.decodePCSModel(new Value(json).getUnarchived(), Argument.class);

        assertEquals("key://group/a.js", argument.url);
        assertEquals(3, argument.count);
        assertTrue(argument.enabled);
        assertArrayEquals(new String[]{"x", "y"}, argument.names);
    }

    @Test
    public void nullValueDecodesToNull() {
        // An empty Value decodes to null, not to an Argument with default fields.
        assertNull(AnnotationUtil.decodePCSModel(new Value().getUnarchived(), Argument.class));
    }

    @Test
    public void scalarsArchiveWithTheirTags() throws ArchiveException {
        Unarchived text = new Value("hi").getUnarchived();
        assertEquals("hi", text.readString());
        // A single string archive is at its end once that one string has been read.
        assertTrue(text.eof());
        assertEquals(2.5, new Value(2.5).getUnarchived().readDouble(), 0);
        assertFalse(new Value(false).getUnarchived().readBoolean());
    }

    @Test
    public void numbersPrintWithoutFractionWhenWhole() {
        // A whole 5 prints as 5 without a fraction; an empty Value has a null string and reports
        // isNull.
        assertEquals("5", new Value(5).string());
        assertEquals("2.5", new Value(2.5).string());
        assertNull(new Value().string());
        assertTrue(new Value().isNull());
    }
}
