/*
 * Provides static helpers for tinting bitmaps and drawables, copying drawables, and loading
 * network images into an ImageView through a shared in-memory cache. The cache is a static
 * LruCache that stays null until initBitMapCache runs, and it becomes null again after
 * resetBitMapCache. While it is null, getBitmap still loads images but neither reads nor writes
 * the cache. A loaded bitmap goes from NetworkHelper into the callback, then onto the ImageView if
 * the view is still alive, and then into the cache keyed by URL. The three- and two-argument tint
 * overloads all funnel into the four-argument version.
 */
package com.meituan.android.yoda.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.lang.ref.WeakReference;

public class BitmapUtil {
    /**
     * The cache's sizeOf counts each entry in kilobytes, so this caps the bitmap memory, not the
     * number of bitmaps. With a 256 MB heap: 268435456 / 1024 / 16 = 16384 KB.
     */
    private static int mCacheSize = (int) Runtime.getRuntime().maxMemory() / 1024 / 16;
    /**
     * Shared by every caller; null means caching is off, so each null check on it guards both
     * reads and writes.
     */
    private static LruCache<String, Bitmap> mCache = null;


    /**
     * Draws the input onto a new bitmap of the same size and config through an SRC_IN color
     * filter, so each pixel keeps its alpha but takes the tint color; a null input gives null.
     */
    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor) {
        Bitmap outBitmap = null;
        if (inBitmap != null) {
            outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap
                    .getHeight(), inBitmap.getConfig());

            Canvas canvas = new Canvas(outBitmap);

            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(inBitmap, 0f, 0f, paint);
        }
        return outBitmap;
    }

    public static Drawable tint(Drawable originDrawable, @ColorInt int colorInt) {
        return tint(originDrawable, ColorStateList.valueOf(colorInt));
    }

    public static Drawable tint(Drawable originDrawable, @ColorInt int colorInt, PorterDuff.Mode tintMode) {
        return tint(originDrawable, ColorStateList.valueOf(colorInt), tintMode);
    }

    public static Drawable tint(Drawable originDrawable, ColorStateList ColorList) {
        return tint(originDrawable, ColorList, null);
    }

    /**
     * Wraps the drawable with DrawableCompat and applies the color list; a null tintMode leaves
     * the wrapped drawable's mode unchanged. A null input or any throwable during tinting gives
     * null, so callers must check the result.
     */
    public static Drawable tint(Drawable originDrawable, ColorStateList ColorList, PorterDuff.Mode tintMode) {
        if (originDrawable == null) {
            return null;
        }

        Drawable tintDrawable = null;
        try {
            tintDrawable = DrawableCompat.wrap(originDrawable);
            if (tintMode != null) {
                DrawableCompat.setTintMode(tintDrawable, tintMode);
            }
            DrawableCompat.setTintList(tintDrawable, ColorList);
        } catch (Throwable ignore) {
            // tinting failed, give no drawable back
            tintDrawable = null;
        }

        return tintDrawable;
    }

    /**
     * ColorStateList takes the first state set that matches, so order matters: enabled and pressed
     * gives positveNomal, enabled alone gives buttonPositive, and the empty set, which matches any
     * state, gives banColor, for example when disabled. It must stay last or it would shadow the
     * other two.
     */
    public static Drawable getColorDrawable(int positveNomal, int buttonPositive, int banColor) {
        int[][] color = new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colorInt = new int[]{positveNomal, buttonPositive, banColor};
        return tint(new ColorDrawable(), new ColorStateList(color, colorInt));
    }

    /**
     * Builds a new instance from the shared constant state and mutates it, so later changes to the
     * copy do not reach other drawables sharing that state; returns null when there is no constant
     * state.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return null;
        }
        Drawable d = constantState.newDrawable();
        if (d != null) {
            d = d.mutate();
        }
        return d;
    }

    /**
     * A cache hit is applied synchronously; a miss starts a network request whose callback only
     * acts if the view is still referenced.
     */
    public static void getBitmap(final String url, final WeakReference<ImageView> imageViewRef) {
        if (mCache != null && mCache.get(url) != null) {
            if (imageViewRef.get() != null) {
                imageViewRef.get().setImageBitmap(mCache.get(url));
            }
        } else {
            final NetworkHelper instance = NetworkHelper.instance();
            instance.getBitmap(url, new IRequestListener<NetworkHelper.BitmapInfo>() {

                @Override
                public void onSuccess(String children, @NonNull final NetworkHelper.BitmapInfo bitmapInfo) {
                    // Caching happens only inside this live-view branch, so a bitmap that arrives
                    // after the view is collected is neither shown nor cached.
                    if (imageViewRef.get() != null) {
                        if (bitmapInfo == null) {
                            return;
                        }
                        imageViewRef.get().setImageBitmap(bitmapInfo.bitmap);
                        if (mCache != null && url != null && bitmapInfo.bitmap != null) {
                            mCache.put(url, bitmapInfo.bitmap);
                        }
                    }
                }

                @Override
                public void onError(String children, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                    Bitmap bitmap;
                    // Later getBitmap calls for this url hit the cache and show the 1x1 bitmap
                    // until it is evicted or the cache is reset.
                    if (mCache != null && url != null) {
                        // cache a 1x1 placeholder so the failed url is not requested again
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                        if (bitmap != null) {
                            mCache.put(url, bitmap);
                        }
                    }
                }
            });
        }

    }

    /**
     * Replaces any existing cache with a new empty one, dropping the entries it held.
     */
    public static void initBitMapCache() {
        mCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are kilobytes to match mCacheSize, and the floor of 1 keeps tiny entries
                // from counting as zero: the 1x1 ALPHA_8 placeholder is 1 byte, 1 / 1024 = 0,
                // counted as 1 KB, while a 200x100 ARGB_8888 bitmap is 80000 bytes, counted as 78
                // KB.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Evicts all entries and turns caching off; getBitmap then goes to the network on every call
     * until initBitMapCache runs again.
     */
    public static void resetBitMapCache() {
        if (mCache != null) {
            mCache.evictAll();
            mCache = null;
        }
    }
}
