/*
 * Walks a view tree recursively and attaches one TextWatcher to each EditText it finds. After
 * every change, the watcher passes the field's whole current text and its identity to the
 * DataKeeper singleton. Views that are neither text fields nor groups are ignored.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * Records the input of every text field under a view, once per field.
 */
public class InputEventHookTool {

    public static void bind(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof EditText) {
            final EditText editText = (EditText) view;
            // The yoda_input_hooked tag marks a field that is already watched, so binding the same
            // tree again adds no second watcher that would record each change twice.
            if (editText.getTag(R.id.yoda_input_hooked) != null) {
                return;
            }
            editText.setTag(R.id.yoda_input_hooked, Boolean.TRUE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    DataKeeper.getSingleInstance().recordInputEvent(s, ViewUtil.getViewIdentity(editText));
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only the children present when bind runs are visited; a field added to the tree
            // later is not watched until bind is called again.
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }
}
