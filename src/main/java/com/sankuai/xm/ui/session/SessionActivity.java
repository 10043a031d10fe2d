package com.sankuai.xm.ui.session;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.RecordPopWindow;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.actionInterface.BackBtnClickListener;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;
import com.sankuai.xm.ui.activity.BaseActivity;
import com.sankuai.xm.ui.controller.group.GroupController;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.ui.sendpanel.IMEditController;
import com.sankuai.xm.ui.sendpanel.IMMenuController;
import com.sankuai.xm.ui.sendpanel.IMPanelSwitchController;
import com.sankuai.xm.ui.sendpanel.IMPluginsController;
import com.sankuai.xm.ui.sendpanel.IMRecordAudioController;
import com.sankuai.xm.ui.sendpanel.IMSmileysController;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.UnreadCountChangedListener;
import com.sankuai.xm.ui.session.notice.BaseNoticeViewAdapter;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;

/**
 * 会话界面：标题栏、公告栏、消息列表(SessionFragment，位于R.id.list)和输入面板(R.id.send_panel)。
 * The session itself is the one SessionCenter holds, set by MessageTransferManager.startSessionActivity.
 */
public class SessionActivity extends BaseActivity implements UnreadCountChangedListener {

    public static final String CHAT_TITLE = "chat_title";
    private static final String TAG = "SessionActivity";

    private NNormalTitleBar mTitleBar;
    private CharSequence mTitle;
    private int mUnreadCount;
    private SessionFragment mSessionFragment;
    private short mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmui_activity_session);
        mChannel = SessionCenter.getInstance().getSessionId().getChannel();

        mTitleBar = new NNormalTitleBar(this, (ViewGroup) findViewById(R.id.xmui_session_titlebar));
        // The title is the SessionParam title, or the chat id as a number when there is none.
        Object title = getIntent().getExtras() == null ? null : getIntent().getExtras().get(CHAT_TITLE);
        mTitle = title == null ? "" : String.valueOf(title);
        initTitleBar();

        mSessionFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.list);
        if (mSessionFragment == null) {
            ISessionFragmentProvider provider = MessageTransferManager.getInstance().getCustomSessionFragment(mChannel);
            mSessionFragment = provider == null ? null : provider.createSessionFragment();
            if (mSessionFragment == null) {
                mSessionFragment = new SessionFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.list, mSessionFragment).commitNow();
        }

        initSendPanel(savedInstanceState);
        initNoticeView();
    }

    private void initTitleBar() {
        int background = SessionSetting.getInstance().getChatTitleBarBackground(mChannel);
        if (background != -1) {
            findViewById(R.id.xmui_session_titlebar).setBackgroundResource(background);
        }
        mTitleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackBtnClickListener listener = SessionSetting.getInstance().getTitleBarBackListener(mChannel);
                if (listener != null) {
                    listener.onClick(SessionActivity.this, v);
                }
                finish();
            }
        });
        int rightRes = SessionSetting.getInstance().getRightImgRes(mChannel);
        if (rightRes != 0) {
            mTitleBar.setRightImageButton2Resource(rightRes);
            mTitleBar.setRightImageButton2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RightImgClickListener listener = SessionSetting.getInstance().getRightClickListener(mChannel);
                    if (listener != null) {
                        listener.onClick(SessionActivity.this, TAG);
                    }
                }
            });
            mTitleBar.showRightImageButton2();
        }
        int rightFirstRes = SessionSetting.getInstance().getRightFirstImgRes(mChannel);
        if (rightFirstRes != 0) {
            mTitleBar.setRightImageButton3Resource(rightFirstRes);
            mTitleBar.setRightImageButton3Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RightImgClickListener listener = SessionSetting.getInstance().getRightFirstClickListener(mChannel);
                    if (listener != null) {
                        listener.onClick(SessionActivity.this, TAG);
                    }
                }
            });
            mTitleBar.showRightImageButton3();
        }
        mTitleBar.setTitleIconDrawable(R.drawable.xmui_title_loading);
        setTitle(false);
    }

    private void initSendPanel(Bundle savedInstanceState) {
        SendPanel sendPanel = (SendPanel) findViewById(R.id.send_panel);
        SoftMonitorLayout rootLayout = (SoftMonitorLayout) findViewById(R.id.xmui_session_root);
        RecordPopWindow recordPopWindow = (RecordPopWindow) findViewById(R.id.xmui_session_record_pop_window);
        SendPanel.Controllers controllers = new SendPanel.ControllerBuilder(this)
                .setPanelSwitchController(new IMPanelSwitchController(mChannel, this, rootLayout))
                .setRecordAudioController(new IMRecordAudioController(this, recordPopWindow))
                .setEditController(new IMEditController(this))
                .setSmileysController(new IMSmileysController(this))
                .setPluginsController(new IMPluginsController(this,
                        PluginsManager.getInstance(this).getAllPlugins(mChannel), savedInstanceState))
                .setMenuController(new IMMenuController(this))
                .createControllers();
        sendPanel.setControllers(controllers);
        if (!SessionCenter.getInstance().isSendPanelAvailable()) {
            sendPanel.forbiddenInput(true, SessionCenter.getInstance().getSendPanelHint());
        }
    }

    /**
     * Group sessions show their announcement above the list; the fragment decides the adapter.
     */
    private void initNoticeView() {
        final BaseNoticeViewAdapter adapter = mSessionFragment.newNoticeAdapter();
        if (adapter == null) {
            return;
        }
        ((ViewGroup) findViewById(R.id.xmui_session_notice)).addView(adapter.getNoticeView(this));
        GroupController.getInstance().getGroupAnnouncement(SessionCenter.getInstance().getSessionId(), false,
                new Callback<GroupAnnouncement>() {
                    @Override
                    public void onSuccess(final GroupAnnouncement announcement) {
                        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && !announcement.isRead()) {
                                    adapter.refresh(SessionActivity.this, announcement);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
    }

    public SessionFragment getSessionFragment() {
        return mSessionFragment;
    }

    /**
     * 刷新标题，waiting为true时在标题旁显示等待图标，例如点击公共号菜单后等待回复
     */
    public void setTitle(boolean waiting) {
        CharSequence title = mTitle;
        if (SessionSetting.getInstance().showUnreadOnTitleBar(mChannel) && mUnreadCount > 0) {
            title = mTitle + "(" + mUnreadCount + ")";
        }
        mTitleBar.setTitle(title);
        if (waiting) {
            mTitleBar.showTitleIcon();
        } else {
            mTitleBar.hideTitleIcon();
        }
    }

    public void setTitleString(CharSequence title, boolean waiting) {
        mTitle = title;
        setTitle(waiting);
    }

    /**
     * 未读数显示在标题上时，按channel重新获取未读数
     */
    @Override
    public void onUnreadCountChanged() {
        if (!SessionSetting.getInstance().showUnreadOnTitleBar(mChannel)) {
            return;
        }
        IMClient.getInstance().getUnreadByChannel(mChannel, new OperationUICallback<Integer>() {
            @Override
            public void onResultOnUIThread(Integer count) {
                mUnreadCount = count == null ? 0 : count;
                if (!isFinishing()) {
                    setTitle(false);
                }
            }
        });
    }
}
