/*
 * A password input whose eye icon shows or hides the text. setChecked stores the state, swaps
 * between the open and closed eye drawables, and then applies the matching transformation.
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

public class PrettyPasswordInputText extends PasswordInputText {

    public PrettyPasswordInputText(Context context) {
        super(context);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyPasswordInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setChecked(boolean checked) {
        // checked is inherited; true means the password is shown in plain text.
        this.checked = checked;
        int resId = this.checked ? R.drawable.pretty_open_eye_icon : R.drawable.pretty_close_eye_icon;
        setToggleDrawable(getResources().getDrawable(resId));
        eyeAction(checked);
    }

    @Override
    protected void eyeAction(boolean checked) {
        //显示或者隐藏密码
        if (checked) {
            //如果选中，显示密码
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //否则隐藏密码
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After the transformation changes, the cursor is placed at the end of the text. Empty
        // text is left untouched.
        Editable etable = getText();
        if (!TextUtils.isEmpty(etable)) {
            Selection.setSelection(etable, etable.length());
        }
    }
}
