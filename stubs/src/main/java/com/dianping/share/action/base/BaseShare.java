// Stand-in for the share module's share actions: one channel each; channels whose SDK is not in the build report that they cannot share.
package com.dianping.share.action.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.share.model.ShareHolder;

public abstract class BaseShare {

    /** Shares a web page; true when the channel took it. */
    public abstract boolean shareWeb(Context context, ShareHolder shareHolder);

    /** The bitmap scaled down, keeping its proportions, to fit maxWidth x maxHeight. */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The text of a share: the content (or else the title) followed by the page's url. */
    protected static String shareText(ShareHolder shareHolder) {
        String text = TextUtils.isEmpty(shareHolder.content) ? shareHolder.title : shareHolder.content;
        if (!TextUtils.isEmpty(shareHolder.webUrl)) {
            text = TextUtils.isEmpty(text) ? shareHolder.webUrl : text + " " + shareHolder.webUrl;
        }
        return text == null ? "" : text;
    }

    /** Starts the intent; false when no app takes it. */
    protected static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
