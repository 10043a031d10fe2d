/*
 * Holds the settings for the login screens: resource ids for colours, drawables, a string and a
 * style, some visibility flags, a login mode, a find-password text and two click listeners.
 * Callers fill a nested Builder, whose fields start with preset defaults, and call build().
 * build() passes the builder to the constructor, which copies every builder field into the theme
 * at that moment. After that the theme is read through getters. Only three flags (Waimai sign-up
 * text, keep-password and tenant) can still be changed through setters on the built theme.
 */
package com.meituan.epassport.theme;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.view.View;

import com.meituan.epassport.R;

public class EPassportTheme {
    @ColorRes
    private int mThemeColor;
    @DrawableRes
    private int mBtnDrawable;
    @DrawableRes
    private int mLogoResId;
    /**
     * Login mode read by getLoginType(). The builder defaults it to ACCOUNT_MOBILE, but
     * loginType(null) is stored without a check, so this can be null.
     */
    private LoginType mLoginType;
    @StringRes
    private int loginRightTopTxt;
    @DrawableRes
    private int backButtonDrawable;
    @DrawableRes
    private int popupMenuSelectedIcon;
    @StyleRes
    private int themeId;
    @ColorRes
    private int backgroundColor;
    /**
     * Listener reference taken as-is from the builder. It stays null when
     * toolbarRightClickListener was never called.
     */
    private View.OnClickListener toolbarRightClickListener;
    private boolean showRegionCode;
    private boolean showTenant;
    /**
     * Text and listener for the find-password view. Both come straight from the builder and are
     * null unless their builder methods were called.
     */
    private String findPwdText;
    private View.OnClickListener findPwdTvClickListener;
    private boolean showLoginWarningTxt;
    @DrawableRes
    private int mCheckedDrawableResId;
    @DrawableRes
    private int mUncheckedDrawableResId;
    private int keepPwdHintColor;
    private boolean showWaimaiSignUpTxt;
    /**
     * Copied from the builder's databaseOpened(boolean), default false. The built theme has no
     * setter for it.
     */
    private boolean mDatabaseOpened;
    private int mToolbarBackgroundColor;
    private int mToolbarTitleColor;
    /**
     * The constructor does not fill this flag, so it is false until setShowKeepPwd(true) is called
     * on the built theme.
     */
    private boolean isShowKeepPwd;
    private boolean showRegisterText;

    /**
     * Copies each builder field one by one, so the theme keeps the values the builder held when it
     * ran. Later builder calls only affect themes built afterwards. Being public, it can also be
     * called directly with a Builder instead of going through build().
     */
    public EPassportTheme(Builder builder) {
        this.backgroundColor = -1;
        this.showRegisterText = true;
        this.mThemeColor = builder.themeColor;
        this.mBtnDrawable = builder.buttonDrawable;
        this.mLogoResId = builder.logoResourceId;
        this.mLoginType = builder.loginType;
        this.showRegionCode = builder.showRegionCode;
        this.loginRightTopTxt = builder.loginRightTopTxt;
        this.backButtonDrawable = builder.backButtonDrawable;
        this.popupMenuSelectedIcon = builder.popupMenuSelectedIcon;
        this.toolbarRightClickListener = builder.toolbarRightClickListener;
        this.themeId = builder.themeId;
        this.showLoginWarningTxt = builder.showLoginWarningTxt;
        this.findPwdText = builder.findPwdText;
        this.findPwdTvClickListener = builder.findPwdTvClickListener;
        this.backgroundColor = builder.backgroundColor;
        this.mUncheckedDrawableResId = builder.uncheckedDrawableResId;
        this.mCheckedDrawableResId = builder.checkedDrawableResId;
        this.keepPwdHintColor = builder.keepPwdHintColor;
        this.mToolbarBackgroundColor = builder.toolbarBackgroundColor;
        this.mToolbarTitleColor = builder.toolbarTitleColor;
        this.showWaimaiSignUpTxt = builder.showWaimaiSignUpTxt;
        this.mDatabaseOpened = builder.mDatabaseOpened;
        // The builder fills this through showRegisterInLogin(boolean), whose name differs from the
        // field. Its default is true.
        this.showRegisterText = builder.showRegisterText;
        this.showTenant = builder.showTenant;
    }

