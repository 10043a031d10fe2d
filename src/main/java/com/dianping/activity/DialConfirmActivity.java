/*
 * Shows a transparent confirmation over the current screen for calling the number passed in the
 * phone extra. Tapping the number starts an ACTION_CALL intent, asking for the CALL_PHONE
 * permission first if it is not granted. The cancel button and the surrounding mask close the
 * page. finish is overridden so every close skips the exit animation.
 */
package com.dianping.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dianping.android_wedmer_order.R;
import com.dianping.app.DPActivity;
import com.dianping.util.BitmapUtils;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.utils.WedTextUtils;

public class DialConfirmActivity extends DPActivity implements View.OnClickListener {
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the window is created.
        setTheme(R.style.WedmerTransparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wedmer_activity_dialconfirm);

        // The content root is made transparent so the screen beneath shows around the dialog.
        FrameLayout rootFrame = (FrameLayout) findViewById(android.R.id.content);
        rootFrame.setBackgroundResource(R.color.transparent);
        BitmapUtils.fixBackgroundRepeat(rootFrame);

        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            JlaShowToastUtil.showShortToast(this, "缺少手机号");
            this.finish();
        }
        ((Button) findViewById(R.id.call)).setText(WedTextUtils.formatPhone(phone));
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.mask).setOnClickListener(this);
    }

    @Override
    protected int activityTheme() {
        return R.style.Theme_Translucent_DianpingNoTitle_NoWindowAnimation;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mask)
            this.finish();
        if (v.getId() == R.id.call) {
            // FLAG_ACTIVITY_NEW_TASK starts the call activity in its own task.
            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (PermissionCheckHelper.isPermissionGranted(this, android.Manifest.permission.CALL_PHONE)) {
                startActivity(intent);
                this.finish();
            } else {
                // Request code 1001 must match the check in the callback. grantResults[0] is the
                // only result, because only one permission is requested. A denial still closes the
                // page without calling.
                PermissionCheckHelper.instance().requestPermissions(this, 1001, new String[]{android.Manifest.permission.CALL_PHONE}, new String[]{"我们使用拨打电话权限"}, new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permission, int[] grantResults) {
                        if (requestCode == 1001 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                        DialConfirmActivity.this.finish();
                    }
                });
            }
            // The page closes once the call has started or the permission request has been answered.
        }
        if (v.getId() == R.id.cancel)
            finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation. It is called after super.finish so it applies
        // to this close, whichever path triggered it.
        overridePendingTransition(0,0);
    }
}
