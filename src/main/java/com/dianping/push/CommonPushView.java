/*
 * Common banner that shows the app notification icon and the title and content parsed by the base
 * class; a tap opens the message URL inside this app.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.push.pushservice.Push;

public class CommonPushView extends MerAppInnerPushView {

    private TextView pushTitle;
    private TextView pushContent;
    private ImageView pushLogo;

    public CommonPushView(Context context, String msg) {
        super(context, msg);
    }

    @Override
    int getInflateLayout() {
        return R.layout.common_app_inner_push_view;
    }

    @Override
    void initViewAndData() {
        pushTitle = (TextView) findViewById(R.id.push_title);
        pushContent = (TextView) findViewById(R.id.push_content);
        pushLogo = (ImageView) findViewById(R.id.push_logo);
        pushLogo.setImageResource(Push.environment.getNotificationIcon());
        pushTitle.setText(mContentTitle);
        pushContent.setText(mContentText);
    }

    @Override
    void viewClick(View v) {
        if (getContext() != null && mJumpUrl != null) {
            Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJumpUrl));
            // The intent is limited to this app's package. If no activity here handles the URL,
            // startActivity throws ActivityNotFoundException.
            jumpIntent.setPackage(getContext().getPackageName());
            getContext().startActivity(jumpIntent);
        }
    }
}
