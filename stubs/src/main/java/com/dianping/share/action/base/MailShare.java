// Stand-in for the share module's e-mail share: opens a mail app with the title as subject and the share text as body.
package com.dianping.share.action.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.share.model.ShareHolder;

public class MailShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareHolder.title);
        intent.putExtra(Intent.EXTRA_TEXT, shareText(shareHolder));
        return start(context, intent);
    }
}
