package com.dianping.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a spinner with a message, not closed by a touch outside.
 */
public class BeautifulProgressDialog extends ProgressDialog {

    public BeautifulProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
