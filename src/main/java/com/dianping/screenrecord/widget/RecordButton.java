/*
 * A floating button that stops screen recording when clicked, then opens the upload-record screen
 * through a dpmer view intent on the main thread.
 */
package com.dianping.screenrecord.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dianping.app.DPApplication;
import com.dianping.screenrecord.service.RecordService;

public class RecordButton extends FloatingButton {

    public RecordButton(Context context) {
        super(context);
    }

    @Override
    protected void floatinButtonClick() {
        RecordService.stopRecoder(DPApplication.instance());
        // The upload screen is launched 200 ms after the stop call, posted to the main looper
        // instead of running inline.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://uploadrecord"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DPApplication.instance().startActivity(intent);
            }
        }, 200);
    }

    @Override
    protected String setButtonText() {
        return "停止\n录屏";
    }
}
