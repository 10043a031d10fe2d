package com.sankuai.xm.base.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.sankuai.xm.base.util.permission.PermissionUtils;

/**
 * Whether the SDK may keep its files on external storage.
 */
public class StorageSettingsUtils {

    /**
     * The external storage state (Environment.MEDIA_*) when the app may write there; without the
     * write permission the storage counts as Environment.MEDIA_UNMOUNTED, so callers fall back to
     * internal storage.
     */
    public static String getStorageState(Context context) {
        if (!PermissionUtils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return Environment.MEDIA_UNMOUNTED;
        }
        return Environment.getExternalStorageState();
    }
}
