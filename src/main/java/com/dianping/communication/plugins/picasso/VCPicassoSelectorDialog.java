/*
 * Dialog fragment that shows a Picasso view-controller for choosing content to send in the chat.
 * It is three fifths of the screen high and reads its title, type and JS view-controller name from
 * the arguments bundle. It feeds the Picasso input the activity's shop and user ids and paints the
 * computed result. Messages posted back by the JS side arrive at onReceiveMsg, which forwards
 * "Send" actions with a numeric messageType to SendPicassoHelper.
 */
package com.dianping.communication.plugins.picasso;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.communication.R;
import com.dianping.communication.utils.SendPicassoHelper;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.utils.PXUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VCPicassoSelectorDialog extends BaseDialogFragment implements PicassoVCHost.onReceiveMsgListener {
    PicassoView picassoView;
    TextView chattuantitle;
    int type;

    RelativeLayout titleBar;
    private int height = 0;
    private int width = 0;
    String title;
    String jsVcName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resource = getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        int h = dm.heightPixels;
        // Integer division runs first, so a 1920 px tall screen gives 1920 / 5 * 3 = 1152 px; the
        // width is the full screen width.
        height = h / 5 * 3;
        width = dm.widthPixels;
    }

    @Override
    public int getLayoutHeight() {
        return height;
    }

    @Override
    public View createLayout(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.vc_picasso_dialog, container, true);
        picassoView = (PicassoView) root.findViewById(R.id.pvContent);
        chattuantitle = (TextView) root.findViewById(R.id.chattuantitle);
        // The arguments must be set before the dialog is shown, as PicassoFunction's listener
        // does; without them these calls throw NullPointerException.
        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        jsVcName = getArguments().getString("jsVcName");
        chattuantitle.setText(title);

        root.findViewById(R.id.left_title_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        titleBar = (RelativeLayout) root.findViewById(R.id.titleBar);
        PicassoVCInput picassoVCInput = new PicassoVCInput();
        picassoVCInput.width = PXUtils.px2dip(getActivity(), width);
        // The Picasso area is 50 dip shorter than the dialog height, while its width spans the
        // whole screen.
        picassoVCInput.height = PXUtils.px2dip(getActivity(), height) - 50;
        picassoVCInput.layoutString = PicassoJsHelper.getJsFile(jsVcName);
        JSONObject imBaseInfo = new JSONObject();
        // When the activity is not an IView, jsonData stays an empty JSON object, so the JS side
        // gets no imBaseInfo.
        if (getActivity() instanceof IView) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("selfId", ((IView) getActivity()).getPresenter().getShopId());
                obj.put("peerId", ((IView) getActivity()).getPresenter().getUserId());
                imBaseInfo.put("imBaseInfo", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        picassoVCInput.jsonData = imBaseInfo.toString();
        // Errors from compute are ignored, which leaves the view unpainted.
        picassoVCInput.compute(getActivity()).subscribe(new PicassoSubscriber<PicassoVCInput>() {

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

        picassoVCInput.setOnReceiveMsgListener(this);

        return root;
    }


    @Override
    public void onReceiveMsg(JSONObject msg) {
        // optString returns an empty string for a missing action, so only an exact "Send" goes on.
        String action = msg.optString("action");
        JSONObject data = msg.optJSONObject("data");
        if (action != null && action.equals("Send") && data != null) {
            // -99 marks a missing or non-numeric messageType. Parse failures are swallowed and
            // leave it in place, which blocks the send below.
            int messageType = -99;
            try {
                messageType = Integer.parseInt(data.optString("messageType"));
            } catch (Exception e) {

            }


            if (getActivity() instanceof IView && messageType != -99) {
                IView view = (IView) getActivity();

                // The send needs the hosting activity to be an IView. A detached dialog, whose
                // getActivity returns null, fails the instanceof check above and sends nothing.
                SendPicassoHelper.doSendMessage(data, view, title, messageType, getActivity());

            }
        }
    }
}
