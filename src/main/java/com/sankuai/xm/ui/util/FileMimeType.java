package com.sankuai.xm.ui.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * 根据文件扩展名获取MIME类型
 */
public class FileMimeType {

    /**
     * For example "a/b.TXT" gives "text/plain". A path with no known extension gives the wildcard type.
     */
    public static String getMIMEType(String path) {
        String type = null;
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        return type == null ? "*/*" : type;
    }
}
