/*
 * Adapts a business-supplied UI config into the SDK's default UI config. It reads the business
 * theme's style attributes once, when the object is built, and answers each getter from those
 * parsed values. A getter falls back to the superclass default when its value is still -1 or null.
 * setStyle picks one of two attribute sets: the old one if the theme defines the old status
 * background color, otherwise the new one. Drawable attributes are kept as DrawableEntry records
 * and only turned into Drawables on a getter's first call, then cached through weak references.
 * unregisterBusinessUIConfig drops the config and several entries and caches, so the affected
 * getters return defaults afterwards.
 */
package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;

final class UIConfigTransformer extends ISDKUIConfig.DefaultSDKUIConfig {
    private static final String TAG = UIConfigTransformer.class.getSimpleName();

    /**
     * Theme id that was last parsed; -1 means no business theme, which getTheme and
     * usingBusinessTheme both check.
     */
    private int styleAttrId = -1;
    private String mToolbarTitle = null;
    /**
     * Each DrawableEntry holds how to build a drawable, and the paired WeakReference caches the
     * built instance; the entry outlives the drawable so a collected cache can be rebuilt.
     */
    private DrawableEntry mToolbarBackgroundDrawableEntry = null;
    private WeakReference<Drawable> mToolbarBackgroundDrawableRef;
    private String mSnackBar = null;

    private DrawableEntry mVerifyButtonBackgroundDrawableEntry = null;
    private WeakReference<Drawable> mButtonBackgroundDrawableRef;

    private String mSlideDialogTitle = null;
    private DrawableEntry mContainerBackgroundDrawableEntry = null;
    private WeakReference<Drawable> mContainerBackgroundDrawableRef;
    private DrawableEntry mDialogBackgroundDrawableEntry = null;
    private WeakReference<Drawable> mDialogBackgroundDrawableRef;
    private DrawableEntry mDialogSlideErrorBackgroundDrawableEntry = null;
    private WeakReference<Drawable> mDialogSlideErrorBackgroundDrawableEntryRef;
    private DrawableEntry mSlideProgressDrawableEntry = null;
    private WeakReference<Drawable> mSlideProgressDrawableRef;
    private DrawableEntry mSlideKeyDrawableEntry;
    private WeakReference<Drawable> mSlideKeyDrawableRef;
    private DrawableEntry mSlideSuccessDrawableEntry;
    private WeakReference<Drawable> mSlideSuccessDrawableRef;
    private DrawableEntry mSlideFailedDrawableEntry;
    private WeakReference<Drawable> mSlideFailedDrawableRef;

    /**
     * Stays true when no theme is parsed, so a config without a theme reports the new API.
     */
    private boolean usingNewStyle = true;

    /**
     * Only getViewWhenMobilePhoneUnavailable reads this after construction; the other values are
     * copied out of it or parsed from its theme.
     */
    private IBusinessUIConfig mConfig;

    /**
     * If config is null, nothing is parsed, styleAttrId stays -1, and every getter returns the
     * superclass default.
     */
    public UIConfigTransformer(@NonNull Context activityContext, IBusinessUIConfig config) {
        mConfig = config;

        if (mConfig != null) {
            mToolbarTitle = mConfig.getToolbarTitle();
            mSnackBar = mConfig.getSnackBar();
            // Runs after the title and snackbar are copied; in the new-style path, parseNewStyle
            // then reassigns mSnackBar from the theme, replacing the value just read from the
            // config.
            setStyle(activityContext, config.getTheme());
        }
    }

