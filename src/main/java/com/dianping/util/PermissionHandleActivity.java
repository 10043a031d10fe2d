package com.dianping.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Transparent screen that asks the user for the permissions of one PermissionCheckHelper request
 * and hands the answer back to it.
 */
public class PermissionHandleActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_CODE = 1;

    private static final String STATE_REQUESTED = "requested";

    private int key;
    private PermissionCheckHelper.PendingRequest request;
    private boolean requested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getIntExtra(PermissionCheckHelper.EXTRA_REQUEST_KEY, 0);
        request = PermissionCheckHelper.instance().pendingRequest(key);
        if (request == null) {
            finish();
            return;
        }
        // A recreated screen keeps waiting for the answer to the request already made.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_REQUESTED)) {
            requested = true;
            return;
        }
        String rationale = rationale();
        if (rationale == null) {
            requested = true;
            ActivityCompat.requestPermissions(this, request.permissions, REQUEST_CODE);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requested = true;
                            ActivityCompat.requestPermissions(PermissionHandleActivity.this, request.permissions, REQUEST_CODE);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_REQUESTED, requested);
    }

    /**
     * The rationale texts of the permissions the user has denied before, one a line, or null.
     */
    private String rationale() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < request.permissions.length; i++) {
            if (request.rationales != null && i < request.rationales.length
                    && !TextUtils.isEmpty(request.rationales[i])
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, request.permissions[i])) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(request.rationales[i]);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back empty; onDestroy then reports the current state.
        if (grantResults.length == request.permissions.length) {
            PermissionCheckHelper.instance().finishRequest(key, grantResults);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Leaving without an answer reports the permissions as they stand, so the request never
     * stays open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && request != null && PermissionCheckHelper.instance().pendingRequest(key) != null) {
            int[] grantResults = new int[request.permissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PermissionCheckHelper.isPermissionGranted(this, request.permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            PermissionCheckHelper.instance().finishRequest(key, grantResults);
        }
    }
}
