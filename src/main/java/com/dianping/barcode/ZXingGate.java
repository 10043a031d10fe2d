/*
 * Opens the scan screen for a calling Activity, first making sure the camera permission is
 * granted. Options are set on the nested Builder and copied into the gate by build, then sent as
 * Intent extras. startScanCode either opens the screen at once or requests the permission and
 * opens it from the callback once the grant arrives. The screen is addressed by a URI scheme,
 * which is either supplied by the caller or chosen from the app's package name.
 */
package com.dianping.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.util.PermissionCheckHelper;
import com.google.zxing.client.android.R;

public class ZXingGate {

    /**
     * Must be an Activity, because redirectToScanActivity casts it in order to start the screen
     * for a result.
     */
    private Context mContext;
    /**
     * Passed to startActivityForResult, so the Activity's onActivityResult receives it with the
     * scan result. It defaults to 1.
     */
    private int requestCode = 1;
    private boolean isNeedResult = false;
    private boolean isIncludeOneDCode = false;
    private String unionId = "";
    private String scanSchema = "";
    private String business = "";
    private String token = "";
    private boolean enableQrcodeSampleUpload = true;

    private ZXingGate(Builder builder) {
        mContext = builder.mContext;
        requestCode = builder.requestCode;
        isNeedResult = builder.isNeedResult;
        isIncludeOneDCode = builder.isIncludeOneDCode;
        unionId = builder.unionId;
        scanSchema = builder.scanSchema;
        business = builder.business;
        token = builder.token;
        enableQrcodeSampleUpload = builder.enableQrcodeSampleUpload;
    }

    public void startScanCode(){
        // When the permission is already granted, the scan screen opens straight away without a
        // prompt.
        if (PermissionCheckHelper.instance().isPermissionGranted(mContext, Manifest.permission.CAMERA)) {
            NovaCodeLog.i(ZXingGate.class, "Permission Granted, redirect To ScanActivity");
            redirectToScanActivity();
            return;
        }
        // 动态申请Camera权限
        PermissionCheckHelper.instance().requestPermissions(mContext, 111,
                new String[] {Manifest.permission.CAMERA},
                new String[] {mContext.getResources().getString(R.string.rationale_camera)},
                new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        // Here requestCode is the callback parameter, which shadows the field, so
                        // this compares the permission code 111 rather than the scan code. A
                        // denial or an empty result array leaves the user where they are, and the
                        // caller gets no notice.
                        if ((requestCode == 111) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                            // Camera Permission Granted
                            NovaCodeLog.i(ZXingGate.class, "Permission Check Callback, redirect To ScanActivity");
                            redirectToScanActivity();
                        }
                    }
                });
    }

    private void redirectToScanActivity(){
        // Each option goes under a fixed extra key. For example, isIncludeOneDCode is sent as
        // "isOneDCodeScan" and unionId as "unionid".
        Uri uri = Uri.parse(getScanSchema(mContext));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("isNeedResult", isNeedResult);
        intent.putExtra("isOneDCodeScan", isIncludeOneDCode);
        intent.putExtra("unionid", unionId);
        intent.putExtra("token", token);
        intent.putExtra("business", business);
        intent.putExtra("enableQrcodeSampleUpload", enableQrcodeSampleUpload);
        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * An explicit scanSchema wins. When it is null or empty, the one package name checked here
     * gets the barcodescan scheme and every other package gets barcodescanview.
     */
    private String getScanSchema(Context context) {
        String defaultScanSchema;
        if (!TextUtils.isEmpty(scanSchema)) {
            defaultScanSchema = scanSchema;
        } else {
            String contextName = context.getPackageName();
            if(contextName.equals("com.dianping.v1")) {
                defaultScanSchema = "dianping://barcodescan";
            }else{
                defaultScanSchema = "dianping://barcodescanview";
            }
        }
        return defaultScanSchema;
    }

    /**
     * Collects options, starting from the same defaults the gate uses. Each setter returns the
     * builder for chaining. build may be called more than once, and each call gives a separate
     * gate holding the values current at that moment.
     */
    public static class Builder {

        Context mContext;
        int requestCode = 1;
        boolean isNeedResult = false;
        boolean isIncludeOneDCode = false;
        String unionId = "";
        String scanSchema = "";
        String business = "";
        String token = "";
        boolean enableQrcodeSampleUpload = true;

        public Builder(Context context){
            mContext = context;
        }

        public Builder requestCode(int requestCode){
            this.requestCode = requestCode;
            return this;
        }

        public Builder isNeedResult(boolean isNeedResult){
            this.isNeedResult = isNeedResult;
            return this;
        }

        public Builder isIncludeOneDCode(boolean isIncludeOneDCode){
            this.isIncludeOneDCode = isIncludeOneDCode;
            return this;
        }

        public Builder unionId(String unionId){
            this.unionId = unionId;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder enableQrcodeSampleUpload(boolean value) {
            enableQrcodeSampleUpload = value;
            return this;
        }

        public Builder scanSchema(String scanSchema){
            this.scanSchema = scanSchema;
            return this;
        }

        public Builder business(String business){
            this.business = business;
            return this;
        }

        public ZXingGate build(){
            return new ZXingGate(this);
        }

    }
}
