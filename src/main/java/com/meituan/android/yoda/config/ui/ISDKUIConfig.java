/*
 * Extends the business UI hooks with colours and drawables for the toolbar, buttons, dialogs and
 * progress states. DefaultSDKUIConfig supplies defaults. Each colour getter checks its field
 * against INVALID_RESOURCE_ID, reads a colour resource through Utils.getColor on the first call,
 * and caches the result in that field. Every drawable and text getter except the toolbar title
 * returns null, so this class supplies none of those values itself. The cursor colour is derived
 * from the primary colour rather than from a resource of its own.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;

public interface ISDKUIConfig extends IBusinessUIConfig {

    /**
     * Marks a colour field as not yet resolved. A resolved colour whose int value is -1 (opaque
     * white, 0xFFFFFFFF) matches this marker, so that colour is looked up again on every call,
     * though it gives the same result.
     */
    int INVALID_RESOURCE_ID = -1;

    // THEME
    boolean usingNewConfigAPI();

    boolean usingBusinessTheme();

    // TOOLBAR
    int getPrimaryColor();

    int getToolbarBackArrowColor();

    int getToolbarTitleColor();

    Drawable getToolbarBackgroundDrawable();


    // FRAME (占位)
    int getFrameColor();

    // OTHERS

    int getCursorColor();

    int getTextColor();

    // BUTTON
    int getBackgroundActiveColor();

    int getBackgroundNormalColor();

    int getBackgroundBanColor();

    Drawable getButtonBackgroundDrawable();

    /**
     * 容器Background
     *
     * @return Drawable
     */
    Drawable getContainerBackgroundDrawable();

    /**
     * 输入弹窗和图片弹窗的背景色
     *
     * @return Drawable
     */
    Drawable getDialogBackgroundDrawable();

    /**
     * 滑块错误弹窗里的背景色
     *
     * @return Drawable
     */
    Drawable getDialogSlideErrorBackgroundDrawable();

    /**
     * 滑动验证中刷新按钮
     */
    Drawable getSlideProgressDrawable();

    /**
     * 滑动验证中刷新标题
     */
    String getSlideDialogTitle();

    /**
     * 三方专用验证中刷新按钮
     */
    Drawable getKeyProgressDrawable();

    /**
     * 成功时drawable
     */
    Drawable getSuccessProgressDrawable();

    /**
     * 失败时drawable
     */
    Drawable getFailedProgressDrawable();


    /**
     * A subclass can preset any protected colour field to a value other than -1, and the getter
     * then returns it without reading resources.
     */
    class DefaultSDKUIConfig implements ISDKUIConfig {

        // THEME
        protected int mPrimaryColor = INVALID_RESOURCE_ID;
        protected int mToolbarBackArrowColor = INVALID_RESOURCE_ID;
        protected int mToolbarTitleColor = INVALID_RESOURCE_ID;

        // FRAME
        protected int mFrameColor = INVALID_RESOURCE_ID;

        // OTHERS
        protected int mCursorColor = INVALID_RESOURCE_ID;
        /**
         * Backs getTextColor despite its name.
         */
        protected int mClickableTextColor = INVALID_RESOURCE_ID;

        // BUTTON BACKGROUND
        protected int mVerifyButtonBackgroundActiceColor = INVALID_RESOURCE_ID;
        protected int mVerifyButtonBackgroundNormalColor = INVALID_RESOURCE_ID;
        protected int mVerifyButtonBackgroundBanColor = INVALID_RESOURCE_ID;

        @Override
        public int getTheme() {
            // Returns the base SDK style no matter what the colour fields hold.
            return R.style.YodaThemeBase;
        }

        @Override
        public boolean usingBusinessTheme() {
            // By default the SDK theme is used instead of a business one, and the new config API
            // is reported as in use.
            return false;
        }

        @Override
        public boolean usingNewConfigAPI() {
            return true;
        }

        // THEME
        @Override
        public int getPrimaryColor() {
            // On the first call the field is -1, so the resource colour is read and assigned
            // inside the expression. Later calls return the cached value.
            return mPrimaryColor !=
                    INVALID_RESOURCE_ID ? mPrimaryColor : (mPrimaryColor = Utils.getColor(R.color.yoda_colorPrimary));
        }

        @Override
        public int getToolbarBackArrowColor() {
            return mToolbarBackArrowColor
                    != INVALID_RESOURCE_ID ? mToolbarBackArrowColor : (mToolbarBackArrowColor = Utils.getColor
                    (R.color.yoda_default_status_arrow_color));
        }

        @Override
        public int getToolbarTitleColor() {
            return mToolbarTitleColor
                    != INVALID_RESOURCE_ID ? mToolbarTitleColor : (mToolbarTitleColor = Utils.getColor
                    (R.color.yoda_default_status_title_color));
        }

        @Override
        public Drawable getToolbarBackgroundDrawable() {
            // Builds a new ColorDrawable on every call instead of caching one, so each caller gets
            // its own instance.
            return new ColorDrawable(Utils.getColor(R.color.yoda_default_status_background_color));
        }


        // FRAME
        @Override
        public int getFrameColor() {
            return mFrameColor !=
                    INVALID_RESOURCE_ID ? mFrameColor : (mFrameColor = Utils.getColor(R.color.yoda_default_frame_color));
        }

        // OTHERS
        @Override
        public int getCursorColor() {
            // Falls back to getPrimaryColor, so a preset mPrimaryColor also becomes the cursor
            // colour. Once cached, later changes to mPrimaryColor no longer affect the cursor.
            return mCursorColor !=
                    INVALID_RESOURCE_ID ? mCursorColor : (mCursorColor = getPrimaryColor());
        }

        @Override
        public int getTextColor() {
            return mClickableTextColor != INVALID_RESOURCE_ID ? mClickableTextColor : (mClickableTextColor =
                    Utils.getColor(R.color.yoda_default_text_color));
        }

        // BUTTON BACKGROUND
        @Override
        public int getBackgroundActiveColor() {
            // Same lazy lookup and caching as the other colour getters; the field name is spelled
            // mVerifyButtonBackgroundActiceColor.
            return mVerifyButtonBackgroundActiceColor != INVALID_RESOURCE_ID ? mVerifyButtonBackgroundActiceColor :
                    (mVerifyButtonBackgroundActiceColor = Utils.getColor(R.color
                            .yoda_default_btn_background_active_color));
        }

        @Override
        public int getBackgroundNormalColor() {
            return mVerifyButtonBackgroundNormalColor != INVALID_RESOURCE_ID ?
                    mVerifyButtonBackgroundNormalColor : (mVerifyButtonBackgroundNormalColor = Utils.getColor(R
                    .color.yoda_default_btn_background_normal_color));
        }

        @Override
        public int getBackgroundBanColor() {
            return mVerifyButtonBackgroundBanColor != INVALID_RESOURCE_ID ? mVerifyButtonBackgroundBanColor :
                    (mVerifyButtonBackgroundBanColor = Utils.getColor(R.color
                            .yoda_default_btn_background_ban_color));
        }

        @Override
        public Drawable getButtonBackgroundDrawable() {
            return null;
        }

        @Override
        public String getToolbarTitle() {
            // Returns an empty string rather than null, unlike getSnackBar, where null means no
            // snackbar is shown.
            return "";
        }

        @Override
        public String getSnackBar() {
            return null;
        }

        @Override
        public ViewInfo getViewWhenMobilePhoneUnavailable() {
            return null;
        }

        @Override
        public int getLoadingStyle() {
            // The default loading style is the fixed value 1.
            return 1;
        }

        @Override
        public Drawable getContainerBackgroundDrawable() {
            // From here on every drawable and title getter returns null, leaving those elements
            // without a value from this default config.
            return null;
        }

        @Override
        public Drawable getDialogBackgroundDrawable() {
            return null;
        }

        @Override
        public Drawable getDialogSlideErrorBackgroundDrawable() {
            return null;
        }

        @Override
        public Drawable getSlideProgressDrawable() {
            return null;
        }

        @Override
        public String getSlideDialogTitle() {
            return null;
        }

        @Override
        public Drawable getKeyProgressDrawable() {
            return null;
        }

        @Override
        public Drawable getSuccessProgressDrawable() {
            return null;
        }

        @Override
        public Drawable getFailedProgressDrawable() {
            return null;
        }
    }
}
