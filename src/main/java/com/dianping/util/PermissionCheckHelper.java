package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Checks runtime permissions and requests missing ones from any context. A request runs in
 * PermissionHandleActivity, which shows the rationale first where the system asks for one; the
 * listener gets one result per requested permission.
 */
public class PermissionCheckHelper {

    static final String EXTRA_REQUEST_KEY = "permission_request_key";

    private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();

    /**
     * Requests waiting for the user, by the key passed to the handle activity.
     */
    private final SparseArray<PendingRequest> pending = new SparseArray<PendingRequest>();
    private int lastKey;

    public static PermissionCheckHelper instance() {
        return INSTANCE;
    }

    /**
     * Granted means both the permission and its app op are allowed.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return PermissionUtils.isPermissionGranted(context, permission);
    }

    /**
     * True while a request is shown to the user and has not been answered.
     */
    public synchronized boolean isRequesting() {
        return pending.size() > 0;
    }

    /**
     * When every permission is already granted the listener is called at once. Otherwise the
     * handle activity is started (in a new task when context is not an activity) and the
     * listener is called when the user has answered.
     *
     * @param rationales one text per permission, shown before the system dialog when the user
     *                   has denied that permission before; empty texts are skipped
     */
    public void requestPermissions(Context context, int requestCode, String[] permissions, String[] rationales,
            PermissionCallbackListener listener) {
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = isPermissionGranted(context, permissions[i]);
            grantResults[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            allGranted &= granted;
        }
        if (allGranted) {
            if (listener != null) {
                listener.onPermissionCheckCallback(requestCode, permissions, grantResults);
            }
            return;
        }

        int key;
        synchronized (this) {
            key = ++lastKey;
            pending.put(key, new PendingRequest(requestCode, permissions, rationales, listener));
        }
        Intent intent = new Intent(context, PermissionHandleActivity.class);
        intent.putExtra(EXTRA_REQUEST_KEY, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    synchronized PendingRequest pendingRequest(int key) {
        return pending.get(key);
    }

    /**
     * Ends the request and calls its listener. A key already finished is ignored.
     */
    void finishRequest(int key, int[] grantResults) {
        PendingRequest request;
        synchronized (this) {
            request = pending.get(key);
            pending.remove(key);
        }
        if (request != null && request.listener != null) {
            request.listener.onPermissionCheckCallback(request.requestCode, request.permissions, grantResults);
        }
    }

    static class PendingRequest {
        final int requestCode;
        final String[] permissions;
        final String[] rationales;
        final PermissionCallbackListener listener;

        PendingRequest(int requestCode, String[] permissions, String[] rationales, PermissionCallbackListener listener) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.rationales = rationales;
            this.listener = listener;
        }
    }

    public interface PermissionCallbackListener {

        /**
         * grantResults holds PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each
         * entry of permissions, in the same order.
         */
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }
}
