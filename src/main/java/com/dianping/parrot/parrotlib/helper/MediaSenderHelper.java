/*
 * Uploads the message content as a photo of the given width and height. It then sends the returned
 * URL as the message text through the TXT sender's helper.
 */
package com.dianping.parrot.parrotlib.helper;

import android.util.Log;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.callback.UploadMediaListener;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.interfaces.IHelper;
import com.dianping.parrot.parrotlib.interfaces.ISendMessage;
import com.dianping.parrot.parrotlib.utils.UploadUtil;

public class MediaSenderHelper implements IHelper {
    private static final String TAG = MediaSenderHelper.class.getSimpleName();


    @Override
    public void send(final ISendMessage message, final SendCallBack callBack) {
        Log.e(TAG, TAG + " Send");
        UploadUtil.uploadPhotoRequest(message.getMessage(), message.getWidth(), message.getHeight(), new UploadMediaListener() {
            @Override
            public void onSuccess(String url) {
                Log.e(TAG, url);

                // The text helper is called directly rather than through TextSender.send, so
                // sending() fires only once, from MediaSender. The message object itself now
                // carries the URL.
                Sender.TXT.createSender().getSendHelper().send(message.updateMessage(url), callBack);
            }

            @Override
            public void onFailure() {
                if (callBack != null)
                    callBack.sendError("媒体发送失败");
            }
        });
    }
}
