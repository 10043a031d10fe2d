package com.sankuai.xm.ui.action.actionInterface;

/**
 * An app's handler of long presses on video messages, held by ActionManager.
 */
public interface OnVideoLongClickListener {
}
