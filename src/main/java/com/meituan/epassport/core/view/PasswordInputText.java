/*
 * A BasicInputText whose right-hand icon toggles the password between masked and plain. setChecked
 * changes the checked flag, the eye icon and the transformation method together. Each constructor
 * calls it with false, so the field starts masked, and each icon click calls it with the opposite
 * state.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.basis.BasicInputText;

/**
 * A password field whose right icon (an eye) shows or masks the password.
 */
public class PasswordInputText extends BasicInputText {

    /**
     * true while the password is shown as plain text.
     */
    protected boolean checked;

    public PasswordInputText(Context context) {
        super(context);
        setChecked(false);
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(false);
    }

    public PasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChecked(false);
    }

    @Override
    protected void onRightBitmapClick() {
        // Flips the current state, so every tap on the eye alternates between shown and masked.
        setChecked(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        int resId = checked ? R.drawable.biz_ic_eye_open : R.drawable.biz_ic_eye_close;
        setToggleDrawable(getResources().getDrawable(resId));
        eyeAction(checked);
    }

    protected void eyeAction(boolean checked) {
        // HideReturnsTransformationMethod shows the characters, while PasswordTransformationMethod
        // masks them.
        setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        Editable text = getText();
        // Places the cursor after the last character once the method has changed. Empty text is
        // skipped because there is nothing to select.
        if (!TextUtils.isEmpty(text)) {
            Selection.setSelection(text, text.length());
        }
    }
}
