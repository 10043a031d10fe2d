/*
 * Holds one process-wide video directory, accepted by init only when it names an existing
 * directory and stored with a trailing separator so file names can be appended directly.
 */
package com.sankuai.xm.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

public class VideoPathInitializer {
    private String mPath;
    private static volatile VideoPathInitializer mPathInitializer;

    private VideoPathInitializer() {
    }

    public static VideoPathInitializer getInstance() {
        if (mPathInitializer == null) {
            synchronized (VideoPathInitializer.class) {
                if (mPathInitializer == null) {
                    mPathInitializer = new VideoPathInitializer();
                }
            }
        }
        return mPathInitializer;
    }

    public boolean init(@NonNull String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            // A rejected path leaves any earlier stored path unchanged.
            return false;
        }

        // For example "/sdcard/video" is stored as "/sdcard/video/".
        mPath = path + File.separator;
        return true;
    }

    public String getPath() {
        return mPath;
    }

}
