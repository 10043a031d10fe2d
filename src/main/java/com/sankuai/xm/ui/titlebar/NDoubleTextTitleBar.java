/*
 * Title bar with a main title on a Button and a second title line on a TextView, over the shared
 * back view and right buttons. The constructor inflates the layout into root with attachToRoot
 * true, so inflate returns root and every view lookup searches all of root. initView calls
 * initBasicView before finding its own views, and only then do the setters here and in the base
 * work.
 */
package com.sankuai.xm.ui.titlebar;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

public class NDoubleTextTitleBar extends NAbstractTitleBar{
    private Button mTvTitle;
    private TextView mTvTitleSecond;

    public NDoubleTextTitleBar(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.new_titlebar_double_text, root, true);

        initView(view);
    }

    /**
     * initBasicView must come first because it fills mRootView and the back and right views this
     * class relies on.
     */
    protected void initView(View view) {
        initBasicView(view);
        mTvTitle = (Button) view.findViewById(R.id.tv_title);
        mTvTitleSecond = (TextView) view.findViewById(R.id.tv_title_second);
    }

    /**
     * 标题设置为一个CharSequence
     *
     * @param strTitle 为标题的CharSequence
     */
    public void setTitle(CharSequence strTitle) {
        mTvTitle.setText(strTitle);
    }

    /**
     * 标题设置为一个string
     *
     * @param strTitle 为标题的字符串
     */
    public void setTitle(String strTitle) {
        mTvTitle.setText(strTitle);
    }

    /**
     * 设置标题
     *
     * @param resTitle 为标题描述信息的资源id
     */
    public void setTitle(@StringRes int resTitle) {
        mTvTitle.setText(resTitle);
    }

    /**
     * 设置titlebar的背景
     *
     * @param resId 为要设置背景的资源id
     */
    public void setBarBackground(@DrawableRes int resId) {
        // Background goes on the view with id rootview, which initBasicView cached.
        mRootView.setBackgroundResource(resId);
    }

    /**
     * 设置titlebar的背景颜色
     *
     * @param color 为一个argb颜色
     */
    public void setBarBackgroundColor(@ColorInt int color) {
        mRootView.setBackgroundColor(color);
    }

    /**
     * 设置第二个标题文字
     * @param strTitle
     */
    public void setTvTitleSecond(String strTitle) {
        mTvTitleSecond.setText(strTitle);
    }

    /**
     * 设置第二个标题文字
     * @param resTitle
     */
    public void setTvTitleSecond(@StringRes int resTitle) {
        mTvTitleSecond.setText(resTitle);
    }

    /**
     * Hiding uses GONE, so the line also gives up its space in the layout.
     */
    public void hideTvTitleSecond() {
        mTvTitleSecond.setVisibility(View.GONE);
    }

    public void showTvTitleSecond() {
        mTvTitleSecond.setVisibility(View.VISIBLE);
    }


}
