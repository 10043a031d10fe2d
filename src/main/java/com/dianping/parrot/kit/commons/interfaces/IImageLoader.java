/*
 * Loads images into an ImageView from a remote URL. Variants take a target width, a drawable
 * placeholder, a circle flag for avatars, or a Glide RequestListener together with a placeholder.
 */
package com.dianping.parrot.kit.commons.interfaces;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

public interface IImageLoader {

    void loadImage(Context context, ImageView imgView, String remoteURL);

    void loadImage(Context context, ImageView imgView, String remoteURL, int width);

    void loadImageWithPlaceholder(Context context, ImageView imgView, String remoteURL,
            @DrawableRes int placeholderId);

    void loadAvatarImage(Context context, ImageView imgView, String remoteURL, boolean circle);

    /**
     * RequestListener is Glide's raw callback type, so implementations can report load success or
     * failure to the caller.
     */
    void loadImageWithPlaceholderAndListener(Context context, ImageView imgView, String remoteURL,
            RequestListener listener, @DrawableRes int placeholderId);

}
