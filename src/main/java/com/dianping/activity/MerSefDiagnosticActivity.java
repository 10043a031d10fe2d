/*
 * Network diagnostic screen that collects push, device, account and sound settings into a text
 * block, which a long press copies to the clipboard. The start button writes the same details as
 * JSON to the Logan log, asks Logan to upload today's log under the shop account id, and then
 * swaps the start layout for the success view. Tapping the alert view seven or more times, once
 * five seconds have passed since creation, starts debug mode on non-debug builds. The screen needs
 * no login and asks for location care.
 */
package com.dianping.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_mine.R;
import com.dianping.app.Environment;
import com.dianping.app.StatisticManager;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.debug.DebugWindowService;
import com.dianping.debug.utils.DebugUtils;
import com.dianping.networklog.Logan;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.NetworkHelper;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.SchemeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MerSefDiagnosticActivity extends WedMerchantActivity implements View.OnClickListener, View.OnLongClickListener {

    AudioManager mAudioManager;
    TextView pushInfoView;
    private View mButton;
    View mStart;
    View mSuccess;
    /**
     * Creation time in milliseconds, the start of the five-second wait before debug taps count.
     */
    long startMills;

    /**
     * Delay in milliseconds after creation before the tap counter can open debug mode.
     */
    private static final int DEBUG_INTERNEL = 5000;

    StringBuilder deviceSb = new StringBuilder();
    /**
     * Never reset, so once the threshold is reached every further tap triggers debug mode again.
     */
    private int debugClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_diagnostic);
        startMills = System.currentTimeMillis();

        findViews();
        initClick();
        initData();
        setTitle("网络诊断");
        // Outside debug builds, the debug utilities are switched off when the screen opens.
        if (!Environment.isDebug()) {
            DebugUtils.debugable(false);
        }
    }

    private void findViews() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        pushInfoView = (TextView) findViewById(R.id.pushtoken_text);
        mButton = findViewById(R.id.diag_start);
        mStart = findViewById(R.id.diag_start_layout);
        mSuccess = findViewById(R.id.diag_success);
    }

    private void initClick() {
        mButton.setOnClickListener(this);
        findViewById(R.id.babel_alert).setOnClickListener(this);
        pushInfoView.setOnLongClickListener(this);
    }

    //取到当前日期，格式yyyy-MM-dd
    public String getTodayStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Uses the device's default time zone and locale, and the result names the day whose log
        // Logan uploads.
        return formatter.format(date);
    }

    private void initData() {
        try {
            // Each entry is "key=value\r\n". When city() is null, the city value is left empty.
            deviceSb
                    .append("pushtoken=" + Push.getToken(this) + "\r\n")
                    .append("dpid=" + DeviceUtils.dpid() + "\r\n")
                    .append("unionId=" + StatisticManager.getInstance().getUnionId() + "\r\n")
                    .append("deviceModel=android" + "\r\n")
                    .append("allownotify=" + JlaPermissionHelper.areNotificationsEnabled() + "\r\n")
                    .append("ringmode=" + getRingMode() + "\r\n")
                    .append("accountName=" + accountService().accountName() + "\r\n")
                    .append("volume=" + getSystemRingVolume() + "\r\n")
                    .append("deviceInfo=" + DeviceUtils.modelAndBrand() + "\r\n")
                    .append("Android Version=" + android.os.Build.VERSION.SDK_INT
                            + "\r\n").append("notifyring=" + getSystemDefultRingtoneUri() + "\r\n")
                    .append("networktype=" + NetworkHelper.getNetworkType(this) + "\r\n")
                    .append("city=" + (locationService().city() == null ? ""
                            : locationService().city().getString("Name")) + "\r\n")
                    .append("appVersion=" + Environment.versionName() + "\r\n")
            ;
            pushInfoView.setText(deviceSb.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean locationCare() {
        // Returns true so the base activity keeps location data available; the city line of the
        // device info comes from locationService.
        return true;
    }

    @Override
    protected boolean isNeedLogin() {
        return false;
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    }

    private int getSystemRingVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    private int getRingMode() {
        return mAudioManager.getRingerMode();
    }

    @Override
    public void onClick(View v) {
        if (v == mButton) {

            showProgressDialog("正在为您诊断网络");
            JSONObject obj = new JSONObject();
            try {
                obj.put("pushToken", Push.getToken(this));
                obj.put("unionId", StatisticManager.getInstance().getUnionId());
                obj.put("dpid", DeviceUtils.dpid());
                obj.put("deviceInfo", "android " + DeviceUtils.modelAndBrand());
                obj.put("Android Version", android.os.Build.VERSION.SDK_INT);
                obj.put("appVersion", Environment.versionName());
                obj.put("ringmode", getRingMode());
                obj.put("ringvolume", getSystemRingVolume());
                obj.put("notifyring", getSystemDefultRingtoneUri());
                obj.put("shopAccountName", accountService().accountName());
                obj.put("shopAccountId", accountService().shopAccountId());
                obj.put("edper", accountService().edper());
                obj.put("diagnosisInfo", ((DefaultMApiService) getService("mapi_original")).diagnosisInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(obj.toString());

            /*文本日志*/
            Logan.w("[pushenvironment]" + obj.toString(), 1);

            /*发送日志*/
            Logan.s(new String[]{getTodayStr()}, accountService().shopAccountId() + "");

            // The progress dialog is dismissed right after the upload call returns, and the
            // success view is shown without waiting for any upload result.
            dismissDialog();
            mStart.setVisibility(View.GONE);
            mSuccess.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.babel_alert) {
            debugClickCount++;
            // Both rules must hold: at least 7 taps, and at least 5000 ms since onCreate; a
            // seventh tap at 3 seconds does nothing, while the next tap after 5 seconds opens
            // debug.
            if (debugClickCount >= 7
                    && (startMills + DEBUG_INTERNEL <= System.currentTimeMillis())) {
                if (!Environment.isDebug()) {
                    showToast("再点一下进入Debug模式");
                    // Raises the log level, starts the debug window service and opens the debug
                    // page through the dpmer scheme.
                    Log.LEVEL = 2;
                    startService(new Intent(this, DebugWindowService.class));
                    SchemeUtils.start(this, "dpmer://" + "debug");
                }
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == pushInfoView) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setText(pushInfoView.getText().toString());
            JlaShowToastUtil.showShortToast(v, "设备信息已经复制到剪切板，如仍有问题，请提交相关销售人员~");
        }
        // Returning false leaves the long press unconsumed, so other long-click handling on the
        // view can still run.
        return false;
    }

}
