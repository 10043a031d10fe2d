/*
 * Callback pair for clicks on a link or a number inside message text.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

public interface OnTextLinkClickListener {
    boolean onLinkClick(Context context, String url);
    boolean onNumberClick(Context context, String number);
}
