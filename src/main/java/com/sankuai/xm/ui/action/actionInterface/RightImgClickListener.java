package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

/**
 * An app's handler of taps on the right icon of a title bar; tag names the screen.
 */
public interface RightImgClickListener {
    void onClick(Context context, String tag);
}
