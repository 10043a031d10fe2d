/*
 * Plain title bar with a single text title and an optional icon inside a clickable container, over
 * the shared back view and right buttons. The constructor attaches the layout to root and calls
 * initView, which runs initBasicView before finding the title, container and icon. Every setter
 * then forwards to those cached views.
 */
package com.sankuai.xm.ui.titlebar;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

public class NNormalTitleBar extends NAbstractTitleBar {

    private TextView mTvTitle;
    private ImageView mImTitleIcon;
    private View mTitleContainer;

    public NNormalTitleBar(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.new_titlebar_normal, root, true);

        initView(view);
    }

    protected void initView(View view) {
        initBasicView(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTitleContainer = view.findViewById(R.id.title_container);
        mImTitleIcon = (ImageView) view.findViewById(R.id.im_title_icon);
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
     * 标题设置为一个CharSequence
     *
     * @param strTitle 为标题的CharSequence
     */
    public void setTitle(CharSequence strTitle) {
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
     * 设置标题文本颜色
     */
    public void setTitleTextColor(@DrawableRes int resid) {
        // resid is passed to getColor, so it must name a color resource, whatever its annotation
        // says.
        mTvTitle.setTextColor(mTvTitle.getResources().getColor(resid));
    }

    /**
     * 设置标题的点击事件
     *
     * @param listener
     */
    public void settitleOnClickListener(View.OnClickListener listener) {
        // Clicks are taken on the whole container, so taps on the icon also count as title clicks.
        mTitleContainer.setOnClickListener(listener);
    }

    public void setTitleIconDrawable(@DrawableRes int resDrawable) {
        mImTitleIcon.setImageResource(resDrawable);
    }

    public void showTitleIcon() {
        mImTitleIcon.setVisibility(View.VISIBLE);
    }

    public void hideTitleIcon() {
        // GONE removes the icon from the layout, so the title text can take its space.
        mImTitleIcon.setVisibility(View.GONE);
    }

    /**
     * The animation runs on the icon only; the title text does not move.
     */
    public void startTitleIconAnim(Animation anim) {
        mImTitleIcon.startAnimation(anim);
    }

}