    /**
     * Clears the config, the toolbar, button, container, dialog, slide-error and slide-progress
     * entries and their caches; parsed colors, strings and styleAttrId are left as they are.
     */
    public void unregisterBusinessUIConfig() {
        mConfig = null;
        mToolbarBackgroundDrawableEntry = null;
        mToolbarBackgroundDrawableRef = null;
        mVerifyButtonBackgroundDrawableEntry = null;
        mButtonBackgroundDrawableRef = null;
        mContainerBackgroundDrawableEntry = null;
        mContainerBackgroundDrawableRef = null;
        mDialogBackgroundDrawableEntry = null;
        mDialogSlideErrorBackgroundDrawableEntry = null;
        mDialogSlideErrorBackgroundDrawableEntryRef = null;
        mDialogBackgroundDrawableRef = null;
        mSlideProgressDrawableEntry = null;
        mSlideProgressDrawableRef = null;
    }

    private void setStyle(@NonNull Context activityContext, int styleAttr) {
        // Parses only when the theme differs from the last one. Example: getTheme() returning -1
        // equals the initial styleAttrId, so neither parser runs.
        if (styleAttr != styleAttrId) {
            styleAttrId = styleAttr;
            usingNewStyle = isUsingNewStyle(activityContext, styleAttr);
            if (usingNewStyle) {
                parseNewStyle(activityContext, styleAttr);
            } else {
                parseOldStyle(activityContext, styleAttr);
            }
        }
    }

