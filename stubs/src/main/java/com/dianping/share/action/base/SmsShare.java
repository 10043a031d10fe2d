// Stand-in for the share module's SMS share: opens the messaging app with the share text.
package com.dianping.share.action.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dianping.share.model.ShareHolder;

public class SmsShare extends BaseShare {

    @Override
    public boolean shareWeb(Context context, ShareHolder shareHolder) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", shareText(shareHolder));
        return start(context, intent);
    }
}
