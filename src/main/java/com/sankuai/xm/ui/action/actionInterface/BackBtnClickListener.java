/*
 * Callback for a back-button click, receiving the activity and a possibly null view.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

public interface BackBtnClickListener {
    void onClick(Activity activity, @Nullable final View view);
}
