/*
 * Base for the title bars: each subclass inflates its own layout and calls initBasicView. That
 * method inflates the left and right ViewStubs and caches the back container, the back image and
 * text, and three right buttons. All later setters, show and hide methods only forward to those
 * cached views, so initBasicView must run first or they throw NullPointerException. mRootView is
 * cached here for subclasses to style the bar background.
 */
package com.sankuai.xm.ui.titlebar;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

public class NAbstractTitleBar {

    protected ViewStub mLeftViewStub;
    protected LinearLayout mBackView;
    protected ImageView mImgBack;
    protected TextView mTextBack;

    protected ViewStub mRightViewStub;
    protected TextView mRightTextButton;
    protected ImageView mRightImageButton2;
    protected ImageView mRightImageButton3;

    protected View mRootView;

    public interface IFinishView {
        public void onViewFinish();
    }

    protected IFinishView listener;

    /**
     * The layout passed in must contain the root, both stub ids and every child id looked up
     * below; a missing id yields null fields or a failed cast.
     */
    protected void initBasicView(View view) {

        mRootView = view.findViewById(R.id.rootview);

        mLeftViewStub = (ViewStub) view.findViewById(R.id.titlebar_left_view);
        mRightViewStub = (ViewStub) view.findViewById(R.id.title_bar_right_view);

        // A ViewStub can be inflated once, since inflating removes it from its parent, so this
        // method must run only once per layout; a second call would find no stub.
        View mLeftView = mLeftViewStub.inflate();
        mBackView = (LinearLayout) mLeftView.findViewById(R.id.ly_back_view);
        mImgBack = (ImageView) mLeftView.findViewById(R.id.img_back);
        mTextBack = (TextView) mLeftView.findViewById(R.id.text_back);

        View mRightView = mRightViewStub.inflate();
        mRightTextButton = (TextView) mRightView.findViewById(R.id.btn_right_text_button);
        mRightImageButton2 = (ImageView) mRightView.findViewById(R.id.btn_right_image_button2);
        mRightImageButton3 = (ImageView) mRightView.findViewById(R.id.btn_right_image_button3);
    }

    /*****************************************************Back Btn  Begin**************************************************************/
    public void setListener(IFinishView listener) {
        this.listener = listener;
    }

    /**
     * Hides the whole back container, image and text together, unlike hideImageBack or
     * hideTextBack.
     */
    public void hideBackView() {
        mBackView.setVisibility(View.GONE);
    }

    /**
     * The listener goes on the container, so taps on the image, the text or the space between them
     * all trigger it.
     */
    public void setOnBackListener(View.OnClickListener listener) {
        mBackView.setOnClickListener(listener);
    }

    public void setBackImage(@DrawableRes int ResId) {
        mImgBack.setImageResource(ResId);
    }

    public void setTextBack(String strBack) {
        mTextBack.setText(strBack);
    }

    public void setStrBack(@StringRes int stringResId) {
        mTextBack.setText(stringResId);
    }

    /**
     * Image and text visibility are set independently; their starting state comes from the layout.
     */
    public void showTextBack() {
        mTextBack.setVisibility(View.VISIBLE);
    }

    public void hideTextBack() {
        mTextBack.setVisibility(View.GONE);
    }

    public void showImageBack() {
        mImgBack.setVisibility(View.VISIBLE);
    }

    public void hideImageBack() {
        mImgBack.setVisibility(View.GONE);
    }
    /*****************************************************Back Btn  End**************************************************************/


    /****************************************Right Btn1  Begin*****************************************************/
    public void setRightTextButtonText(String strText) {
        mRightTextButton.setText(strText);
    }

    public void setRightTextButtonListener(View.OnClickListener listener) {
        mRightTextButton.setOnClickListener(listener);
    }

    /**
     * A disabled button stays visible but ignores clicks.
     */
    public void setRightTextButtonEnable(boolean isEnable) {
        mRightTextButton.setEnabled(isEnable);
    }

    /**
     * Overload that resolves the text from a string resource.
     */
    public void setRightTextButtonText(@StringRes int resid) {
        mRightTextButton.setText(resid);
    }

    public void showRightTextButton() {
        mRightTextButton.setVisibility(View.VISIBLE);
    }

    public void hideRightTextButton() {
        mRightTextButton.setVisibility(View.GONE);
    }
    /*****************************************************Right Btn1  end**************************************************************/

    /*****************************************************Right Btn2  Begin**************************************************************/
    public void setRightImageButton2Resource(@DrawableRes int resid) {
        mRightImageButton2.setImageResource(resid);
    }

    public void setRightImageButton2Listener(View.OnClickListener listener) {
        mRightImageButton2.setOnClickListener(listener);
    }

    public void showRightImageButton2() {
        mRightImageButton2.setVisibility(View.VISIBLE);
    }

    public void hideRightImageButton2() {
        mRightImageButton2.setVisibility(View.GONE);
    }
    /*****************************************************Right Btn2  end**************************************************************/


    /**********************************************Right Btn3  Begin************************************************************************/

    public void setRightImageButton3Listener(View.OnClickListener listener) {
        mRightImageButton3.setOnClickListener(listener);
    }

    public void setRightImageButton3Resource(@DrawableRes int resid) {
        mRightImageButton3.setImageResource(resid);
    }

    public void showRightImageButton3() {
        mRightImageButton3.setVisibility(View.VISIBLE);
    }

    public void hideRightImageButton3() {
        mRightImageButton3.setVisibility(View.GONE);
    }


    /********************************************Right Btn3  END********************************************************************/

    /**********************************************Anim  Begin************************************************************************/
    public void startImgButton2Anim(Animation anim) {
        mRightImageButton2.startAnimation(anim);
    }

}
