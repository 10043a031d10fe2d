package com.dianping.base;

import com.dianping.picasso.creator.ImageViewWrapper;

/**
 * The image view of the Picasso pages of the app (view type 2), as the Picasso engine makes it.
 */
public class PicassoImageViewWrapper extends ImageViewWrapper {
}
