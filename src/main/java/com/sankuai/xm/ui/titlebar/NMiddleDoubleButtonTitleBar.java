/*
 * Title bar whose middle holds two radio buttons in one group, acting as two tabs. The constructor
 * attaches the layout to root and calls initView, which runs initBasicView before finding the
 * group and both buttons. Selection goes through the group, and changes reach the listener set by
 * setOnMiddleClickListener.
 */
package com.sankuai.xm.ui.titlebar;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.xm.ui.R;

public class NMiddleDoubleButtonTitleBar extends NAbstractTitleBar {
    private RadioGroup mRadioGroup;
    private RadioButton mLeftRadioButton;
    private RadioButton mRightRadioButton;

    public NMiddleDoubleButtonTitleBar(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.new_titlebar_double_button, root, true);
        initView(view);
    }

    protected void initView(View view) {
        initBasicView(view);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.group_btn_title_tab);
        mLeftRadioButton = (RadioButton) view.findViewById(R.id.btn_left);
        mRightRadioButton = (RadioButton) view.findViewById(R.id.btn_right);
    }

    public void setTitleButton(String strLeft, String strRight) {
        mLeftRadioButton.setText(strLeft);
        mRightRadioButton.setText(strRight);
    }

    public void setTitleButton(@StringRes int resLeft, @StringRes int resRight) {
        mLeftRadioButton.setText(resLeft);
        mRightRadioButton.setText(resRight);
    }

    /**
     * The listener receives the checked id, which is R.id.btn_left or R.id.btn_right for these two
     * buttons.
     */
    public void setOnMiddleClickListener(RadioGroup.OnCheckedChangeListener listener) {
        mRadioGroup.setOnCheckedChangeListener(listener);
    }

    /**
     * RadioGroup.check also calls the change listener when the selection actually changes, so code
     * that checks a tab programmatically fires the same handler as a tap.
     */
    public void checkLeftButton() {
        mRadioGroup.check(R.id.btn_left);
    }

    public void checkRightButton() {
        mRadioGroup.check(R.id.btn_right);
    }
}
