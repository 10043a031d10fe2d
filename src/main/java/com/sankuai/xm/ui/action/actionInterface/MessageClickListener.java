package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * An app's handler of taps on messages of its channel; true when it handled the tap, so the SDK's
 * own handling is skipped.
 */
public interface MessageClickListener {
    boolean onClick(Context context, IMMessage message);
}
