/*
 * Callback for a long press on a picture, given its PhotoInfo and a context.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.ui.photo.bean.PhotoInfo;

public interface PictureLongClickListener {
    boolean onLongClick(Context context, PhotoInfo photoInfo);
}
