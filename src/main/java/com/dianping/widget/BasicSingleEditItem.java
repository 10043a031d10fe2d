/*
 * Builds its title and text field in code, so subclasses reach them through the protected fields
 * and callers through getEditText and the setters.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A table row with a title on the left and a single-line text field filling the rest.
 */
public class BasicSingleEditItem extends LinearLayout {

    protected final TextView titleView;
    protected final EditText editText;

    public BasicSingleEditItem(Context context) {
        this(context, null);
    }

    public BasicSingleEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // All sizes are dp times the screen density; at density 2 the side padding is 30 px and
        // the minimum height 96 px.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));
        setBackgroundColor(0xFFFFFFFF);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10 dp gap keeps the field's text off the title.
        titleLp.rightMargin = (int) (10 * density);
        addView(titleView, titleLp);

        editText = new EditText(context);
        editText.setTextColor(0xFF333333);
        editText.setHintTextColor(0xFF999999);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setSingleLine(true);
        // A transparent background removes the edit text's default underline, so the field blends
        // into the white row.
        editText.setBackgroundColor(0x00000000);
        // Zero width with weight 1 gives the field all the width left after the title.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setEditText(CharSequence text) {
        editText.setText(text);
    }

    /** The trimmed text typed into the field. */
    public String getEditString() {
        return editText.getText().toString().trim();
    }
}
