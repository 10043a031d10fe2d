/*
 * Wraps Glide requests that load any source Glide accepts into an ImageView, with centerCrop or
 * fitCenter scaling and an optional placeholder and error drawable. Each method does nothing when
 * the context is null and binds the request to the application context, so it follows the
 * application lifecycle rather than an activity's. The overloads taking resource ids resolve them
 * to drawables and delegate to the Drawable overloads, except the override variant, which hands
 * the ids straight to Glide.
 */
package com.sankuai.xm.chatkit.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 显示图片加载方法
 */
public class PicLoadUtils {

    /**
     * centerCrop fills the view and crops whatever overflows.
     */
    public static void loadPic(Context context, Object load, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).centerCrop().into(imageView);
        }
    }

    /**
     * fitCenter keeps the whole image visible inside the view, scaled to fit.
     */
    public static void loadPicFitCenter(Context context, Object load, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).fitCenter().into(imageView);
        }
    }


    public static void loadPicWithPlaceHolder(Context context, Object load, @DrawableRes int placeHolder, ImageView imageView) {
        if(context != null) {
            // The context check before getResources keeps a null context from throwing here; the
            // delegate checks it again.
            loadPicWithPlaceHolder(context, load, context.getResources().getDrawable(placeHolder), imageView);
        }
    }

    public static void loadPicWithPlaceHolder(Context context, Object load, Drawable placeHolder, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).centerCrop().placeholder(placeHolder).into(imageView);
        }
    }

    public static void loadPicWithPlaceHolderFitCenter(Context context, Object load, @DrawableRes int placeHolder, ImageView imageView) {
        if(context != null) {
            loadPicWithPlaceHolderFitCenter(context, load, context.getResources().getDrawable(placeHolder), imageView);
        }
    }

    public static void loadPicWithPlaceHolderFitCenter(Context context, Object load, Drawable placeHolder, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).fitCenter().placeholder(placeHolder).into(imageView);
        }
    }

    /**
     * Both resources are resolved eagerly, though the error drawable is shown only if the load
     * fails.
     */
    public static void loadPicWithPlaceHolderAndError(Context context, Object load, @DrawableRes int placeHolder, @DrawableRes int error, ImageView imageView) {
        if(context != null) {
            loadPicWithPlaceHolderAndError(context, load, context.getResources().getDrawable(placeHolder), context.getResources().getDrawable(error), imageView);
        }
    }

    /**
     * Loads at the given override size in pixels instead of the view's measured size, then crops
     * to it with centerCrop.
     */
    public static void loadPicWithPlaceHolderAndErrorWithOveride(Context context, Object load, @DrawableRes int placeHolder,
                                                                 @DrawableRes int error, ImageView imageView, int override_width, int override_height) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).centerCrop().override(override_width, override_height)
                    .placeholder(placeHolder).error(error).into(imageView);
        }
    }


    public static void loadPicWithPlaceHolderAndError(Context context, Object load, Drawable placeHolder, Drawable error, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).centerCrop().placeholder(placeHolder).error(error).into(imageView);
        }
    }

    public static void loadPicWithPlaceHolderAndErrorFitCenter(Context context, Object load, @DrawableRes int placeHolder, @DrawableRes int error, ImageView imageView) {
        if(context != null) {
            loadPicWithPlaceHolderAndErrorFitCenter(context, load, context.getResources().getDrawable(placeHolder), context.getResources().getDrawable(error), imageView);
        }
    }

    public static void loadPicWithPlaceHolderAndErrorFitCenter(Context context, Object load, Drawable placeHolder, Drawable error, ImageView imageView) {
        if(context != null) {
            Glide.with(context.getApplicationContext()).load(load).fitCenter().placeholder(placeHolder).error(error).into(imageView);
        }
    }

    public static void loadPicWithError(Context context, Object load, @DrawableRes int error, ImageView imageView) {
        if(context != null) {
            loadPicWithError(context, load, context.getResources().getDrawable(error), imageView);
        }
    }


    public static void loadPicWithError(Context context, Object load, Drawable error, ImageView imageView) {
        if(context != null) {
            // No scaling transform is requested, so Glide's default applies.
            Glide.with(context.getApplicationContext()).load(load).error(error).into(imageView);
        }
    }
}
