package com.sankuai.xm.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plain stand-in for the video player screen: it has no player, and shows the message and the
 * video's path or url that VideoAgent passed ("msg", "videoPath", "videoUrl").
 */
public class PlayVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        String path = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(path)) {
            path = getIntent().getStringExtra("videoUrl");
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText((TextUtils.isEmpty(msg) ? "" : msg + "\n") + (path == null ? "" : path));
        setContentView(text);
    }
}
