// Stand-in for the share module's share screen (dpmer://shareto): lists the channels of the share item array the
// caller names in "shareItemId" (else every channel the share actions offer), and hands the content in "shareObj"
// to the tapped channel's share action. A shared item answers RESULT_OK with "shareChannel" and "shareResult_new";
// a channel that can't share (its app is not installed) leaves the list open.
package com.dianping.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.share.action.base.BaseShare;
import com.dianping.share.action.base.CopyShare;
import com.dianping.share.action.base.MailShare;
import com.dianping.share.action.base.QQShare;
import com.dianping.share.action.base.QzoneShare;
import com.dianping.share.action.base.SmsShare;
import com.dianping.share.action.base.WXQShare;
import com.dianping.share.action.base.WXShare;
import com.dianping.share.action.base.WeiboShare;
import com.dianping.share.model.ShareHolder;
import com.dianping.share.util.ShareUtil;

public class ShareToActivity extends Activity {

    private static final String[] CHANNELS = {"微信好友", "微信朋友圈", "QQ", "短信", "新浪微博", "QQ空间", "电子邮件", "复制"};

    private ShareHolder shareHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHolder = getIntent().getParcelableExtra("shareObj");
        int itemsId = getIntent().getIntExtra("shareItemId", 0);
        String[] channels = itemsId != 0 ? getResources().getStringArray(itemsId) : CHANNELS;

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        list.addView(row("分享到", Color.GRAY, null));
        for (final String channel : channels) {
            list.addView(row(channel, Color.BLACK, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(channel);
                }
            }));
        }
        list.addView(row("取消", Color.GRAY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        setContentView(list);
    }

    private TextView row(String text, int color, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(listener);
        return row;
    }

    private void share(String channel) {
        BaseShare share = action(channel);
        if (share == null || shareHolder == null || !share.shareWeb(this, shareHolder)) {
            return;
        }
        if (share instanceof CopyShare) {
            ShareUtil.showToast(this, "链接已复制");
        }
        Intent result = new Intent();
        result.putExtra("shareChannel", channel);
        result.putExtra("shareResult_new", "success");
        setResult(RESULT_OK, result);
        finish();
    }

    /** The share action that a channel's label names. */
    private static BaseShare action(String channel) {
        if (channel.contains("朋友圈")) {
            return new WXQShare();
        } else if (channel.contains("微信")) {
            return new WXShare();
        } else if (channel.equals("QQ空间")) {
            return new QzoneShare();
        } else if (channel.equals("QQ")) {
            return new QQShare();
        } else if (channel.equals("短信")) {
            return new SmsShare();
        } else if (channel.contains("微博")) {
            return new WeiboShare();
        } else if (channel.contains("邮件")) {
            return new MailShare();
        } else if (channel.contains("复制")) {
            return new CopyShare();
        }
        return null;
    }
}