    public boolean isDatabaseOpened() {
        return this.mDatabaseOpened;
    }

    public boolean isShowWaimaiSignUpTxt() {
        return this.showWaimaiSignUpTxt;
    }

    /**
     * Changes an already-built theme, so any code holding this instance sees the new value on its
     * next isShowWaimaiSignUpTxt() call.
     */
    public void setShowWaimaiSignUpTxt(boolean showWaimaiSignUpTxt) {
        this.showWaimaiSignUpTxt = showWaimaiSignUpTxt;
    }

    /**
     * Chosen through Builder.loginType; ACCOUNT_MOBILE is used when the caller never sets it.
     */
    public enum LoginType {
        ACCOUNT,        // 目前仅用户名登录
        MOBILE,         // 目前仅手机号登录
        ACCOUNT_MOBILE, // 先用户名，再手机号登录
        MOBILE_ACCOUNT  // 先手机号，再用户名登录
    }

    public int getToolbarTitleColor() {
        return this.mToolbarTitleColor;
    }

    public int getToolbarBackgroundColor() {
        return this.mToolbarBackgroundColor;
    }

    public int getKeepPwdHintColor() {
        return this.keepPwdHintColor;
    }

    public int getCheckedDrawableResId() {
        return this.mCheckedDrawableResId;
    }

    public int getUncheckedDrawableResId() {
        return this.mUncheckedDrawableResId;
    }

    /**
     * Returns false unless setShowKeepPwd(true) has run, because no builder option fills this
     * flag.
     */
    public boolean isShowKeepPwd() {
        return this.isShowKeepPwd;
    }

    public void setShowKeepPwd(boolean showKeepPwd) {
        this.isShowKeepPwd = showKeepPwd;
    }

    /**
     * Colour resource id from the builder. It is -1 when backgroundColor(int) was never called.
     */
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public boolean isShowTenant() {
        return this.showTenant;
    }

    /**
     * Like the other two setters, this overwrites the value the builder supplied at build time.
     */
    public void setShowTenant(boolean showTenant) {
        this.showTenant = showTenant;
    }

    public boolean isShowLoginWarningTxt() {
        return this.showLoginWarningTxt;
    }

    public boolean isShowRegionCode() {
        return this.showRegionCode;
    }

    public int getThemeColor() {
        return this.mThemeColor;
    }

    public int getPopupMenuSelectedIcon() {
        return this.popupMenuSelectedIcon;
    }

    public int getBtnDrawable() {
        return this.mBtnDrawable;
    }

    /**
     * -1 when logoResId was never called on the builder. getLoginRightTopTxt() and getThemeId()
     * likewise return -1 when their builder methods were skipped.
     */
    public int getLogoResId() {
        return this.mLogoResId;
    }

    public LoginType getLoginType() {
        return this.mLoginType;
    }

    public int getLoginRightTopTxt() {
        return this.loginRightTopTxt;
    }

    public int getBackButtonDrawable() {
        return this.backButtonDrawable;
    }

    public int getThemeId() {
        return this.themeId;
    }

    public boolean isShowRegisterText() {
        return this.showRegisterText;
    }

    public String getFindPwdText() {
        return this.findPwdText;
    }

    public View.OnClickListener getFindPwdTvClickListener() {
        return this.findPwdTvClickListener;
    }

    public View.OnClickListener getToolbarRightClickListener() {
        return this.toolbarRightClickListener;
    }

