package com.sankuai.xm.ui.action.actionInterface;

import android.support.v4.app.Fragment;

/**
 * Told when the chat is swiped from the left edge.
 */
public interface OnFragmentScrollEventListener {
    void onScrollFromLeft(Fragment fragment);
}
