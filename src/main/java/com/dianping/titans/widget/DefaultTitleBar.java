/*
 * Supplies the title content for BaseTitleBar: createTitleContentView returns a private TextView
 * that shows one line of 17-unit text, centred and cut with an ellipsis at its end. The bridge
 * sets the title through setTitleContentParams, and getCalculatedWidth reports how wide the full
 * text would be when drawn with the view's own paint.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The plain title bar: a single-line title in the middle.
 */
public class DefaultTitleBar extends BaseTitleBar {

    public DefaultTitleBar(Context context) {
        super(context);
    }

    public DefaultTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new TitleTextView(getContext());
    }

    private static class TitleTextView extends TextView implements ITitleContent {

        TitleTextView(Context context) {
            super(context);
            setTextSize(17);
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.END);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void setTitleText(String title) {
            // Null is shown as empty text, so getTitleText returns "" rather than failing.
            setText(title == null ? "" : title);
        }

        @Override
        public String getTitleText() {
            return getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            // Measures the whole string in one line, not the clipped view, so a long title reports
            // more than the view's actual width.
            return (int) Layout.getDesiredWidth(getTitleText(), getPaint());
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {
            // paramJson must not be null; a missing "title" key keeps the current text, because it
            // is passed as the default.
            setTitleText(paramJson.optString("title", getTitleText()));
        }
    }
}
