/*
 * Reformats an EditText after each edit by passing its text, segmentArray and segmentStr to
 * MTUtils.segmentation, and writes the result back only when it differs from what was typed.
 */
package com.sankuai.common.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class SegmentEditTextWatcher implements TextWatcher {
    private EditText editText;
    private String segmentStr;
    private int[] segmentArray;
    /**
     * Set just before setText so the afterTextChanged call that setText itself triggers is skipped
     * instead of reformatting again and recursing.
     */
    private boolean isIgnore;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (isIgnore) {
                isIgnore = false;
            } else {
                String tmpS = MTUtils.segmentation(s.toString(), segmentArray, segmentStr);
                if (!TextUtils.equals(s, tmpS)) {
                    isIgnore = true;
                    editText.setText(tmpS);
                    // setText replaces the whole text, so the cursor is moved explicitly to the
                    // end of the new text.
                    editText.setSelection(editText.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SegmentEditTextWatcher(EditText editText, int[] segmentArray, String segmentStr) {
        this.editText = editText;
        this.segmentArray = segmentArray;
        this.segmentStr = segmentStr;
    }
}
