/*
 * Inflates a layout holding a hint text view and a PassportCheckBox into this LinearLayout, and
 * makes a tap anywhere on the layout toggle the box. Every constructor runs the same setup: it
 * looks up both children, wires the click, and sets default text that callers replace through
 * setTextContext.
 */
package com.meituan.epassport.core.view.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;

public class CheckableLayout extends LinearLayout {
    private TextView textView;
    private PassportCheckBox checkBox;

    public CheckableLayout(Context context) {
        super(context);
        initView(context);
    }

    public CheckableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // With this view as root, inflate attaches the layout and returns the root, so the cast to
        // LinearLayout holds.
        LinearLayout checkBoxGroup = (LinearLayout) inflate(context , R.layout.checkbox_group, this);

        textView = (TextView) checkBoxGroup.findViewById(R.id.biz_tv_keep_pwd_hint);
        checkBox = (PassportCheckBox) checkBoxGroup.findViewById(R.id.biz_checkbox);
        initViewAction();
        setTextContext("HaliHaliHali");
    }

    public void setTextContext(String textContext) {
        textView.setText(textContext);
    }

    private void initViewAction() {
        // The listener sits on the whole layout, so taps on the hint text also flip the box.
        setOnClickListener(v -> checkBox.toggle());

    }

}
