/*
 * Renders a location chat message as a card with a place name and a static map picture.
 * getMessageLayoutConfig picks the content layout, and a position that depends on whether the
 * sender's uid equals the passed id. newView inflates that layout, keeps the two child views in a
 * holder stored as the view tag, and picks a background by style. bindView reads the holder back
 * from the tag, sets the name, and hands a map URL built from the message's coordinates to
 * PicLoadUtils on every bind.
 */
package com.sankuai.xm.ui.session.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.util.PackageUtils;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.R;

/**
 * Des:位置消息类
 */

public class LocationMsgProvider extends BaseMsgProvider {

    private int mStyle;

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object message, long context) {
        MessageLayoutConfig messageLayoutConfig = new MessageLayoutConfig();
        messageLayoutConfig.setContentResId(R.layout.xmui_chatmsg_location_content);
        IMMessage msg = (IMMessage) message;
        // The long argument is compared with the sender uid: a match gives position 4, and any
        // other value gives position 0.
        if (msg.getFromUid() == context) {
            messageLayoutConfig.setPosition(4);
        } else {
            messageLayoutConfig.setPosition(0);
        }
        return messageLayoutConfig;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int style) {
        View view = LayoutInflater.from(context).inflate(R.layout.xmui_chatmsg_location_content, viewGroup, false);
        LocationMsgViewHolder mHolder = new LocationMsgViewHolder();
        mHolder.address = (TextView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_tv_chat_location);
        mHolder.pic = (RoundImageView) view.findViewById(com.sankuai.xm.chatkit.R.id.xmui_iv_chat_location);
        // The map picture's corner radius is read from a dimension resource rather than fixed in
        // code.
        mHolder.pic.setRectAdius(context.getResources().getDimension(com.sankuai.xm.chatkit.R.dimen.xmui_chat_msg_location_map_bottom_round));
        // Style 0 gets the left background and black address text. Every other style value falls
        // through to the right background and keeps the layout's own text color.
        switch (style) {
            case 0:
                view.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_location_msg_bg_left);
                mHolder.address.setTextColor(context.getResources().getColor(R.color.xmui_text_black));
                break;
            default:
                view.setBackgroundResource(com.sankuai.xm.chatkit.R.drawable.xmui_selector_chat_location_msg_bg_right);
                break;
        }
        // bindView depends on this tag: it casts getTag() back to the holder, so it only works on
        // views made here.
        view.setTag(mHolder);
        return view;
    }

    @Override
    public void bindView(View v, int position, Object message) {
        LocationMsgViewHolder mHolder = (LocationMsgViewHolder) v.getTag();
        // The cast assumes the message is a GPSMessage; any other type throws ClassCastException.
        GPSMessage gpsMessage = (GPSMessage) message;
        dealLocation(v, mHolder, gpsMessage);
    }

    class LocationMsgViewHolder {
        TextView address = null;
        RoundImageView pic = null;
    }

    /**
     * 根据经纬度组装静态地图图片请求
     */
    private void dealLocation(View v, LocationMsgViewHolder mHolder, GPSMessage message) {
        // A view without a holder tag is left unchanged, and no map request is built for it.
        if (mHolder == null) {
            return;
        }
        mHolder.address.setText(message.getName());
        // The query puts longitude before latitude for both the center and the marker, and uses
        // zoom level 16. The image size is two dimension resources in pixels joined as
        // width*height; for example, 300 and 150 give "300*150".
        String url = "http://restapi.amap.com/v3/staticmap?location=" + message.getLongitude()
                + "," + message.getLatitude() + "&zoom=16"
                + "&key=" + PackageUtils.getAMapValueByApikey(v.getContext())
                + "&markers=mid,,A:" + message.getLongitude() + "," + message.getLatitude()
                + "&size=" + v.getContext().getResources().getDimensionPixelSize(com.sankuai.xm.chatkit.R.dimen.xmui_chat_location_width) + "*"
                + v.getContext().getResources().getDimensionPixelSize(com.sankuai.xm.chatkit.R.dimen.xmui_chat_location_height);
        PicLoadUtils.loadPic(v.getContext(), url, mHolder.pic);
    }
}
