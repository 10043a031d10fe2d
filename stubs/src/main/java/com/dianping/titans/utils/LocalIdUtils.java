// Stand-in for the Titans web container's local media ids: a page sees a local file only as an opaque id.
package com.dianping.titans.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class LocalIdUtils {
    public static final String PREFIX = "knbmedia://local?path=";

    /**
     * The file a local id (or a file:// URL or absolute path) stands for; null for anything else.
     */
    public static File getFile(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }
        String path = null;
        if (localId.startsWith(PREFIX)) {
            path = Uri.decode(localId.substring(PREFIX.length()));
        } else if (localId.startsWith("file://")) {
            path = Uri.parse(localId).getPath();
        } else if (localId.startsWith("/")) {
            path = localId;
        }
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static class Builder {
        private final String path;

        public Builder(String path) {
            this.path = path;
        }

        public Builder(File file) {
            this.path = file == null ? null : file.getAbsolutePath();
        }

        public String build() {
            return path == null ? null : PREFIX + Uri.encode(path);
        }
    }
}
