package com.dianping.screenrecord.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.screenrecord.service.FeedBackService;
import com.dianping.screenrecord.util.RecordUtils;

public class GlobalDialogActivity extends MerchantActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_dialog);
        showShakeDialog();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    private void showShakeDialog() {
        // The feedback state is switched off before the dialog appears, so it stays off whichever
        // button the user picks.
        RecordUtils.setIsFeedbackOpen(false);
        FeedBackService.stopFeedbackButtonService(getApplicationContext());
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so only the three buttons can close it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is set after show, because the dialog installs its own content when first
        // shown, and setting it earlier would be overwritten.
        window.setContentView(R.layout.record_confirm_dialog);
        dialog.findViewById(R.id.record_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
                // The activity has already finished, so the application context starts the link,
                // and that needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://record"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DPApplication.instance().startActivity(intent);

            }
        });
        dialog.findViewById(R.id.close_shake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GlobalDialogActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    protected int activityTheme() {
        return R.style.RecordTranslucentTheme;
    }

    @Override
    public boolean canBack() {
        return false;
    }
}
