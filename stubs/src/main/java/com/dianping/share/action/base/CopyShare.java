// Stand-in for the share module's copy-link share: puts the page's url (or else the share text) on the clipboard.
package com.dianping.share.action.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.share.model.ShareHolder;

public class CopyShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        String text = TextUtils.isEmpty(shareHolder.webUrl) ? shareText(shareHolder) : shareHolder.webUrl;
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        return true;
    }
}
