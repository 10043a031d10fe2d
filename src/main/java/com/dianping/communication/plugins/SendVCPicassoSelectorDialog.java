/*
 * Shows a full-screen, frameless dialog whose content is a Picasso view controller loaded from a
 * named JS file and seeded with shop and user details from the host presenter. onCreate records
 * the screen size and sets the style. onCreateView reads the title and jsVcName arguments,
 * computes the controller input, paints it and registers the dialog as the controller's message
 * listener. On a Send action, onReceiveMsg turns the posted data into a subscription message,
 * sends it only if the data parsed, and closes the dialog either way.
 */
package com.dianping.communication.plugins;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.utils.PXUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVCPicassoSelectorDialog extends DialogFragment implements PicassoVCHost.onReceiveMsgListener {

    PicassoView picassoView;

    int type;
    String title;
    String jsVcName;
    TextView chattuantitle;
    TextView centerTitle;
    private int height=0;
    private int width=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        // The full screen size in pixels, later converted for the controller's width and height.
        height=h;
        this.width=w;
        setStyle(DialogFragment.STYLE_NO_FRAME, com.dianping.parrot.kit.R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.vc_picasso_dialog, container, true);
        picassoView = (PicassoView) root.findViewById(R.id.pvContent);
        chattuantitle = (TextView) root.findViewById(R.id.chattuantitle);
        centerTitle = (TextView) root.findViewById(R.id.centerTitle);

        // Arguments are required here: getArguments() is dereferenced directly, so showing the
        // dialog without them throws.
        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        jsVcName = getArguments().getString("jsVcName");

        // Only the centred title stays visible; the left title and the back button are hidden.
        chattuantitle.setVisibility(View.GONE);
        root.findViewById(R.id.left_title_button).setVisibility(View.GONE);

        centerTitle.setText(title);
        PicassoVCInput picassoVCInput = new PicassoVCInput();
        picassoVCInput.width = PXUtils.px2dip(getActivity(), width);
        // The controller height is the converted screen height less 50 in the converted units.
        picassoVCInput.height = PXUtils.px2dip(getActivity(), height)-50;
        picassoVCInput.layoutString = PicassoJsHelper.getJsFile(jsVcName);
        JSONObject obj=new JSONObject();
        // When the host is not an IView, jsonData is just {} and the controller gets no
        // imBaseInfo. Otherwise self is the shop and peer is the user.
        if(getActivity() instanceof IView) {
            try {
                JSONObject objInner=new JSONObject();
                objInner.put("selfId",((IView)getActivity()).getPresenter().getShopId());
                objInner.put("peerId",((IView)getActivity()).getPresenter().getUserId());
                objInner.put("selfAvatar",((IView)getActivity()).getPresenter().getShopLogo());
                objInner.put("peerAvatar",((IView)getActivity()).getPresenter().getUserLogo());
                objInner.put("selfName",((IView)getActivity()).getPresenter().getShopName());
                objInner.put("peerName",((IView)getActivity()).getPresenter().getUserName());
                obj.put("imBaseInfo",objInner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        picassoVCInput.jsonData = obj.toString();
        // The computed input is painted in onNext. onError is empty, so a failed compute paints
        // nothing and the dialog stays blank.
        picassoVCInput.compute(getActivity())
                .subscribe(new PicassoSubscriber<PicassoVCInput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PicassoVCInput picassoVCInput) {
                        picassoView.paintPicassoInput(picassoVCInput);
                    }
                });

        // Registers this dialog so messages from the controller reach onReceiveMsg.
        picassoVCInput.setOnReceiveMsgListener(this);
        return root;
    }

    @Override
    public void onReceiveMsg(JSONObject msg) {
        // optString yields an empty string for a missing key. So only an explicit Send action with
        // a data object is handled, and any other message leaves the dialog open.
        String action = msg.optString("action");
        JSONObject data = msg.optJSONObject("data");
        if(action != null && action.equals("Send") && data != null) {
            String picassoData = "";
            String messageBody = "";
            int status = -1;
            String jumpUrl = "";
            String messageExtra = "";
            int messageType = -99;
            try {
                // The parsed messageType serves only as a validity check, because the sent message
                // always uses SEND_SUBSCRIPTION. An empty or non-numeric string throws here and
                // falls into the catch.
                messageType = Integer.parseInt(data.optString("messageType"));
                picassoData = data.optString("picassoData");
                // picassoData is itself a JSON string, and its extraData field is another JSON
                // string holding redirectUrl and status, so two nested parses are needed. A
                // non-numeric status also reaches the catch.
                JSONObject JO = new JSONObject(picassoData);

                messageBody = data.optString("messageBody");
                String stateStr = JO.optString("extraData");
                JO = new JSONObject(stateStr);
                jumpUrl = JO.optString("redirectUrl");
                status = Integer.parseInt(JO.optString("status"));
                messageExtra = data.optString("messageExtra");
            } catch (Exception e) {
                // a malformed message is not sent
                messageType = -99;
            }

            SubscriptionMessage message = SubscriptionMessage.build();
            message.extraData(messageExtra)
                .state(status)
                .jumpUrl(jumpUrl)
                .messageBody(messageBody)
                .messageId(UUID.randomUUID().toString())
                .messageType(MessageTypeGenerate.SEND_SUBSCRIPTION);
            // The message is sent only when every parse succeeded and the parsed type is not -99.
            // In every Send case, the dialog is dismissed afterwards.
            if (getActivity() instanceof IView && messageType != -99) {
                IView view = ((IView) getActivity());
                if(view != null && view.getPresenter() != null) {
                    view.getPresenter().sendMessage(message);
                }
            }

            dismiss();
        }
    }
}
