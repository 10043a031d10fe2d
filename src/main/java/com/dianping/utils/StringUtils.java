/*
 * Copies text to the system clipboard through the deprecated android.text.ClipboardManager, which
 * is why deprecation warnings are suppressed.
 */
package com.dianping.utils;

import android.content.Context;
import android.text.ClipboardManager;

@SuppressWarnings("deprecation")
public class StringUtils {

    public static void copy2ClipBoard(Context context, String content) {
        ClipboardManager clip = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
    }
}
