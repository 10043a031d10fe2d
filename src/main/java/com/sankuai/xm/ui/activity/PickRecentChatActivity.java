/*
 * Hosts a PickRecentChatFragment for choosing recent chats below a title bar. onCreate reads an
 * optional right-image resource, a selection limit and a message uuid from the intent, then sets
 * up the title bar. It then attaches a new fragment with the limit and uuid, unless the fragment
 * manager already holds one. A click on the right image is forwarded to a listener that
 * ListenerManager looks up by channel id.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.rosterlist.PickRecentChatFragment;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;

public class PickRecentChatActivity extends BaseActivity {

    public static final String TAG = "PickRecentChatActivity";
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String RIGHT_IMG_RES = "right_img_res";
    public static final String LIMIT_COUNT = "limit";
    public static final String MSG_UUID = "msgUuid";
    //正常标题
    private NNormalTitleBar titleBar;
    private CharSequence title;
    private int rightImgRes;
    private PickRecentChatFragment pickRecentChatFragment;
    private int limit;
    private String msgUuid;

    /**
     * The key passed to ListenerManager to find the right-image listener; the constructor sets it
     * to 0.
     */
    private short mChannelID;


    /**
     * These defaults apply when getIntent returns null; otherwise onCreate replaces rightImgRes
     * and limit with the extras or their own fallbacks.
     */
    public PickRecentChatActivity() {
        super();
        title = "选择最近联系人";
        rightImgRes = -1;
        limit = 1;
        mChannelID = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_roster_activity_layout);
        ViewGroup toolbar = findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            // Without the extra, one chat can be picked.
            limit = intent.getIntExtra(LIMIT_COUNT, 1);
            msgUuid = intent.getStringExtra(MSG_UUID);
        }

        initTitleBar();

        // After recreation the fragment manager restores the fragment into pick_roster, so reuse
        // it instead of adding a duplicate; setParams is applied only to a newly created fragment.
        pickRecentChatFragment = (PickRecentChatFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);

        if (pickRecentChatFragment == null) {
            pickRecentChatFragment = new PickRecentChatFragment();
            pickRecentChatFragment.setParams(limit, msgUuid);
            getSupportFragmentManager().beginTransaction().add(R.id.pick_roster, pickRecentChatFragment).commit();
        }
    }

    private void initTitleBar() {
        // Only a positive resource id shows the button; a missing extra gives 0, which leaves it
        // hidden.
        if (rightImgRes > 0) {
            titleBar.showRightImageButton2();
            titleBar.setRightImageButton2Resource(rightImgRes);
            titleBar.setRightImageButton2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RightImgClickListener listener = ListenerManager.getInstance().getRightImgClickListener(mChannelID);
                    // With no listener registered for the channel, the click does nothing.
                    if (listener != null) {
                        listener.onClick(PickRecentChatActivity.this, TAG);
                    }
                }
            });
        }
        titleBar.setTitle(title);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void setTitle(CharSequence title) {
        // Must be called after onCreate has created titleBar, otherwise titleBar is still null.
        this.title = title;
        titleBar.setTitle(title);
    }
}
