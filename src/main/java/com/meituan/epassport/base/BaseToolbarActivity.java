/*
 * Wraps a subclass layout inside a shared toolbar layout, tints the status bar, and offers
 * protected setters for styling the toolbar. initContentView must run first: it sets the content
 * view, creates the tint manager, asks the subclass's builder() hook for UIParams, and only when a
 * toolbar is requested looks up the toolbar views and applies those params to them. Each toolbar
 * setter checks its view for null, so after a toolbar-less init, or after setToolbarView, those
 * setters do nothing. The status bar setters instead use the tint manager directly, so they depend
 * on initContentView having run.
 */
package com.meituan.epassport.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Stays null unless initContentView ran with isShowToolbar true; the setters read that null as
     * "no toolbar".
     */
    private Toolbar mToolbar;

    private TextView mLeftView;

    private TextView mRightView;

    private TextView mTitleView;

    /**
     * Null when builder() returns null, in which case initToolbarParams applies nothing and
     * showBackButton uses the default back icon.
     */
    private UIParams mUIParams;

    /**
     * Created in initContentView and used without a null check by setStatusBarTintResource and
     * setStatusBarTintAlpha, so those must be called after init.
     */
    private SystemBarTintManager mTintManager;

    private View mDivider;

    /**
     * The subclass layout is inflated last, into content_container of the base layout, so it sits
     * beneath whatever the base layout places around that container.
     */
    protected void initContentView(@LayoutRes int resLayoutId, boolean isShowToolbar) {
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zygotekit_activity_base_toolbar);
        // The translucent status flag is only used from API 19 upward, so older devices skip it
        // and rely on the tint alone.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        // A default tint, which initToolbarParams replaces with UIParams.statusBarColor when
        // params exist.
        mTintManager.setStatusBarTintResource(R.color.zygotekit_toolbar_bg);
        UIParams.Builder builder = builder();
        // The hook runs once per init, and its result is kept for getUIParams and showBackButton.
        mUIParams = (builder != null) ? builder.build() : null;
        if (isShowToolbar) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mLeftView = (TextView) findViewById(R.id.toolbar_left);
            mTitleView = (TextView) findViewById(R.id.toolbar_title);
            mRightView = (TextView) findViewById(R.id.toolbar_right);
            mDivider = findViewById(R.id.divider);
            mToolbar.setVisibility(View.VISIBLE);
            // Must follow the lookups above, because each setter it calls skips a view that is
            // still null.
            initToolbarParams();
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.content_container);
        // Passing true attaches the inflated layout to the container at once, so nothing else has
        // to add it.
        LayoutInflater.from(this).inflate(resLayoutId, container, true);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void initContentView(@LayoutRes int resLayoutId) {
        initContentView(resLayoutId, false);
    }

    protected UIParams getUIParams() {
        return mUIParams;
    }

    /**
     * Default hook returning null, which means no toolbar styling. An override returns a Builder,
     * and any field it leaves unset keeps the Builder's default resource.
     */
    protected UIParams.Builder builder() {
        return null;
    }

    private void initToolbarParams() {
        if (mUIParams != null) {
            setStatusBarTintResource(mUIParams.statusBarColor);
            setToolbarBackground(mUIParams.toolbarColor);
            // One text color is shared by the left, title and right views.
            setLeftViewTextColor(mUIParams.toolbarTextColor);
            setToolbarTitleColor(mUIParams.toolbarTextColor);
            setRightViewTextColor(mUIParams.toolbarTextColor);
            setToolbarTitleSize(mUIParams.titleSize);
            setToolbarDividerColor(mUIParams.toolbarDividerColor);
        }
    }

    /**
     * The icon comes from backButtonRes when params exist, otherwise from the built-in back
     * drawable; setBackButtonImage also makes a tap finish the activity.
     */
    protected void showBackButton() {
        UIParams params = getUIParams();
        setBackButtonImage(params != null ?
                params.backButtonRes :
                R.mipmap.zygotekit_toolbar_back);
    }

    /**
     * Clearing the three view references makes later title and left or right setters no-ops,
     * instead of touching views that were removed from the toolbar.
     */
    protected void setToolbarView(View view) {
        if (mToolbar != null) {
            mLeftView = null;
            mTitleView = null;
            mRightView = null;
            mToolbar.removeAllViews();
            mToolbar.addView(view);
        }
    }

    protected void setToolbarBackground(@ColorRes int resId) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, resId));
        }
    }

    /**
     * Converts dp to px and rounds to nearest: at density 1.5, 45 dp gives 67.5 + 0.5 = 68 px.
     * Fresh layout params replace the old ones, so any earlier margins or rules on the toolbar are
     * dropped.
     */
    protected void setToolbarHeight(int dpValue) {
        if (mToolbar != null) {
            final float scale = getResources().getDisplayMetrics().density;
            final int pxValue = (int) (dpValue * scale + 0.5f);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pxValue);
            mToolbar.setLayoutParams(params);
        }
    }

    protected void setToolbarTitle(@StringRes int resId) {
        if (mTitleView != null) {
            mTitleView.setText(getString(resId));
        }
    }

    protected void setToolbarTitle(String text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    protected void setToolbarTitleColor(@ColorRes int resId) {
        if (mTitleView != null) {
            mTitleView.setTextColor(ContextCompat.getColor(this, resId));
        }
    }

    /**
     * The size is read as sp, for example the Builder default of 15.
     */
    protected void setToolbarTitleSize(float size) {
        if (mTitleView != null) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    protected void setLeftClickListener(View.OnClickListener listener) {
        if (mLeftView != null) {
            mLeftView.setOnClickListener(listener);
        }
    }


    protected void setLeftViewText(@StringRes int resId) {
        if (mLeftView != null) {
            mLeftView.setText(getString(resId));
        }
    }

    protected void setLeftViewTextColor(@ColorRes int resId) {
        if (mLeftView != null) {
            mLeftView.setTextColor(ContextCompat.getColor(this, resId));
        }
    }


    protected void setLeftViewTextSize(int size) {
        if (mLeftView != null) {
            mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * The drawable goes in the start (left) slot; setRightViewImage uses the end (right) slot
     * instead.
     */
    protected void setLeftViewImage(@DrawableRes int resId) {
        if (mLeftView != null) {
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, resId),
                    null, null, null);
        }
    }

    /**
     * Besides the icon, this replaces any listener from setLeftClickListener with one that
     * finishes the activity; a later setLeftClickListener call overrides it again.
     */
    protected void setBackButtonImage(@DrawableRes int resId) {
        if (mLeftView != null) {
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, resId),
                    null, null, null);
            mLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setRightClickListener(View.OnClickListener listener) {
        if (mRightView != null) {
            mRightView.setOnClickListener(listener);
        }
    }


    protected void setRightViewText(@StringRes int resId) {
        if (mRightView != null) {
            mRightView.setText(getString(resId));
        }
    }

    protected void setRightViewTextColor(@ColorRes int resId) {
        if (mRightView != null) {
            mRightView.setTextColor(ContextCompat.getColor(this, resId));
        }
    }


    protected void setRightViewTextSize(int size) {
        if (mRightView != null) {
            mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    protected void setRightViewImage(@DrawableRes int resId) {
        if (mRightView != null) {
            mRightView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(this, resId), null);
        }
    }


    /**
     * Define status bar tint color based on color resource.
     *
     * @param resId res id
     */
    protected void setStatusBarTintResource(int resId) {
        mTintManager.setStatusBarTintResource(resId);
    }

    /**
     * Define status bar alpha.
     *
     * @param alpha alpha
     */
    protected void setStatusBarTintAlpha(float alpha) {
        mTintManager.setStatusBarAlpha(alpha);
    }

    /**
     * Guarded on mToolbar but writes to mDivider, which is looked up in the same branch of
     * initContentView.
     */
    protected void setToolbarDividerColor(@ColorRes int resId) {
        if (mToolbar != null) {
            mDivider.setBackgroundColor(ContextCompat.getColor(this, resId));
            mDivider.setVisibility(View.VISIBLE);
        }
    }

    protected void hideToolbarDivider() {
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * A set of resource ids and a size copied from a Builder when it is constructed.
     */
    public static class UIParams {

        int statusBarColor;

        int toolbarColor;

        int tabColor;

        int backButtonRes;

        int toolbarTextColor;

        int titleSize;

        int toolbarDividerColor;

        public UIParams(Builder builder) {
            this.statusBarColor = builder.statusBarColor;
            this.toolbarColor = builder.toolbarColor;
            this.tabColor = builder.tabColor;
            this.backButtonRes = builder.backButtonRes;
            this.toolbarTextColor = builder.toolbarTextColor;
            this.titleSize = builder.titleSize;
            this.toolbarDividerColor = builder.toolbarDividerColor;
        }

        public static class Builder {

            /**
             * Defaults point at the library's own resources, so a subclass only sets the values
             * that differ.
             */
            int statusBarColor = R.color.status_bar_color;
            int toolbarColor = R.color.color_white;
            int tabColor = R.color.color_white;
            int backButtonRes = R.mipmap.zygotekit_toolbar_back;
            int toolbarTextColor = R.color.color_black;
            int toolbarDividerColor = R.color.toolbar_divider_color;
            int titleSize = 15;

            public Builder statusBarColor(@ColorRes int res) {
                this.statusBarColor = res;
                return this;
            }

            public Builder toolbarColor(@ColorRes int res) {
                this.toolbarColor = res;
                return this;
            }

            public Builder tabColor(@ColorRes int res) {
                this.tabColor = res;
                return this;
            }

            public Builder backButtonRes(@DrawableRes int res) {
                this.backButtonRes = res;
                return this;
            }

            public Builder toolbarTextColor(@ColorRes int res) {
                this.toolbarTextColor = res;
                return this;
            }

            public Builder titleSize(int size) {
                this.titleSize = size;
                return this;
            }

            public Builder toolbarDividerColor(@ColorRes int res) {
                this.toolbarDividerColor = res;
                return this;
            }

            /**
             * Each call creates a new UIParams from the current values, so later Builder changes
             * do not affect params already built.
             */
            public UIParams build() {
                return new UIParams(this);
            }
        }
    }
}
