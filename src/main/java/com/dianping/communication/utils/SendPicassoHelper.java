/*
 * Builds a Picasso chat message from a JSON description and sends it through the view's presenter
 * once its layout has been computed. The message gets a random id, a type label made from title
 * and type, and its body. Its Picasso input takes its layout from the named JS file and its data
 * from picassoData, with the self and peer ids merged in under imBaseInfo. The presenter's
 * sendMessage is called only from onNext of the asynchronous compute, so sending waits for the
 * layout.
 */
package com.dianping.communication.utils;

import android.content.Context;

import com.dianping.communication.plugins.picasso.PicassoMessage;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

import java.util.UUID;

import org.json.JSONObject;

public class SendPicassoHelper {

    public static void doSendMessage(JSONObject data, final IView view, String title, final int type, Context context) {
        final PicassoMessage message = PicassoMessage.build();
        message.messageId(UUID.randomUUID().toString());
        message.messageType(MessageTypeGenerate.SEND_PICASSO);
        message.setMultiType(new IMsgType() {
            @Override
            public String getName() {
                return title;
            }

            @Override
            public String getType() {
                return type + "";
            }
        });
        message.messageBody(data.optString("messageBody"));
        PicassoVCInput picassoVCInput = new PicassoVCInput();
        picassoVCInput.layoutString = PicassoJsHelper.getJsFile(data.optString("jsName"));
        String picassoData = data.optString("picassoData");
        try {
            JSONObject object = new JSONObject(picassoData);
            JSONObject imBaseInfo = new JSONObject();
            if (view.getPresenter() != null) {
                imBaseInfo.put("selfId", view.getPresenter().getShopId());
                imBaseInfo.put("peerId", view.getPresenter().getUserId());
            }
            object.put("imBaseInfo", imBaseInfo);
            picassoData = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        picassoVCInput.jsonData = picassoData;
        if (context != null) {
            // Width is two thirds of the screen, converted to dip. For example, a 1080 px screen
            // gives 1080 / 3 * 2 = 720 px before conversion. Without a context, a fixed 250 is
            // used instead.
            picassoVCInput.width = PXUtils.px2dip(context, ScreenUtils.getScreenWidthPixels(context) / 3 * 2);
        } else {
            picassoVCInput.width = 250;
        }

        picassoVCInput.compute(context).subscribe(new PicassoSubscriber<PicassoVCInput>() {
            @Override
            public void onCompleted() {

            }

            // onError and onCompleted do nothing, so a failed compute sends no message and reports
            // nothing.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(PicassoVCInput picassoVCInput) {
                message.picassoVCInput(picassoVCInput);
                if (view != null && view.getPresenter() != null)
                    view.getPresenter().sendMessage(message);
            }
        });


    }

}
