/*
 * Banner for IM messages. It shows the sender's avatar, name, the message text and an optional
 * shop name taken from the message's extra object, and opens the message URL on tap.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

public class ImPushView extends MerAppInnerPushView {


    private ImageView mPushHeadSculpture;
    private TextView mPushUser;
    private TextView mPushContent;
    private TextView mPushShop;

    public ImPushView(Context context, String msg) {
        super(context, msg);
    }

    @Override
    int getInflateLayout() {
        return R.layout.im_app_inner_push_view;
    }

    @Override
    void initViewAndData() {
        mPushHeadSculpture = (ImageView) findViewById(R.id.im_push_head_sculpture);
        mPushUser = (TextView) findViewById(R.id.im_push_user);
        mPushContent = (TextView) findViewById(R.id.im_push_content);
        mPushShop = (TextView) findViewById(R.id.im_push_shop);

        try {
            // mPushMsgJson is the config parsed by the base class. If it has no extra object the
            // exception skips everything below, and the inflated views keep their layout defaults.
            JSONObject extra = mPushMsgJson.getJSONObject("extra");
            String headSculpture = extra.optString("userLogo", "");
            String user = extra.optString("userName", "");
            String pushShop = extra.optString("shopName", "");
            // An empty userLogo loads the app's notification icon resource instead of an empty
            // path.
            if (headSculpture.length() == 0) {
                Glide.with(getContext()).load(Push.environment.getNotificationIcon()).into(mPushHeadSculpture);
            } else {
                Glide.with(getContext()).load(headSculpture).into(mPushHeadSculpture);
            }
            mPushUser.setText(user);
            mPushContent.setText(mContentText);
            // Without a shop name the row is set to GONE, so no blank line is left in the layout.
            if (pushShop.length() == 0) {
                mPushShop.setVisibility(View.GONE);
            } else {
                mPushShop.setText(pushShop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void viewClick(View v) {
        if (getContext() != null && mJumpUrl != null) {
            Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJumpUrl));
            // Same jump as the common banner, limited to this app's package.
            jumpIntent.setPackage(getContext().getPackageName());
            getContext().startActivity(jumpIntent);
        }
    }

}
