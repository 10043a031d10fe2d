/*
 * A vertical LinearLayout that, once inflated, collects EditText descendants up to three levels
 * deep and the Button among its direct children. It keeps that button disabled until every
 * collected field that is currently shown has text. Each field gets its own watcher over the same
 * shared list, so an edit in any field re-evaluates all of them.
 */
package com.meituan.epassport.core.view.basis;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meituan.epassport.core.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextFieldLayout extends LinearLayout{

    private Button confirmButton;
    private List<EditText> editTexts = new ArrayList<>();

    public TextFieldLayout(Context context) {
        super(context);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The button is found in initAfterInflate before initBackGround styles it.
        initAfterInflate();
        initBackGround();
    }


    /**
     * Depth 1 means direct children; a field inside a group inside a group inside this layout is
     * at depth 3 and is found, one level deeper is not.
     */
    private static final int MAX_DEPTH = 3;

    private void initAfterInflate() {
        setOrientation(VERTICAL);
        findAllEditText(this,1);
        findInnerDirectButton(this);

        if (confirmButton != null){
            initButtonAction();
        }
    }

    private void initBackGround() {
        ViewUtils.setButtonBackground(confirmButton);
    }

    private void findAllEditText(ViewGroup viewGroup,int depth) {
        if (depth <= MAX_DEPTH){
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof EditText) {
                    editTexts.add((EditText) view);
                }
                // Checked separately from the EditText test so that nested groups are searched
                // too.
                if (view instanceof ViewGroup){
                    findAllEditText((ViewGroup) view,depth + 1);
                }
            }
        }
    }

    private void findInnerDirectButton(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            // Only direct children are checked; with several buttons the last one wins.
            if (view instanceof Button) {
                confirmButton = (Button) view;
            }
        }
    }


    private void initButtonAction(){
        // Starts disabled even if fields hold text, until the first text change.
        confirmButton.setEnabled(false);

        if (!editTexts.isEmpty()){
            for (EditText editText : editTexts) {
                // One watcher per field, all sharing the same list.
                editText.addTextChangedListener(new InnerTextWatcher(editTexts));
            }
        }
    }

    private class InnerTextWatcher  implements TextWatcher {
        private List<EditText> mEditTexts;
        InnerTextWatcher(List<EditText> editTexts){
            mEditTexts = editTexts;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int hasTextNumber = 0;
            if (mEditTexts != null && !mEditTexts.isEmpty()) {
                List<EditText> shownEditText = new ArrayList<>();
                for (EditText edit : mEditTexts) {
                    // isShown drops fields that are hidden themselves or through an ancestor, so
                    // they never block the button.
                    if (edit.isShown()) {
                        shownEditText.add(edit);
                    }
                }

                for (EditText editText : shownEditText) {
                    if (!TextUtils.isEmpty(editText.getText())) {
                        hasTextNumber++;
                    }
                }

                // Example: 3 shown fields, all with text, enable the button; 2 of 3 disable it.
                // With no shown fields both counts are 0, so neither branch runs and the state
                // stays.
                if (confirmButton != null && hasTextNumber != 0 && (hasTextNumber == shownEditText.size())) {
                    confirmButton.setEnabled(true);
                }
                if (confirmButton != null && hasTextNumber < shownEditText.size()) {
                    confirmButton.setEnabled(false);
                }
            }
        }
    }

}
