/*
 * Hosts the session list fragment under a title bar built inside the fragment_toolbar container.
 * onCreate reads a title and an optional right image resource from the launching intent and
 * applies them to the bar. It then reuses a fragment already in the chatlist slot or adds a new
 * one. setTitle keeps the stored title and the bar in step.
 */
package com.sankuai.xm.ui.session.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;

public class SessionListActivity extends BaseActivity {

    public static final String TAG = "SessionListActivity";
    public static final String CHAT_TITLE = "chat_list_title";
    public static final String RIGHT_IMG_RES = "right_img_res";
    private SessionListFragment chatListFragment;
    private NNormalTitleBar titleBar;

    private int rightImgRes = -1;
    private CharSequence title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatlist_activity_layout);
        ViewGroup vg = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, vg);
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getCharSequenceExtra(CHAT_TITLE);
            // A missing extra yields 0, which overwrites the -1 default; either way the check
            // below skips values of 0 or less.
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
        }
        if (rightImgRes > 0) {
            titleBar.setRightImageButton2Resource(rightImgRes);
        }
        titleBar.setTitle(title);
        chatListFragment = (SessionListFragment) getSupportFragmentManager().findFragmentById(R.id.chatlist);
        // After the activity is recreated, the fragment manager may already hold the fragment, so
        // a new one is added only when none is found, which avoids duplicates.
        if (chatListFragment == null) {
            chatListFragment = new SessionListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.chatlist, chatListFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public NNormalTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Activity.setTitle so the custom bar shows the text; titleBar is only assigned
        // in onCreate.
        this.title = title;
        titleBar.setTitle(title);
    }
}
