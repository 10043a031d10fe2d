/*
 * Ties a counter text view to one edit text: binding caps the field's length and shows the current
 * count at once, and a text watcher refreshes it after each edit.
 */
package com.dianping.wedmer.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows "typed/max" for an edit text it is bound to, and keeps the text within max.
 */
public class EditTextLengthIndicate extends TextView {

    public EditTextLengthIndicate(Context context) {
        super(context);
    }

    public EditTextLengthIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindEditText(EditText editText, final int maxLength) {
        // setFilters replaces the field's whole filter array, so a filter set on the field before
        // binding is dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        setText(editText.length() + "/" + maxLength);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the length filter has cut the text, so the count never passes
                // maxLength; e.g. 5 characters of 20 reads 5/20.
                setText(s.length() + "/" + maxLength);
            }
        });
    }
}