    /**
     * Collects settings through setter methods that each return this, so calls can be chained
     * before build(). Every field has a default, so build() works even when no setter was called.
     */
    public static class Builder {
        /**
         * Defaults point at the library's own resources. Logo, top-right text, style and
         * background start at -1, and the toolbar title colour starts at 0.
         */
        @ColorRes private int themeColor = R.color.biz_theme_color;
        @DrawableRes private int buttonDrawable = R.drawable.biz_default_btn_bg;
        @DrawableRes private int logoResourceId = -1;
        private LoginType loginType = LoginType.ACCOUNT_MOBILE;
        private boolean showRegionCode = false;
        private boolean showTenant = false;
        private boolean showLoginWarningTxt = true;
        private boolean showWaimaiSignUpTxt = false;
        @StringRes private int loginRightTopTxt = -1;
        @DrawableRes private int backButtonDrawable = R.drawable.biz_back;
        @DrawableRes private int popupMenuSelectedIcon = R.drawable.biz_list_item_selected;
        @StyleRes private int themeId = -1;
        @ColorRes private int backgroundColor = -1;
        /**
         * Both checked and unchecked defaults are R.color ids (biz_checked, biz_unchecked), while
         * callers may replace them through checkedDrawableResId and uncheckedDrawableResId.
         */
        @DrawableRes private int checkedDrawableResId = R.color.biz_checked;
        private int uncheckedDrawableResId = R.color.biz_unchecked;
        @ColorRes private int keepPwdHintColor = R.color.biz_login_tab_normal;
        @ColorRes private int toolbarBackgroundColor = R.color.biz_white;
        @ColorRes private int toolbarTitleColor = 0;
        private View.OnClickListener toolbarRightClickListener;
        private String findPwdText;
        private View.OnClickListener findPwdTvClickListener;
        private boolean mDatabaseOpened = false;
        private boolean showRegisterText = true;

        public Builder() {
        }

        public Builder toolbarBackgroundColor(@ColorRes int toolbarBackgroundColor) {
            this.toolbarBackgroundColor = toolbarBackgroundColor;
            return this;
        }

        public Builder toolbarTitleColor(@ColorRes int toolbarTitleColor) {
            this.toolbarTitleColor = toolbarTitleColor;
            return this;
        }

        public Builder backgroundColor(@ColorRes int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder keepPwdHintColor(@ColorRes int keepPwdHintColor) {
            this.keepPwdHintColor = keepPwdHintColor;
            return this;
        }

        public Builder themeColor(@ColorRes int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder showLoginWarningTxt(boolean show) {
            this.showLoginWarningTxt = show;
            return this;
        }

        public Builder showWaimaiSignUpTxt(boolean show) {
            this.showWaimaiSignUpTxt = show;
            return this;
        }

        public Builder buttonDrawable(@DrawableRes int buttonDrawable) {
            this.buttonDrawable = buttonDrawable;
            return this;
        }

        public Builder logoResId(@DrawableRes int logoResId) {
            this.logoResourceId = logoResId;
            return this;
        }

        /**
         * Accepts any value including null; no check is made here or in the constructor.
         */
        public Builder loginType(LoginType type) {
            this.loginType = type;
            return this;
        }

        public Builder showRegionCode(boolean showRegionCode) {
            this.showRegionCode = showRegionCode;
            return this;
        }

        public Builder showTenant(boolean showTenant) {
            this.showTenant = showTenant;
            return this;
        }

        public Builder loginRightTopTxt(@StringRes int text) {
            this.loginRightTopTxt = text;
            return this;
        }

        public Builder popupMenuSelectedIcon(@DrawableRes int res) {
            this.popupMenuSelectedIcon = res;
            return this;
        }

        public Builder themeId(@StyleRes int themeId) {
            this.themeId = themeId;
            return this;
        }

        /**
         * The same listener reference is handed back later by getToolbarRightClickListener().
         */
        public Builder toolbarRightClickListener(View.OnClickListener listener) {
            this.toolbarRightClickListener = listener;
            return this;
        }

        public Builder backButtonDrawable(@DrawableRes int drawable) {
            this.backButtonDrawable = drawable;
            return this;
        }

        public Builder findPwdText(String text) {
            this.findPwdText = text;
            return this;
        }

        public Builder findPwdTvClickListener(View.OnClickListener clickListener) {
            this.findPwdTvClickListener = clickListener;
            return this;
        }

        public Builder checkedDrawableResId(@DrawableRes int res) {
            this.checkedDrawableResId = res;
            return this;
        }

        public Builder uncheckedDrawableResId(@DrawableRes int res) {
            this.uncheckedDrawableResId = res;
            return this;
        }

        public Builder databaseOpened(boolean isOpen) {
            this.mDatabaseOpened = isOpen;
            return this;
        }

        /**
         * Sets the value later returned by isShowRegisterText(); the default is true.
         */
        public Builder showRegisterInLogin(boolean showRegisterText) {
            this.showRegisterText = showRegisterText;
            return this;
        }

        /**
         * Each call constructs a new theme from the builder's current values. The builder can be
         * reused or changed afterwards without touching themes already built.
         */
        public EPassportTheme build() {
            return new EPassportTheme(this);
        }
    }
}