    /**
     * Decides the style from one attribute: a status background color other than -1 means old
     * style; a theme of -1 is never inspected and counts as new style.
     */
    private boolean isUsingNewStyle(Context activityContext, int styleAttr) {
        boolean result = true;
        if (styleAttr != -1) {
            SafeTypedArray safeTypedArray = SafeTypedArray.newInstance(activityContext, null, R.styleable.YodaUIBusinessConfig, 0, styleAttr);
            int statusBackgroundColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_background_color, -1);//存在，一般就是用老样式
            safeTypedArray.recycle();
            if (statusBackgroundColor != -1) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Fills only the fields the new attribute set covers; title color, frame color and the button
     * colors stay -1 and fall back to defaults.
     */
    private void parseNewStyle(Context activityContext, int styleAttr) {
        SafeTypedArray safeTypedArray = SafeTypedArray.newInstance(activityContext, null, R.styleable.YodaBase, 0, styleAttr);
        mToolbarBackArrowColor = safeTypedArray.getColor(R.styleable.YodaBase_yodaToolbarNavigationIconColor, -1);
        mCursorColor = safeTypedArray.getColor(R.styleable.YodaBase_yodaCursorColor, -1);
        mSlideDialogTitle = safeTypedArray.getString(R.styleable.YodaBase_yodaSlideDialogTitle);
        mSnackBar = safeTypedArray.getString(R.styleable.YodaBase_yodaSnackBar);

        // makeDrawableEntry returns an entry even for absent attributes, so these fields are
        // non-null after parsing; an absent attribute yields an entry whose makeDrawable result is
        // null.
        mContainerBackgroundDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaContainerBackgroundDrawable);
        mDialogBackgroundDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaDialogBackgroundDrawable);
        mDialogSlideErrorBackgroundDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaDialogSlideErrorBackgroundDrawable);

        mSlideProgressDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaSlideProgressDrawable);
        mSlideKeyDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaSlideKeyDrawable);
        mSlideSuccessDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaSlideSuccessDrawable);
        mSlideFailedDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaBase_yodaSlideFailedDrawable);

        safeTypedArray.recycle();

        // colorPrimary is read from the AppCompat attribute set of the same theme, separately from
        // the Yoda attributes.
        safeTypedArray = SafeTypedArray.newInstance(activityContext, null, R.styleable.AppCompatTheme, 0, styleAttr);
        mPrimaryColor = safeTypedArray.getColor(R.styleable.AppCompatTheme_colorPrimary, -1);

        // Clickable text follows the primary color; if colorPrimary is absent both stay -1 and
        // each getter falls back to its own default.
        mClickableTextColor = mPrimaryColor;

        safeTypedArray.recycle();
    }

    private void parseOldStyle(Context activityContext, int styleAttr) {
        SafeTypedArray safeTypedArray = SafeTypedArray.newInstance(activityContext, null, R.styleable.YodaUIBusinessConfig, 0, styleAttr);
        mToolbarBackArrowColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_backArrow_color, -1);
        mToolbarTitleColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_status_title_color, -1);
        // The status background color attribute is stored as a DrawableEntry, so it may name
        // either a drawable resource or a plain color.
        mToolbarBackgroundDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaUIBusinessConfig_yoda_status_background_color);

        mFrameColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_frame_color, -1);
        mClickableTextColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_text_color, -1);
        mVerifyButtonBackgroundActiceColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_active_color, -1);
        mVerifyButtonBackgroundNormalColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_normal_color, -1);
        mCursorColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_cursor_color, -1);
        // Without a cursor color, the cursor takes the normal button background color; if that is
        // also -1, getCursorColor returns the default.
        if (mCursorColor == -1) {
            mCursorColor = mVerifyButtonBackgroundNormalColor;
        }
        mVerifyButtonBackgroundBanColor = safeTypedArray.getColor(R.styleable.YodaUIBusinessConfig_yoda_background_ban_color, -1);
        mVerifyButtonBackgroundDrawableEntry = makeDrawableEntry(safeTypedArray, R.styleable.YodaUIBusinessConfig_yoda_button_background_drawable);

        safeTypedArray.recycle();

        // Old themes have no primary color attribute, so the clickable text color stands in for
        // it.
        mPrimaryColor = mClickableTextColor;
    }

    @Override
    public int getTheme() {
        // Returns the parsed business theme, or the default when none was set.
        return styleAttrId != -1 ? styleAttrId : super.getTheme();
    }

    @Override
    public boolean usingNewConfigAPI() {
        return usingNewStyle;
    }

    @Override
    public boolean usingBusinessTheme() {
        return styleAttrId != -1;
    }

    @Override
    public int getPrimaryColor() {
        // Each color getter treats -1 as unset; a stored 0xFFFFFFFF equals -1, so opaque white
        // counts as unset and returns the default.
        return mPrimaryColor != -1 ? mPrimaryColor : super.getPrimaryColor();
    }

    @Override
    public int getToolbarBackArrowColor() {
        return mToolbarBackArrowColor != -1 ? mToolbarBackArrowColor : super.getToolbarBackArrowColor();
    }

    @Override
    public int getToolbarTitleColor() {
        return mToolbarTitleColor != -1 ? mToolbarTitleColor : super.getToolbarTitleColor();
    }

    @Override
    public Drawable getToolbarBackgroundDrawable() {
        // Uses the cached drawable while it is still reachable; once collected, it is rebuilt from
        // the entry as a new instance and cached again.
        if (mToolbarBackgroundDrawableRef != null && mToolbarBackgroundDrawableRef.get() != null) {
            return mToolbarBackgroundDrawableRef.get();
        } else if (mToolbarBackgroundDrawableEntry != null) {
            Drawable result = makeDrawable(mToolbarBackgroundDrawableEntry);
            // A null result, from an absent attribute or an unloadable resource, is not cached, so
            // later calls retry the entry before falling back.
            if (result != null) {
                mToolbarBackgroundDrawableRef = new WeakReference<>(result);
                return result;
            }
        }

        return super.getToolbarBackgroundDrawable();
    }

    @Override
    public int getFrameColor() {
        return mFrameColor != -1 ? mFrameColor : super.getFrameColor();
    }

    @Override
    public int getCursorColor() {
        return mCursorColor != -1 ? mCursorColor : super.getCursorColor();
    }

    @Override
    public int getTextColor() {
        return mClickableTextColor != -1 ? mClickableTextColor : super.getTextColor();
    }

    @Override
    public int getBackgroundActiveColor() {
        return mVerifyButtonBackgroundActiceColor != -1 ? mVerifyButtonBackgroundActiceColor : super.getBackgroundActiveColor();
    }

    @Override
    public int getBackgroundNormalColor() {
        return mVerifyButtonBackgroundNormalColor != -1 ? mVerifyButtonBackgroundNormalColor : super.getBackgroundNormalColor();
    }

    @Override
    public int getBackgroundBanColor() {
        return mVerifyButtonBackgroundBanColor != -1 ? mVerifyButtonBackgroundBanColor : super.getBackgroundBanColor();
    }

    @Override
    public Drawable getButtonBackgroundDrawable() {
        // Same cache-then-rebuild pattern as the toolbar background; the entry is only set by the
        // old-style parser.
        if (mButtonBackgroundDrawableRef != null && mButtonBackgroundDrawableRef.get() != null) {
            return mButtonBackgroundDrawableRef.get();
        } else if (mVerifyButtonBackgroundDrawableEntry != null) {
            Drawable result = makeDrawable(mVerifyButtonBackgroundDrawableEntry);
            if (result != null) {
                mButtonBackgroundDrawableRef = new WeakReference<>(result);
                return result;
            }
        }

        return super.getButtonBackgroundDrawable();
    }

    @Override
    public Drawable getContainerBackgroundDrawable() {
        // Container background entry comes only from the new-style parser; after
        // unregisterBusinessUIConfig the entry is null and the default is returned.
        if (mContainerBackgroundDrawableRef != null && mContainerBackgroundDrawableRef.get() != null) {
            return mContainerBackgroundDrawableRef.get();
        } else if (mContainerBackgroundDrawableEntry != null) {
            Drawable result = makeDrawable(mContainerBackgroundDrawableEntry);
            if (result != null) {
                mContainerBackgroundDrawableRef = new WeakReference<>(result);
                return result;
            }
        }

        return super.getContainerBackgroundDrawable();
    }

    @Override
    public String getToolbarTitle() {
        // A null title, from a null config or a config returning null, gives the default title.
        return mToolbarTitle == null
                ? super.getToolbarTitle()
                : mToolbarTitle;
    }

    @Override
    public String getSnackBar() {
        // Reflects the theme's snackbar in the new-style path and the config's snackbar in the
        // old-style path.
        return mSnackBar == null
                ? super.getSnackBar()
                : mSnackBar;
    }

    @Override
    public String getSlideDialogTitle() {
        // Only parseNewStyle sets this, so old-style themes always get the default dialog title.
        return mSlideDialogTitle == null
                ? super.getSlideDialogTitle()
                : mSlideDialogTitle;
    }

    @Override
    public IBusinessUIConfig.ViewInfo getViewWhenMobilePhoneUnavailable() {
        // Delegates live to the business config rather than to a copy, so the answer changes to
        // the default after unregisterBusinessUIConfig.
        return mConfig != null
                ? mConfig.getViewWhenMobilePhoneUnavailable()
                : super.getViewWhenMobilePhoneUnavailable();
    }

    @Override
    public Drawable getDialogBackgroundDrawable() {
        if (mDialogBackgroundDrawableRef != null && mDialogBackgroundDrawableRef.get() != null) {
            return mDialogBackgroundDrawableRef.get();
        } else if (mDialogBackgroundDrawableEntry != null) {
            Drawable drawable = makeDrawable(mDialogBackgroundDrawableEntry);
            if (drawable != null) {
                mDialogBackgroundDrawableRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getDialogBackgroundDrawable();
    }

    @Override
    public Drawable getDialogSlideErrorBackgroundDrawable() {
        // Cache and entry for the slide error background are both cleared on unregister, so this
        // then returns the default.
        if (mDialogSlideErrorBackgroundDrawableEntryRef != null && mDialogSlideErrorBackgroundDrawableEntryRef.get() != null) {
            return mDialogSlideErrorBackgroundDrawableEntryRef.get();
        } else if (mDialogSlideErrorBackgroundDrawableEntry != null) {
            Drawable drawable = makeDrawable(mDialogSlideErrorBackgroundDrawableEntry);
            if (drawable != null) {
                mDialogSlideErrorBackgroundDrawableEntryRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getDialogSlideErrorBackgroundDrawable();
    }

    @Override
    public Drawable getSlideProgressDrawable() {
        if (mSlideProgressDrawableRef != null && mSlideProgressDrawableRef.get() != null) {
            return mSlideProgressDrawableRef.get();
        } else if (mSlideProgressDrawableEntry != null) {
            Drawable drawable = makeDrawable(mSlideProgressDrawableEntry);
            if (drawable != null) {
                mSlideProgressDrawableRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getSlideProgressDrawable();
    }

    @Override
    public Drawable getKeyProgressDrawable() {
        // The key, success and failed entries are not cleared by unregisterBusinessUIConfig, so
        // these drawables keep coming from the parsed theme.
        if (mSlideKeyDrawableRef != null && mSlideKeyDrawableRef.get() != null) {
            return mSlideKeyDrawableRef.get();
        } else if (mSlideKeyDrawableEntry != null) {
            Drawable drawable = makeDrawable(mSlideKeyDrawableEntry);
            if (drawable != null) {
                mSlideKeyDrawableRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getKeyProgressDrawable();
    }

    @Override
    public Drawable getSuccessProgressDrawable() {
        if (mSlideSuccessDrawableRef != null && mSlideSuccessDrawableRef.get() != null) {
            return mSlideSuccessDrawableRef.get();
        } else if (mSlideSuccessDrawableEntry != null) {
            Drawable drawable = makeDrawable(mSlideSuccessDrawableEntry);
            if (drawable != null) {
                mSlideSuccessDrawableRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getSuccessProgressDrawable();
    }

    @Override
    public Drawable getFailedProgressDrawable() {
        if (mSlideFailedDrawableRef != null && mSlideFailedDrawableRef.get() != null) {
            return mSlideFailedDrawableRef.get();
        } else if (mSlideFailedDrawableEntry != null) {
            Drawable drawable = makeDrawable(mSlideFailedDrawableEntry);
            if (drawable != null) {
                mSlideFailedDrawableRef = new WeakReference<>(drawable);
                return drawable;
            }
        }

        return super.getFailedProgressDrawable();
    }

    /**
     * Tries a resource reference first and reads a color only when no resource id is found.
     * Example: an attribute pointing to a drawable keeps color at -1; a literal color keeps
     * resourceId at -1 and sets color.
     */
    private DrawableEntry makeDrawableEntry(SafeTypedArray safeTypedArray, int index) {
        DrawableEntry entry = new DrawableEntry();
        entry.resourceId = safeTypedArray.getResourceId(index, -1);
        if (entry.resourceId == -1) {
            entry.color = safeTypedArray.getColor(index, -1);
        }
        return entry;
    }

    /**
     * Resource beats color; if the resource lookup gives null, the entry's color is used instead,
     * and null is returned when neither works.
     */
    private Drawable makeDrawable(DrawableEntry entry) {
        if (entry != null) {
            Drawable drawable = null;
            if (entry.resourceId != DrawableEntry.NO_RESOURCE_ID) {
                drawable = Utils.getDrawable(entry.resourceId);
            }

            if (drawable == null && entry.color != DrawableEntry.NO_COLOR) {
                // A failure while building the ColorDrawable is swallowed and leaves drawable
                // null, so the caller falls back to its default.
                try {
                    drawable = new ColorDrawable(entry.color);
                } catch (Exception e) {
                }
            }

            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    /**
     * Holds one attribute's resource id or color, with -1 marking the absent case for both, so the
     * two sentinels match the -1 defaults passed in makeDrawableEntry.
     */
    private static class DrawableEntry {
        static final int NO_RESOURCE_ID = -1;
        static final int NO_COLOR = -1;

        int resourceId = NO_RESOURCE_ID;
        int color = NO_COLOR;
    }

}
