/*
 * Reports whether the pairing of the hash from RobustApkHashUtils and the device UUID is new, by
 * keeping a single marker file named "hash:uuid" in a cache subdirectory. It returns true only
 * when that marker had to be created, and after deleting any older markers. Missing values and all
 * exceptions give false.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;

import java.io.File;

public class CommonInfoUtils {
    public static boolean init(final Context context) {
        boolean isUpdate = false;
        try {
            final String kiteflyHash = RobustApkHashUtils.readRobustApkHash(context);
            final String uuid = GetUUID.getInstance().getUUID(context);
            if (!TextUtils.isEmpty(kiteflyHash) && !TextUtils.isEmpty(uuid)) {
                final String newInfo = kiteflyHash + ":" + uuid;
                File file = new File(context.getCacheDir() + PARENT_DIR, newInfo);
                // Example: hash h1 and uuid u1 give marker h1:u1; a second call finds it and
                // returns false; a later hash h2 deletes h1:u1, creates h2:u1 and returns true.
                if (!file.exists()) {
                    final File parent = file.getParentFile();
                    parent.mkdirs();
                    final File[] files = parent.listFiles();
                    if (files != null) {
                        for (File temp : files) {
                            temp.delete();
                        }
                    }
                    // If creation throws, the catch leaves isUpdate false even though the old
                    // markers are already gone.
                    file.createNewFile();
                    isUpdate = true;
                }
            }

        } catch (Throwable throwable) {
        }
        return isUpdate;
    }

    /**
     * Joined onto the cache directory path as a string, hence the leading slash.
     */
    private static final String PARENT_DIR = "/kitefly_info";
}
