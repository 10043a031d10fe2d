/*
 * Implements the kit's image loading with Glide; each method starts a request for the given
 * context and loads the url into the view.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;

public class DefaultImageLoader implements IImageLoader {

    @Override
    public void loadAvatarImage(Context context, ImageView avatarImageView, String avatar, boolean isSender) {
        // Sender rows fall back to the merchant icon and received rows to the user icon, shown
        // both while loading and when the load fails.
        Glide.with(context).load(avatar).placeholder(isSender?R.drawable.parrot_default_merchant_icon:R.drawable.parrot_default_user_icon)
                .error(isSender? R.drawable.parrot_default_merchant_icon:R.drawable.parrot_default_user_icon)
                .into(avatarImageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImageWithPlaceholder(Context context, ImageView imageView, String url, @DrawableRes int placeholder) {
        // The same drawable serves as placeholder and as error image.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    @Override
    public void loadImageWithPlaceholderAndListener(Context context, ImageView imageView, String url, RequestListener requestListener, @DrawableRes int placeholder) {
        // The listener is handed to Glide so the caller can follow the success or failure of this
        // load.
        Glide.with(context).load(url).listener(requestListener).placeholder(placeholder).error(placeholder).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int overrideSize) {
        // Resizes to a square of overrideSize on each side and shows bell_picture_not_found while
        // loading; no error drawable is set.
        Glide.with(context).load(url).override(overrideSize,overrideSize).placeholder(R.drawable.bell_picture_not_found).into(imageView);
    }
}
