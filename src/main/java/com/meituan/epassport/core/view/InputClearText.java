/*
 * An input field built on BasicInputText. Clicking its right-hand icon clears the text, and a
 * helper reports each finished text change to a single-method InputWatcher.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.epassport.core.view.basis.BasicInputText;

/*
 * EditText派生控件，点击最右边的按钮时清除填入框的文字。
 */

public class InputClearText extends BasicInputText {
    public InputClearText(Context context) {
        super(context);
    }

    public InputClearText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputClearText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onRightBitmapClick() {
        // Skips setText(null) when the field is already empty, so watchers get no extra change
        // event.
        if (!TextUtils.isEmpty(getText())) {
            setText(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAction();
    }

    private void initAction() {
    }

    /**
     * Each call registers another TextWatcher, and earlier ones stay registered, so two calls
     * notify both watchers. Only afterTextChanged is forwarded, with the edited Editable.
     */
    public void addTextChangeWatcher(InputWatcher watcher) {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                watcher.onChanged(s);
            }
        });
    }

    public interface InputWatcher {
        void onChanged(Editable changeText);
    }

}
