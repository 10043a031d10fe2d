/*
 * A floating button whose click opens the record dialog through a dpmer view intent, started from
 * the application context, under a two-line label.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.app.DPApplication;

public class FeedBackButton extends FloatingButton {

    public FeedBackButton(Context context) {
        super(context);
    }

    @Override
    protected void floatinButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://recordglobaldialog"));
        // This flag is required because the activity is started from the application context
        // rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DPApplication.instance().startActivity(intent);
    }

    @Override
    protected String setButtonText() {
        return "问题\n反馈";
    }
}
