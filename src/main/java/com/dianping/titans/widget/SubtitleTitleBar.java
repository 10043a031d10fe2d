/*
 * Supplies a title bar whose center content is two stacked single-line texts: a 15-size title
 * above an 11-size subtitle. Each is cut with an ellipsis at the end. The base class obtains this
 * content through createTitleContentView. setTitleContentParams fills both lines as plain text,
 * while setTitleText renders the title as HTML. Tapping anywhere on the content sends a
 * {"status":"action"} JSON object to onTitleBarEventListener, if one is set.
 */
package com.dianping.titans.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleTitleBar extends BaseTitleBar {
    public SubtitleTitleBar(Context context) {
        super(context);
    }

    public SubtitleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        // Each call builds a new SubtitleView, so no text state is shared between calls.
        return new SubtitleView(getContext());
    }

    private class SubtitleView extends LinearLayout implements ITitleContent, View.OnClickListener {
        private TextView mTitleTextView;
        private TextView mSubtitleTextView;


        public SubtitleView(Context context) {
            this(context, null);
        }

        public SubtitleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);

            mTitleTextView = new TextView(context);
            mTitleTextView.setTextSize(15);
            mTitleTextView.setSingleLine();
            mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            mSubtitleTextView = new TextView(context);
            mSubtitleTextView.setTextSize(11);
            mSubtitleTextView.setSingleLine();
            mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            mSubtitleTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Adding order decides the vertical order, so the title sits above the subtitle.
            this.addView(mTitleTextView);
            this.addView(mSubtitleTextView);
            // The listener is on the whole container, so a tap on either line or the space around
            // them counts as one action.
            setOnClickListener(this);
        }

        @Override
        public void setTitleText(String title) {
            // A null or empty title leaves the current text in place, and any failure while
            // parsing or setting the HTML is swallowed with the same effect.
            if (!TextUtils.isEmpty(title)) {
                try {
                    mTitleTextView.setText(Html.fromHtml(title));
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public String getTitleText() {
            return mTitleTextView.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            // Width is measured from the title string alone with the title's own paint, so a
            // longer subtitle does not widen the result.
            return (int) Layout.getDesiredWidth(getTitleText().toString(), mTitleTextView.getPaint());
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {
            // A missing key yields an empty string, so omitting "title" or "subtitle" clears that
            // line rather than keeping the old text.
            String subtitle = paramJson.optString("subtitle", "");
            String title = paramJson.optString("title", "");
            mSubtitleTextView.setText(subtitle);
            mTitleTextView.setText(title);
        }

        @Override
        public void onClick(View v) {
            if (onTitleBarEventListener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", "action");
                } catch (JSONException e) {
                }
                onTitleBarEventListener.onEvent(jsonObject);
            }
        }
    }
}
