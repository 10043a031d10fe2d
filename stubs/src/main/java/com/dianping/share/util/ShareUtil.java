// Stand-in for the share module's helpers: opens the share screen named by the caller and shows short messages.
package com.dianping.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;

public class ShareUtil {

    /** The request code the share screen answers with its "shareChannel" and "shareResult_new". */
    public static final int REQUEST_CODE_SHARE = 111;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the share screen at uri with the content in "shareObj". From an activity it is started
     * for a result; otherwise in a new task.
     */
    public static void gotoShareTo(Context context, Uri uri, ShareType shareType, ShareHolder shareHolder,
                                   String category, String action, int feed) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("shareObj", shareHolder);
        intent.putExtra("shareType", shareType.name());
        intent.putExtra("category", category);
        intent.putExtra("action", action);
        intent.putExtra("feed", feed);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SHARE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
