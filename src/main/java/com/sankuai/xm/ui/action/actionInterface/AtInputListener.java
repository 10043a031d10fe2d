package com.sankuai.xm.ui.action.actionInterface;

import android.support.v4.app.Fragment;

/**
 * Told when "@" is typed in the input, to let the app pick whom to mention; the pick is returned
 * to fragment with requestCode.
 */
public interface AtInputListener {
    void onAtInput(Fragment fragment, int requestCode);
}
