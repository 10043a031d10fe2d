package com.sankuai.xm.ui.util;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BBCodeParserTest {

    @Test
    public void tagValuesThePatternAcceptsButCannotApplyLeaveTheTextPlain() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());

        // "red" passes the size pattern and "123456" the colour pattern, yet neither is a valid
        // value for its tag.
        BBCodeParser.getInstance().parseContent("[size=red]big[/size] [color=123456]tint[/color]", tv);

        assertEquals("big tint", tv.getText().toString());
    }
}
