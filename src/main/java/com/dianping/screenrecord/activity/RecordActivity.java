/*
 * Hosts the screen-capture consent step with no visible content of its own. On API 21 or later it
 * asks MediaProjectionManager for the system capture prompt. When the user accepts, it starts
 * RecordService with the granted result plus the screen width, height and density. On older
 * devices, or when the prompt is refused, it shows a toast instead. It finishes itself in every
 * case once the prompt returns.
 */
package com.dianping.screenrecord.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.screenrecord.service.RecordService;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.JlaShowToastUtil;

/**
 * 录屏的空Activity
 */
public class RecordActivity extends MerchantActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final int PERMISSION_START_RECORD = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        checkPermission();
    }

    @TargetApi(21)
    private void checkPermission() {
        // MediaProjection exists only from API 21, so older devices are told recording is
        // unsupported and the activity closes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            JlaShowToastUtil.showShortToast(this, "你的手机暂不支持录屏功能");
            finish();
        } else {
            startRecord();
        }
    }

    /**
     * 开始录屏
     */
    @TargetApi(21)
    private void startRecord() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // Opens the system consent dialog; its answer comes back in onActivityResult under
        // PERMISSION_START_RECORD.
        startActivityForResult(captureIntent, PERMISSION_START_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted prompt for this request code starts recording; any other code or result
        // falls to the cancel toast.
        if (requestCode == PERMISSION_START_RECORD && resultCode == Activity.RESULT_OK) {
            Intent service = new Intent(this, RecordService.class);
            // The service gets the result code and data it needs to obtain the projection, plus
            // the screen size and dpi for the capture surface.
            service.putExtra("resultCode", resultCode);
            service.putExtra("resultData", data);
            service.putExtra("width", RecordUtils.getScreenBaseInfo().widthPixels);
            service.putExtra("height", RecordUtils.getScreenBaseInfo().heightPixels);
            service.putExtra("dpi", RecordUtils.getScreenBaseInfo().densityDpi);
            RecordService.startRecord(this, service);
        } else {
            JlaShowToastUtil.showShortToast(this, "您已取消了录屏！");
        }
        // The activity is only a bridge for the prompt, so it closes whether recording started or
        // not.
        finish();
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    @Override
    protected int activityTheme() {
        return R.style.RecordTranslucentTheme;
    }

}
