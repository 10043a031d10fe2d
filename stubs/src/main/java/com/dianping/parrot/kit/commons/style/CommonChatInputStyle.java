// Stand-in for the chat kit's styles: the chat input look.
package com.dianping.parrot.kit.commons.style;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Look of the chat input box: lines, hint, preset text, text size (px) and colours, background.
 */
public class CommonChatInputStyle {

    private int inputMaxLines = 4;
    private String inputHint = "";
    private String inputText = "";
    private float inputTextSize;
    private int inputTextColor = 0xFF333333;
    private int inputHintColor = 0xFF999999;
    private int inputEditTextBg = android.R.color.transparent;

    public static CommonChatInputStyle parse(Context context, AttributeSet attrs) {
        CommonChatInputStyle style = new CommonChatInputStyle();
        style.inputTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                context.getResources().getDisplayMetrics());
        return style;
    }

    public int getInputMaxLines() {
        return inputMaxLines;
    }

    public String getInputHint() {
        return inputHint;
    }

    public String getInputText() {
        return inputText;
    }

    public float getInputTextSize() {
        return inputTextSize;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public int getInputHintColor() {
        return inputHintColor;
    }

    public int getInputEditTextBg() {
        return inputEditTextBg;
    }
}
