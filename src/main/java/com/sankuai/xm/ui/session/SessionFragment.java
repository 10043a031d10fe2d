package com.sankuai.xm.ui.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEventInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMultiLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitPubNoticeInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatSingleLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVCardMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.BackBtnClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnFragmentScrollEventListener;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.SmileyParser;
import com.sankuai.xm.ui.sendpanel.IMMenuController;
import com.sankuai.xm.ui.service.DownloadUIListener;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.SendMessageUIListener;
import com.sankuai.xm.ui.service.UnreadCountChangedListener;
import com.sankuai.xm.ui.session.config.SessionHistoryFillType;
import com.sankuai.xm.ui.session.notice.BaseNoticeViewAdapter;
import com.sankuai.xm.ui.session.notice.DefaultNoticeViewAdapter;
import com.sankuai.xm.ui.util.FileMimeType;
import com.sankuai.xm.ui.util.IMKitMessageUtils;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshBase;
import com.sankuai.xm.ui.util.pulltorefresh.PullToRefreshListView;
import com.sankuai.xm.ui.view.IMAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFragment extends BaseFragment implements ISessionFragmentListener,
        DownloadUIListener, SendMessageUIListener {

    /**
     * Request code checked in onActivityResult when a target chat is picked for forwarding.
     */
    public static final int INTENT_PICK_RECENT_CHAT = 101;

    /**
     * Despite the name, this key carries the whole IMMessage to forward, not a uuid.
     */
    public static final String FORWORD_MSGUUID = "forward_msguuid";
    private static final String TAG = "SessionFragment";
    public PullToRefreshListView mListChat;
    public IMMessage message;
    /**
     * describeSize and nameSize start at these limits, and process() and addSmileySpans may lower
     * them.
     */
    int LONG_TEXT_SHOW_SIZE = 200;
    int LONG_TEXT_NAME_SIZE = 10;
    int describeSize = LONG_TEXT_SHOW_SIZE;
    int nameSize = LONG_TEXT_NAME_SIZE;
    float xStart = 0;
    float yStart = 0;
    boolean scroll = false;
    /**
     * oldMsgUnreadPos is the mMsgList index of the earliest unread message reached so far, and
     * newMsgUnReadPos is the index up to which newer messages count as read. Both must be shifted
     * by the count of messages prepended by any history load, because a prepend moves every index.
     */
    int oldMsgUnreadPos = 0;//第一条未读消息位置
    int newMsgUnReadPos = 0;//从第一条未读后阅读----listview最后位置
    private Button btnUnreadNew;
    private Button btnUnreadOld;
    private int mCurrentUnReadMsgCount; //未读消息数
    private SessionAdapter mListAdapter;
    private List<IMMessage> mMsgList = new ArrayList<>();
    private boolean hasMore = true;
    /**
     * Saved and restored with instance state.
     */
    private long mMinMsgId = 0;//当前分页最小的Msgid
    private SessionId mSessionId;
    HistoryController.HistoryMessageCallback mHistoryMessageCallback = new HistoryController.HistoryMessageCallback() {

        @Override
        public void onFailure(int res, String message) {
            SessionFragment.this.onQueryMessageUIRes(res, message, null);
        }

        @Override
        public void onSuccess(SessionId sessionId, List<IMMessage> entities, boolean hasMore) {
            SessionFragment.this.onQueryMessageUIRes(0, null, entities);
        }
    };
    private Pattern mLinkTextPattern;
    /**
     * Bound to the main looper, so delayed sends and notifications run on the UI thread.
     */
    private Handler mMessageHandler = new Handler(Looper.getMainLooper());
    private String mChatActivityId = null;
    private boolean mInited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state is applied here as well as by the framework, so the
        // session id is set before the view is built.
        if (savedInstanceState != null) {
            onViewStateRestored(savedInstanceState);
        } else {
            mSessionId = SessionCenter.getInstance().getSessionId();
            // Matches "[text|link]", where neither part holds '[', ']' or '|'.
            mLinkTextPattern = Pattern.compile(("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]"));
        }

        mChatActivityId = SessionCenter.getInstance().getChatActivityID();
        // Checked before the view exists, and it may open the exit dialog.
        if (isAccountInfoError()) {
            onAccountInfoError();
        }
        // 获取当前未读消息数
        mCurrentUnReadMsgCount = MessageTransferManager.getInstance().getCurrentUnReadMsgCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are rebuilt, so view walks wait until initView sets this back to true.
        mInited = false;
        View view = inflater.inflate(R.layout.xmui_chat_fargment_layout, null);
        initView(view);
        processChatParam();
        // The download listener uses the fixed key "SessionFragment", and onDestroyView removes
        // the same key.
        ListenerManager.getInstance().registerIChatFragmentListener(mChatActivityId, this);
        ListenerManager.getInstance().registerDownloadUIListener("SessionFragment", this);
        MessageTransferManager.getInstance().registerSendMessageListener(this);
        return view;
    }

    private void initView(View view) {
        mListChat = (PullToRefreshListView) view.findViewById(R.id.xmui_pulllist_chat);
        ListView listView = (ListView) mListChat.findViewById(android.R.id.list);
        // Only pulling from the top is enabled. It loads older messages.
        mListChat.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListChat.getLoadingLayoutProxy(false, true).setPullLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setRefreshingLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setReleaseLabel(null);
        mListChat.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
        mListChat.getLoadingLayoutProxy(true, false).setLoadingDrawable(getResources().getDrawable(R.drawable.xmui_chat_pulllist_top_progressbar));
        mListAdapter = new SessionAdapter(getActivity(), mMsgList, getChildFragmentManager());

        mListChat.setAdapter(mListAdapter);
        btnUnreadOld = (Button) view.findViewById(R.id.xmui_btn_chat_unread_notify_old);
        btnUnreadNew = (Button) view.findViewById(R.id.xmui_btn_chat_unread_notify_new);
        listView.setStackFromBottom(false);
        // The down position is the reference point for the swipe test on move. Lifting a finger
        // closes the send panel extras and hides the keyboard.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xStart = event.getX();
                        yStart = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (getActivity() instanceof SessionActivity) {
                            View sendPanel = getActivity().findViewById(R.id.send_panel);
                            if (sendPanel instanceof SendPanel) {
                                ((SendPanel) sendPanel).closeExtra();
                            }
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            UiUtils.hideKeyBoard(getActivity());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        // 从左向右滑动超过屏幕宽度的2/3时通知外部
                        if ((x - xStart) > phoneWidth * 2 / 3 && Math.abs(y - yStart) < 200) {
                            OnFragmentScrollEventListener listener = ActionManager.getInstance().
                                    getOnFragmentScrollEventListener();
                            if (null != listener) {
                                listener.onScrollFromLeft(SessionFragment.this);
                                // Consumes the move only when a listener takes the swipe.
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return false;
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The scroll flag makes onScrollStart and onScrollStop fire once per
                        // gesture.
                        if (scroll) {
                            scroll = false;
                            mListAdapter.onScrollStop();
                            updateUnReadNotify();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // There is no break here, so a touch scroll also runs the fling branch.
                        updateUnReadNotify();
                    case SCROLL_STATE_FLING:
                        if (!scroll) {
                            scroll = true;
                            mListAdapter.onScrollStart();
                        }
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mListChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    getMessageList(getStamp(), 0, new OperationUICallback<List<IMMessage>>() {
                        @Override
                        public void onResultOnUIThread(final List<IMMessage> uiMessages) {
                            if (uiMessages != null && uiMessages.size() > 0) {
                                addMessage2List(uiMessages);
                                mListChat.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListChat.onRefreshComplete();
                                        mListAdapter.notifyDataSetChanged();
                                        // The code treats ListView positions as one ahead of
                                        // mMsgList indices. Selecting uiMessages.size() + 1 keeps
                                        // the message that was on top before the prepend in view.
                                        // Example: 30 older messages added to 10 gives selection
                                        // 31.
                                        mListChat.setSelection(mMsgList.size() > uiMessages.size() ? uiMessages.size() + 1 : uiMessages.size());
                                        mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                        oldMsgUnreadPos = oldMsgUnreadPos + uiMessages.size();
                                        newMsgUnReadPos = newMsgUnReadPos + uiMessages.size();
                                        updateUnReadNotify();
                                    }
                                }, 100L);
                            } else {
                                // Local storage had nothing older. The server is queried only
                                // while the pull header is still showing.
                                if (mListChat.isHeaderShown()) {
                                    queryMessageList(getStamp());
                                }
                            }
                        }

                    });
                } else {
                    // No older history is left, so the header is just closed after 500 ms.
                    mListChat.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListChat.onRefreshComplete();
                        }
                    }, 500L);
                }
            }
        });

        initMessages();

        if (mCurrentUnReadMsgCount > 0) {
            updateUnReadNotify();
        }

        // Jumps up to the oldest unread message. start is the first visible row turned into an
        // mMsgList index, which drops the header row. If enough loaded messages lie above it, the
        // list scrolls there. Otherwise the unread messages already loaded (oldMsgUnreadPos) are
        // subtracted and only the remainder is fetched from local storage, older than the current
        // first message.
        btnUnreadOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition() - 1;
                if ((start - mCurrentUnReadMsgCount) >= 0) {
                    mListChat.setSelection(start - mCurrentUnReadMsgCount + 1);
                    updateUnReadNotify();
                } else {
                    mCurrentUnReadMsgCount = mCurrentUnReadMsgCount - oldMsgUnreadPos;
                    oldMsgUnreadPos = 0;
                    getMessageList(getStamp(), mCurrentUnReadMsgCount, new OperationUICallback<List<IMMessage>>() {
                        @Override
                        public void onResultOnUIThread(List<IMMessage> uiMessages) {
                            int size = 0;
                            if (uiMessages != null) {
                                size = uiMessages.size();
                            }
                            if (size > 0) {
                                addMessage2List(uiMessages);
                                oldMsgUnreadPos = oldMsgUnreadPos + size;
                                newMsgUnReadPos = newMsgUnReadPos + size;
                                mListAdapter.notifyDataSetChanged();
                                mListChat.setSelection(1);
                                oldMsgUnreadPos = mCurrentUnReadMsgCount + oldMsgUnreadPos;
                                updateUnReadNotify();
                            }
                        }
                    });
                }
            }
        });

        btnUnreadNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting past the last index puts the list at the bottom.
                mListChat.setSelection(mMsgList.size());
                btnUnreadNew.setVisibility(View.GONE);
            }
        });
        mInited = true;
    }

    /**
     * Chat id 0 has nothing to query, so the refresh indicator is simply closed. DEFAULT sessions
     * page the server backwards from the smallest known msgId. Other types query by time range.
     * Both take 30 messages, and the result arrives in onQueryMessageUIRes.
     */
    private void queryMessageList(long endStamp) {
        if (mSessionId.getChatId() == 0) {
            mListChat.onRefreshComplete();
            return;
        }
        if (SessionCenter.getInstance().getHistoryType() == SessionHistoryFillType.DEFAULT) {
            long minMessageId = getMinMsgId();
            UILog.i(TAG + ".queryMessageListByMsgId msgId = " + minMessageId);
            IMClient.getInstance().queryMessageByMsgId(mSessionId, minMessageId, 30, mHistoryMessageCallback);
        } else {
            IMClient.getInstance().queryMessagesByTimeRange(mSessionId, SessionCenter.getInstance().getHistoryStartStamp(),
                    endStamp, 30, mHistoryMessageCallback);
        }
    }

    /**
     * 加载消息列表
     */
    private void initMessages() {

        // callback is called on ui thread
        long stamp = SessionCenter.getInstance().getHistoryType() == SessionHistoryFillType.DEFAULT ? 0 : SessionCenter.getInstance().getHistoryEndStamp();
        getMessageList(stamp, 0, new OperationUICallback<List<IMMessage>>() {
            @Override
            public void onResultOnUIThread(List<IMMessage> uiMessages) {
                // Messages that arrived before this load finished are merged rather than replaced.
                if (mMsgList != null && !mMsgList.isEmpty()) {
                    addMessage2List(uiMessages);
                } else {
                    mMsgList = messageSort(uiMessages);
                }
                oldMsgUnreadPos = mMsgList.size();
                newMsgUnReadPos = oldMsgUnreadPos;
                // mMsgList may be a new list object here, so the adapter must be given the current
                // reference.
                mListAdapter.setMsgList(mMsgList);
                if (uiMessages != null) {
                    mListChat.setSelection(mMsgList.size());
                    mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                mListAdapter.notifyDataSetChanged();

                if (mMsgList != null && !mMsgList.isEmpty()) {
                    onLoadMessageFinished(true);
                } else {
                    onLoadMessageFinished(false);

                    // 历史消息为空，则拉取一次
                    queryMessageList(SessionCenter.getInstance().getHistoryEndStamp());
                }
            }
        });
    }

    /**
     * 获取会话的定制数据
     */
    private void processChatParam() {
        // Sends a message forwarded from another session, which forwardMessage places in
        // SessionParam under FORWORD_MSGUUID. This runs each time the view is created while that
        // param is present.
        SessionParam param = SessionCenter.getInstance().getSessionParam();
        if (param != null) {
            // 收到的消息转发逻辑
            IMMessage im;
            im = (IMMessage) param.getOtherParam(FORWORD_MSGUUID);
            if (im != null) {
                int error = MessageTransferManager.getInstance().sendMessage(im, false);
                if (error != 0) {
                    this.showErrorNotify(error);
                }
            }
        }
    }

    /**
     * 更新消息的未读数
     */
    private void updateUnReadNotify() {
        // Deferred by 100 ms and guarded by isAdded() because it reads list positions after layout
        // and may run after the fragment has detached. Visible positions are first mapped to
        // mMsgList indices. Moving above oldMsgUnreadPos uses up that many unread messages.
        // Example: 50 unread, boundary 40, first visible index 30 leaves 40 unread and moves the
        // boundary to 30. newMsgUnReadPos only moves forward, and the new-message badge shows size
        // minus it.
        mListChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                    int start = mListView.getFirstVisiblePosition();
                    int end = mListView.getLastVisiblePosition();
                    int size = mMsgList.size();
                    if (start > 0) {
                        start = start - 1;
                    }
                    if (end >= size) {
                        end = size;
                    } else {
                        end = end - 1;
                    }

                    if (mCurrentUnReadMsgCount > 0 && start <= oldMsgUnreadPos) {
                        if (mCurrentUnReadMsgCount > oldMsgUnreadPos - start) {
                            mCurrentUnReadMsgCount = mCurrentUnReadMsgCount - (oldMsgUnreadPos - start);
                            btnUnreadOld.setText(mCurrentUnReadMsgCount + getString(R.string.uisdk_chat_fragment_unread_old_notify_text));
                            btnUnreadOld.setVisibility(View.VISIBLE);
                        } else {
                            mCurrentUnReadMsgCount = 0;
                            btnUnreadOld.setVisibility(View.GONE);
                        }
                        oldMsgUnreadPos = start;
                    }
                    if (newMsgUnReadPos < end) {
                        newMsgUnReadPos = end;
                    }
                    if (newMsgUnReadPos < size) {
                        btnUnreadNew.setText(String.valueOf(size - newMsgUnReadPos));
                        btnUnreadNew.setVisibility(View.VISIBLE);
                    } else {
                        btnUnreadNew.setVisibility(View.GONE);
                    }
                }
            }
        }, 100L);
    }

    /**
     * 得到消息列表中第一个消息的服务器端的时间戳
     */
    private long getStamp() {
        // mMsgList is sorted oldest first, so this is the oldest loaded cts. An empty list gives
        // 0, which getMessageList reads as the newest page.
        return mMsgList.size() < 1 ? 0 : mMsgList.get(0).getCts();
    }

    private long getMinMsgId() {
        findMinMsgId(mMsgList);
        return mMinMsgId;
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageTransferManager.getInstance().onResumeNotify();
    }

    @Override
    public void onPause() {
        super.onPause();

        MessageTransferManager.getInstance().onPauseNotify();
        // With normal mode, items added while paused do not auto-scroll the list.
        mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (AccountManager.getInstance().isVisitor()) {
            onVisitorAccount();
        }

        // 加入会话
        IMClient.getInstance().joinSession(mSessionId);

        // The activity hears about the unread count 500 ms after start.
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof UnreadCountChangedListener) {
                    ((UnreadCountChangedListener) getActivity()).onUnreadCountChanged();
                }
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (needNotifySDKLeaveChat()) {
            // Paired with the joinSession call in onStart.
            IMClient.getInstance().leaveSession(mSessionId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves non-empty input as the draft and clears it otherwise. getActivity() is used here.
        setDraft();

        SessionCenter.getInstance().clear(mSessionId, mChatActivityId);
    }

    @Override
    public void onDestroyView() {

        // Any queryMessageList call after this point passes a null callback.
        mHistoryMessageCallback = null;

        ListenerManager.getInstance().removeISessionFragmentListener(mChatActivityId);
        MessageTransferManager.getInstance().unRegisterSendMessageListener(this);
        ListenerManager.getInstance().removeDownloadUIListener("SessionFragment");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onViewStateRestored. The message list itself is not
        // saved and is reloaded.
        outState.putInt("mCurrentUnReadMsgCount", mCurrentUnReadMsgCount);
        outState.putBoolean("hasMore", hasMore);
        outState.putLong("mMinMsgId", mMinMsgId);
        outState.putParcelable("mSessionId", mSessionId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mLinkTextPattern = Pattern.compile(("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]"));
            mCurrentUnReadMsgCount = savedInstanceState.getInt("mCurrentUnReadMsgCount");
            hasMore = savedInstanceState.getBoolean("hasMore");
            mMinMsgId = savedInstanceState.getLong("mMinMsgId");
            mSessionId = (SessionId) savedInstanceState.getParcelable("mSessionId");
            // SessionCenter gets the restored session too.
            SessionCenter.getInstance().setSessionInfo(mSessionId);
        }
    }

    public void setListViewSelectionLast() {
        if (mListChat != null) {
            // Posted so it runs after the pending data change has been laid out. count + 1 selects
            // past the end, which lands on the last row.
            mListChat.post(new Runnable() {
                @Override
                public void run() {
                    mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    mListChat.setSelection(mListAdapter.getCount() + 1);
                }
            });

        }
    }

    /**
     * 更新消息状态
     *
     * @param message 状态已变更的消息
     * @param rescode 结果码
     */
    public void updateMessageStatus(IMMessage message, int rescode) {
        // Copies the new state by case-insensitive msgUuid first into mMsgList and then into the
        // matching visible row. The view walk is skipped until initView has finished. Statuses 5,
        // 4 and 900 to 1000 also go to onSendResult, which turns code 5 into 0.
        for (IMMessage imMessage1 : mMsgList) {
            if (imMessage1.getMsgUuid().equalsIgnoreCase(message.getMsgUuid())) {
                message.copyTo(imMessage1);
            }
        }

        if (!mInited || mListChat == null) {
            return;
        }
        ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();
        // getChildAt(i) is relative to the first visible position, so i runs over the visible rows
        // only.
        for (int i = 0; i < end - start + 1; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) {
                continue;
            }
            SessionAdapter.ViewHolder holder = (SessionAdapter.ViewHolder) view.getTag();
            if (holder == null || holder.imMessage == null) {
                continue;
            }
            if (!holder.imMessage.getMsgUuid().equalsIgnoreCase(
                    message.getMsgUuid())) {
                continue;
            }
            message.copyTo(holder.imMessage);
            if (view instanceof BaseChatMsgView) {
                dealMessageStatues((BaseChatMsgView) view, holder.imMessage);
            }
            if (message.getMsgStatus() == IMConstant.Message.STATE_SENT
                    || message.getMsgStatus() == IMConstant.Message.STATE_SEND_FAILED
                    || (message.getMsgStatus() >= 900 && message.getMsgStatus() <= 1000)) {
                onSendResult(rescode, holder.imMessage);
            }
        }
    }

    /**
     * 更新当前消息的发送状态
     *
     * @param baseChatMsgView
     * @param msg
     */
    protected void dealMessageStatues(BaseChatMsgView baseChatMsgView, IMMessage msg) {
        // Only the current user's own messages get a send status badge. For file, picture, video,
        // voice and single-link views, the file status can override the plain state set just
        // before. The download and upload completion handling below runs for every sender.
        if (msg.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) { // update status for outgoing message
            if (msg.getMsgStatus() == IMConstant.Message.STATE_SEND_FAILED || (msg.getMsgStatus() >= 900 && msg.getMsgStatus() <= 1000)) {// 表示发送失败
                baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_FAILED);
            } else {
                if (msg.getMsgStatus() == IMConstant.Message.STATE_SENDING) {
                    //传输中
                    baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_SENDING);
                } else if (msg.getMsgStatus() == IMConstant.Message.STATE_PLAYED) {
                    baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_READ);
                } else {
                    baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_SUCCEED);
                    if (baseChatMsgView instanceof ChatFileMsgView ||
                            baseChatMsgView instanceof ChatPictureMsgView ||
                            baseChatMsgView instanceof ChatVideoMsgView ||
                            baseChatMsgView instanceof ChatVoiceMsgView ||
                            baseChatMsgView instanceof ChatSingleLinkMsgView) {
                        if (msg.getFileStatus() == IMConstant.Message.FILE_STATE_UPLOAD_FAIL) {
                            baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_FAILED);
                        } else if (msg.getFileStatus() == IMConstant.Message.FILE_STATE_UPLOADING) {
                            baseChatMsgView.updateStatus(ChatKitMessage.MsgStatus.MSG_STATUS_SENDING);
                        }
                    }

                }
            }
        }

        if (baseChatMsgView instanceof ChatPictureMsgView && msg.getFileStatus() == 14) {
            onDownloadPicRes((ChatPictureMsgView) baseChatMsgView, msg);
        } else if (baseChatMsgView instanceof ChatVideoMsgView && msg.getFileStatus() == 14) {
            onDownloadVideoRes((ChatVideoMsgView) baseChatMsgView, msg);
        } else if (baseChatMsgView instanceof ChatFileMsgView && msg.getMsgStatus() == IMConstant.Message.STATE_SENT) {
            onUploadFileRes((ChatFileMsgView) baseChatMsgView, msg);
        }
    }

    private void onUploadFileRes(ChatFileMsgView chatFileMsgView, IMMessage msg) {
        if (msg != null) {
            FileMessage fileMessage = (FileMessage) msg;
            String size = FileUtils.formatFileSize(fileMessage.getSize());
            if (chatFileMsgView != null) {
                chatFileMsgView.updateFileSize(size);
            }
        }
    }

    /**
     * 对消息按照时间进行排序
     *
     * @param uiMessages
     */
    public List<IMMessage> messageSort(List<IMMessage> uiMessages) {
        // Sorts in place and returns the same list when it is non-empty. Two messages that both
        // have a msgId compare by msgId, and otherwise by cts. A null or empty input yields a new
        // empty list, so callers always get a non-null list.
        if (uiMessages != null && !uiMessages.isEmpty()) {
            Collections.sort(uiMessages, new Comparator<IMMessage>() {
                @Override
                public int compare(IMMessage info1, IMMessage info2) {
                    if (info1.getMsgId() != 0 && info2.getMsgId() != 0) {
                        return info1.getMsgId() <= info2.getMsgId() ? info1.getMsgId() == info2.getMsgId() ? 0 : -1 : 1;
                    } else {
                        return info1.getCts() <= info2.getCts() ? info1.getCts() == info2.getCts() ? 0 : -1 : 1;
                    }
                }
            });
        } else {
            uiMessages = new ArrayList<>();
        }
        return uiMessages;
    }

    /**
     * 处理新消息
     *
     * @param msgs        新消息列表
     * @return 新消息数量
     */
    public int addMessage2List(List<IMMessage> msgs) {
        // Returns how many merged messages came from other users. The whole list is re-sorted
        // afterwards, and the count listener is told the new size only when that number is above
        // 0.
        int newMsgCount = 0;
        if (null == msgs) {
            return newMsgCount;
        }
        int count = msgs.size();
        for (int i = 0; i < count; i++) {
            IMMessage imMessage = msgs.get(i);
            if (addMessage(imMessage)) {
                newMsgCount++;
            }
        }
        mMsgList = messageSort(mMsgList);
        if (newMsgCount > 0) {
            MessageTransferManager.getInstance().notifyMsgCountChange(mMsgList.size());
        }
        return newMsgCount;
    }

    /**
     * 重置并更新消息列表
     *
     * @param msgs
     * @param selectPos
     */
    public void resetMessagesAndUpdate(ArrayList<IMMessage> msgs, final int selectPos) {
        // Resets unread tracking, and the list counts as fully read. An empty result reports a
        // count of 0 explicitly, because addMessage2List only reports when it added something.
        mMsgList.clear();
        addMessage2List(msgs);
        oldMsgUnreadPos = mMsgList.size();
        newMsgUnReadPos = oldMsgUnreadPos;
        mCurrentUnReadMsgCount = 0;
        mListAdapter.notifyDataSetChanged();
        if (!mMsgList.isEmpty()) {
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    mListChat.setSelection(selectPos);
                    updateUnReadNotify();
                }
            }, 100L);
        } else {
            MessageTransferManager.getInstance().notifyMsgCountChange(0);
        }
    }

    /**
     * 添加消息到消息列表并更新
     *
     * @param msgs
     */
    public void addMessagesAndUpdate(ArrayList<IMMessage> msgs) {
        addMessage2List(msgs);
        oldMsgUnreadPos = mMsgList.size();
        newMsgUnReadPos = oldMsgUnreadPos;
        mCurrentUnReadMsgCount = 0;
        mListAdapter.notifyDataSetChanged();
        if (!mMsgList.isEmpty()) {
            mListChat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListChat.onRefreshComplete();
                    updateUnReadNotify();
                }
            }, 100L);
        }
    }

    /**
     * 往输入框输入文本
     *
     * @param str
     */
    public void sendPanelAppendText(String str) {
        SendPanel sendPanel = (SendPanel) (getActivity().findViewById(R.id.send_panel));
        if (null != sendPanel) {
            InputPanel.EditView editView = sendPanel.getControllers().editController.getEditView();
            if (null != editView) {
                editView.insertText(str);
                sendPanel.getInputPanel().resumeDefaultState();
            }
        }
    }

    /**
     * 处理sendMessage的接口回调
     * @param message 消息对象
     */
    @Override
    public void onSendMessageUIRes(final IMMessage message) {
        // Only chat id is compared. A sent message counts as read, so newMsgUnReadPos moves to the
        // end.
        if (message.getChatId() == SessionCenter.getInstance().getChatId()) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  List<IMMessage> msgs = new ArrayList<>();
                                  msgs.add(message);
                                  msgs = checkMessageList(msgs);
                                  if (!msgs.isEmpty()) {
                                      addMessage2List(msgs);
                                      mMsgList = messageSort(mMsgList);

                                      mListAdapter.notifyDataSetChanged();
                                      setListViewSelectionLast();
                                      newMsgUnReadPos = mMsgList.size();
                                  }
                              }
                          }
            );
        }
    }

    /**
     * 接收消息
     * @param msgs
     */
    @Override
    public void onRecvMessageUIRes(final List<IMMessage> msgs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UILog.d("onRecvMessageUIRes, msgs count = " + (msgs == null ? 0 : msgs.size()));
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int end = mListView.getLastVisiblePosition();
                Activity activity = getActivity();
                if (activity != null && activity instanceof UnreadCountChangedListener) {
                    ((UnreadCountChangedListener) activity).onUnreadCountChanged();
                }
                if (getActivity() instanceof SessionActivity) {
                    ((SessionActivity) getActivity()).setTitle(false);
                }
                List<IMMessage> messages = checkMessageList(msgs);
                int newMsgCount = addMessage2List(messages);
                mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                mListAdapter.notifyDataSetChanged();
                // end is read before the new messages are added. The list follows to the bottom,
                // and the new messages count as read, only when that earlier last visible position
                // reaches the last index of the updated list.
                boolean isLast = end >= mMsgList.size() - 1;
                if (isLast) {
                    mListChat.setSelection(mMsgList.size());
                    if (newMsgCount > 0) {
                        newMsgUnReadPos = mMsgList.size();
                    }
                }
                if (newMsgCount > 0) {
                    updateUnReadNotify();
                }
            }
        });
    }

    /**
     * 消息查询
      * @param res
     * @param uiMessages
     */
    @Override
    public void onQueryMessageUIRes(final int res, String errMsg, final List<IMMessage> uiMessages) {
        // Handles server history. An error only closes the refresh. A non-empty page is prepended
        // at the same anchor as a local refresh. oldMsgUnreadPos moves only while unread messages
        // remain. An empty page marks the end of history: hasMore becomes false and the header
        // labels switch to the no-more text.
        UILog.e(TAG + ".onQueryMessageUIRes,res=" + res + "," +
                (uiMessages == null ? "uimessage=null" : "uimessage.size=" + uiMessages.size()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (res != 0) {
                    mListChat.onRefreshComplete();
                    onQueryMessageListResult(res, uiMessages);
                } else {
                    if (uiMessages != null && !uiMessages.isEmpty()) {
                        mListChat.onRefreshComplete();
                        addMessage2List(uiMessages);
                        mListAdapter.notifyDataSetChanged();
                        int size = uiMessages.size();
                        mListChat.setSelection(mMsgList.size() > size ? size + 1 : size);
                        mListChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        if (mCurrentUnReadMsgCount > 0) {
                            oldMsgUnreadPos = oldMsgUnreadPos + size;
                        }
                        newMsgUnReadPos = newMsgUnReadPos + size;
                        onQueryMessageListResult(res, uiMessages);
                    } else if (!isAdded()) {
                        UILog.e(TAG + ".onQueryMessageUIRes,res=" + res + ", SessionFragment not attached to Activity");
                    } else {
                        mListChat.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.no_more_messages));
                        mListChat.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.no_more_messages));
                        mListChat.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.no_more_messages));
                        hasMore = false;
                        mListChat.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mListChat.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
                                mListChat.onRefreshComplete();
                                onQueryMessageListResult(res, uiMessages);
                            }
                        }, 500L);
                    }
                }
            }
        });
    }

    @Override
    public void onNotifyPubMenuChanges(boolean hasMenu) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                if (act != null) {
                    SendPanel sendPanel = (SendPanel) act.findViewById(R.id.send_panel);
                    if (SessionCenter.getInstance().isPub() && sendPanel.getControllers().menuController instanceof IMMenuController) {
                        ((IMMenuController) sendPanel.getControllers().menuController).loadMenu();
                    }
                }
            }
        });
    }

    private boolean onSendPrepare(IMMessage message) {
        if (getActivity() instanceof SessionActivity) {
            return onSendMessagePrepare(message);
        }
        return true;
    }

    /**
     * Subclass hooks are consulted only inside SessionActivity.
     */
    private boolean onSendResult(int code, IMMessage message) {
        if (getActivity() instanceof SessionActivity) {
            return onSendMessageResult(code == 5 ? 0 : code, message);
        }
        return false;
    }

    /**
     * 查询uid的用户信息
     * @param uid uid
     * @param uinfo 展示数据
     */
    @Override
    public void onQueryUInfoRes(final long uid, final UIInfo uinfo) {
        // Updates sender name and avatar on visible rows, except event, public notice, multi-link
        // and link bodies. vCard rows whose card uid matches get the card details too.
        if (uinfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInited && mListChat != null) {
                        ListView view = (ListView) mListChat.findViewById(android.R.id.list);
                        if (view == null) {
                            return;
                        }
                        int count = view.getChildCount();
                        for (int j = 0; j < count; j++) {
                            View childView = view.getChildAt(j);
                            if (childView == null || !(childView instanceof BaseChatMsgView)) {
                                continue;
                            }
                            BaseChatMsgView msgView = (BaseChatMsgView) childView;
                            if (!(((BaseChatMsgView) childView).message.body instanceof ChatKitEventInfo) &&
                                    !(((BaseChatMsgView) childView).message.body instanceof ChatKitPubNoticeInfo) &&
                                    !(((BaseChatMsgView) childView).message.body instanceof ChatKitMultiLinkInfo) &&
                                    !(((BaseChatMsgView) childView).message.body instanceof ChatKitLinkInfo) &&
                                    msgView.message.sender == uinfo.infoId) {
                                msgView.setSenderInfo(uinfo.name, uinfo.avatarUrl);
                            }
                            if (msgView.message.body instanceof ChatKitVCardInfo) {
                                ChatKitVCardInfo vCardInfo = (ChatKitVCardInfo) msgView.message.body;
                                if (vCardInfo.uid == uinfo.infoId) {
                                    ChatVCardMsgView vCardMsgView = (ChatVCardMsgView) msgView;
                                    vCardMsgView.setVCardInfo(uinfo.name, uinfo.avatarUrl, null);
                                }
                            }
                        }
                    }
                }
            });

            // The title changes only when the info belongs to the current chat peer.
            if (!TextUtils.isEmpty(uinfo.name) && SessionCenter.getInstance().getChatId() == uid && getActivity() instanceof SessionActivity) {
                ((SessionActivity) getActivity()).setTitleString(uinfo.name + "(" + uinfo.cid + ")", false);
            }
        }
    }

    /**
     * 删除消息回调
     */
    @Override
    public void onDeleteMessageRes(int res, final String msgUuid) {
        // On failure only the toast is shown, and the list is unchanged.
        if (res != 0) {
            Toast.makeText(getActivity(), R.string.delete_message_failed, Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.onDeleteMessageRes(msgUuid);
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 聊天title变更，修改title
     *
     * @param title
     */
    @Override
    public void onChatTitleChange(CharSequence title) {
        if (getActivity() instanceof SessionActivity) {
            ((SessionActivity) getActivity()).setTitleString(title, false);
        }
    }

    /**
     * get message list
     *
     * @return 消息列表
     */
    @Override
    public List<IMMessage> getMsgLists() {
        return mMsgList;
    }

    /**
     * 处理发送消息准备
     * @param message
     * @return 是否继续发送
     */
    public boolean onSendMessagePrepare(IMMessage message) {
        // Hook for subclasses. Returning false stops the send, and sendMessage returns 10100.
        return true;
    }

    /**
     * 处理发送消息的结果
     * @param rescode rescode
     * @param message 消息对象
     * @return 是否已由外部处理
     */
    public boolean onSendMessageResult(int rescode, IMMessage message) {
        // Hook for subclasses. Returning true suppresses sendMessage's error toast.
        return false;
    }


    @Override
    public void onSendPanelAvailable(boolean available, String hint) {
        Activity act = getActivity();
        if (act != null) {
            SendPanel sendPanel = (SendPanel) act.findViewById(R.id.send_panel);
            if (sendPanel != null) {
                sendPanel.forbiddenInput(!available, hint);
            }
        }
        SessionCenter.getInstance().setSendPanelAvailableAndHint(available, hint);
    }

    protected void onVisitorAccount() {
        // Runs on every onStart for visitor accounts, disabling input.
        onSendPanelAvailable(false, "游客模式无法送消息");
    }

    protected void onAccountInfoError() {
        showExitSessionDialog(null);
    }

    public void onLoadMessageFinished(boolean hasLocal) {

    }

    /**
     * 获取消息list
     *
     * @param timeStamp 时间戳
     * @param result 结果
     */
    protected void onGetMessageListResult(long timeStamp, List<IMMessage> result) {

    }

    /**
     * 查询消息list
     *
     * @param rescode 错误码
     * @param result 结果
     */
    protected void onQueryMessageListResult(int rescode, List<IMMessage> result) {

    }

    /**
     * Only category 2 sessions get a notice adapter. null means no notice view.
     */
    protected BaseNoticeViewAdapter newNoticeAdapter() {
        if (mSessionId != null && mSessionId.getCategory() == IMConstant.Message.CATEGORY_GROUP) {
            return new DefaultNoticeViewAdapter();
        }
        return null;
    }

    /**************************************DownloadUIListener*******************************************/
    /**
     * 回调进度
     *
     * @param url 图片或视频地址
     * @param percent 进度百分值
     */
    @Override
    public void onProgress(final String url, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                for (int i = 0; i < end - start + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    SessionAdapter.ViewHolder holder = (SessionAdapter.ViewHolder) view.getTag();
                    if (holder == null) {
                        continue;
                    }

                    switch (holder.type) {
                        case 3: {
                            if (TextUtils.equals(url, ((VideoMessage) holder.imMessage).getUrl())) {
                                SessionAdapter.VideoHolder videoHolder = (SessionAdapter.VideoHolder) holder;
                                videoHolder.chatVideoMsgView.setProgress(percent);
                            }
                        }

                        break;
                        case 8:
                            FileMessage uiFileInfo = (FileMessage) holder.imMessage;
                            if (TextUtils.equals(url, uiFileInfo.getUrl())) {
                                String size = FileUtils.formatFileSize(uiFileInfo.getSize());
                                // Shows the downloaded part over the total. Example: at 25 percent
                                // of 2,000,000 bytes the first figure is 500,000 formatted.
                                String sizeUpload = FileUtils.formatFileSize(uiFileInfo.getSize() * percent / 100);
                                if (((SessionAdapter.FileView) holder).chatFileMsgView != null) {
                                    ((SessionAdapter.FileView) holder).chatFileMsgView.updateFileSize(sizeUpload + "/" + size);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 回调成功
     *
     * @param url 图片或视频地址
     * @param path 本地路径
     */
    @Override
    public void onSuccess(final String url, String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty URL is never matched against the rows.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                for (int i = 0; i < end - start + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    SessionAdapter.ViewHolder holder = (SessionAdapter.ViewHolder) view.getTag();
                    if (holder == null) {
                        continue;
                    }

                    // Row type decides the message class for the casts. Type 4 rows are images
                    // matched on any of three URLs, type 3 rows are videos matched on the
                    // screenshot or the file, and type 8 rows are files.
                    switch (holder.type) {
                        case 4:
                            ImageMessage imageMessage = (ImageMessage) holder.imMessage;
                            if (TextUtils.equals(imageMessage.getThumbnailUrl(), url)
                                    || TextUtils.equals(imageMessage.getNormalUrl(), url)
                                    || TextUtils.equals(imageMessage.getOriginUrl(), url)) {
                                onDownloadPicRes((ChatPictureMsgView) view, holder.imMessage);
                            }
                            break;

                        case 2:
                            AudioMessage audioMessage = (AudioMessage) holder.imMessage;
                            if (TextUtils.equals(audioMessage.getUrl(), url)) {

                            }
                          break;

                        case 3:
                            VideoMessage videoMessage = (VideoMessage) holder.imMessage;
                            if (TextUtils.equals(videoMessage.getScreenshotUrl(), url)
                                    || TextUtils.equals(videoMessage.getUrl(), url)) {
                                onDownloadVideoRes((ChatVideoMsgView) view, holder.imMessage);
                            }
                            break;

                        case 8:
                            FileMessage uiFileInfo = (FileMessage) holder.imMessage;
                            if (TextUtils.equals(uiFileInfo.getUrl(), url))
                                onDownloadFileRes((SessionAdapter.FileView) holder);
                           break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * 回调失败
     *
     * @param url 图片或视频地址
     * @param resCode 错误码
     * @param message 错误描述
     */
    @Override
    public void onFailure(final String url, final int resCode, final String message) {

    }

    private void onDownloadFileRes(SessionAdapter.FileView fileView) {
        IMMessage msg = fileView.imMessage;
        if (msg != null) {
            FileMessage fileMessage = (FileMessage) msg;
            String size = FileUtils.formatFileSize(fileMessage.getSize());
            if (fileView.chatFileMsgView != null) {
                fileView.chatFileMsgView.updateFileSize(size);
            }
        }
    }

    private void onDownloadVideoRes(ChatVideoMsgView chatVideoMsgView, IMMessage msg) {
        VideoMessage uiVideoInfo = (VideoMessage) msg;
        // Both paths come from the message, so neither file has to exist.
        File fileVideo = new File(uiVideoInfo.getPath());
        File fileImg = new File(uiVideoInfo.getScreenshotPath());
        if (fileVideo.exists()) {
            chatVideoMsgView.startPlay();
        } else if (fileImg.exists()) {
            // 视频文件不存在时只更新缩略图
            chatVideoMsgView.updateScreenShotPath();
        }
    }

    /**
     * GIFs use the original file so they can animate. Everything else uses the thumbnail. The size
     * is set before the path so the view is measured first.
     */
    private void onDownloadPicRes(ChatPictureMsgView chatPictureMsgView, IMMessage msg) {
        ImageMessage imageMessage = (ImageMessage) msg;
        boolean isGif = false;
        if (!TextUtils.isEmpty(imageMessage.getType()) && TextUtils.equals(imageMessage.getType().toLowerCase(), "gif")) {
            isGif = true;
        }
        File fileOrigin = IMClient.getInstance().getMediaMessageFile(imageMessage.getMsgType(), imageMessage.getOriginUrl());
        File fileThumb = IMClient.getInstance().getMediaMessageFile(imageMessage.getMsgType(), imageMessage.getThumbnailUrl());
        int[] picSize = mListAdapter.parsePicSize(imageMessage);
        chatPictureMsgView.setPicSize(picSize);
        if (isGif && fileOrigin.exists()) {
            chatPictureMsgView.setPicPath(fileOrigin.getPath());
        } else if (fileThumb.exists()) {
            chatPictureMsgView.setPicPath(fileThumb.getPath());
        }
    }

    /**
     * Merges one message into mMsgList, matching by exact msgUuid. A match of type 12 replaces the
     * stored object, a match of type -100 is queued for removal, and any other match only takes
     * the new cts and status. A message with no match is appended only if its SessionId equals
     * this fragment's session. The result is true whenever the sender is not the current user,
     * whether or not anything was added, so addMessage2List counts such repeats as new.
     */
    public boolean addMessage(IMMessage message) {
        boolean ret = false;
        if (message != null) {
            boolean bRepeat = false;
            int n = 0;
            List<Integer> integers = new ArrayList<>();
            for (IMMessage uiMessage : mMsgList) {
                if (uiMessage != null && uiMessage.getMsgUuid().equals(message.getMsgUuid())) {
                    if (message.getMsgType() == IMConstant.Message.TYPE_EVENT) {
                        mMsgList.set(n, message);
                    } else if (message.getMsgType() == IMConstant.Message.TYPE_FORCE_CANCEL) {
                        integers.add(n);
                    } else {
                        uiMessage.setCts(message.getCts());
                        uiMessage.setMsgStatus(message.getMsgStatus());
                    }
                    bRepeat = true;
                }
                n++;
            }
            for (int i : integers) {
                mMsgList.remove(i);
            }
            SessionId sessionIdOfMessage = SessionId.obtain(message);
            if (!bRepeat && sessionIdOfMessage.equals(mSessionId))
                mMsgList.add(message);
            ret = message.getFromUid() != MessageTransferManager.getInstance().getCurrentUid();
        }
        return ret;
    }

    /**
     * Finds the smallest server msgId to use as the next history cursor. Messages with msgId 0 are
     * skipped. Status 4 messages, which dealMessageStatues treats as failed, sort as
     * Long.MAX_VALUE, so they are picked only when every candidate has status 4. The cached
     * mMinMsgId is only set from 0 or lowered, never raised.
     */
    private void findMinMsgId(List<IMMessage> uiMessages) {
        if (uiMessages == null || uiMessages.isEmpty()) {
            return;
        }
        // 只统计已有msgId的消息
        ArrayList<IMMessage> sortingMessages = new ArrayList<>();
        for (IMMessage message : uiMessages) {
            if (message.getMsgId() != 0L) {
                sortingMessages.add(message);
            }
        }
        if (!sortingMessages.isEmpty()) {
            IMMessage min = Collections.min(sortingMessages, new Comparator<IMMessage>() {
                @Override
                public int compare(IMMessage o1, IMMessage o2) {
                    long o1MsgId = o1.getMsgId();
                    long o2MsgId = o2.getMsgId();
                    if (o1.getMsgStatus() == IMConstant.Message.STATE_SEND_FAILED) {
                        o1MsgId = Long.MAX_VALUE;
                    }
                    if (o2.getMsgStatus() == IMConstant.Message.STATE_SEND_FAILED) {
                        o2MsgId = Long.MAX_VALUE;
                    }
                    return (o1MsgId > o2MsgId) ? 1 : (o1MsgId == o2MsgId) ? 0 : -1;
                }
            });
            if (mMinMsgId == 0 || mMinMsgId > min.getMsgId()) {
                UILog.i("chatFragment.findMinMsgId.minMsgId change");
                mMinMsgId = min.getMsgId();
            }
            UILog.i("chatFragment.findMinMsgId.minMsgId=" + mMinMsgId + ",sort msgId=" + min.getMsgId()
                    + ",imMessage.size=" + uiMessages.size());
        }
    }

    /**
     * Fills the routing fields from this fragment's session before sending. Categories 3 and 5
     * take the sub chat id as peer and zero app ids. Category 4 takes both the peer app id and the
     * sub chat id. All others take only the peer app id. Code 10002 is left to onFailure, which
     * resends long text as a file. A subclass returning true from onSendMessageResult suppresses
     * the toast. A refused prepare or a missing session returns 10100, which showErrorNotify shows
     * as an unknown error.
     */
    public int sendMessage(IMMessage imMessage, boolean retry) {
        int errorCode;
        if (onSendPrepare(imMessage) && mSessionId != null) {
            imMessage.setToUid(mSessionId.getChatId());
            imMessage.setChatId(mSessionId.getChatId());
            imMessage.setCategory(mSessionId.getCategory());
            imMessage.setPubCategory(mSessionId.getSubCategory());
            imMessage.setChannel(mSessionId.getChannel());
            if (imMessage.getCategory() == IMConstant.Message.CATEGORY_PUB ||
                    imMessage.getCategory() == IMConstant.Message.CATEGORY_KF_CUSTOM) {
                imMessage.setPeerUid(mSessionId.getSubChatId());
                imMessage.setPeerAppId((short)0);
                imMessage.setToAppId((short)0);
            } else if (imMessage.getCategory() == IMConstant.Message.CATEGORY_KF_BUSINESS){
                imMessage.setPeerAppId(mSessionId.getPeerAppId());
                imMessage.setPeerUid(mSessionId.getSubChatId());
                imMessage.setToAppId(mSessionId.getPeerAppId());
            } else {
                imMessage.setPeerAppId(mSessionId.getPeerAppId());
                imMessage.setToAppId(mSessionId.getPeerAppId());
            }
            errorCode = MessageTransferManager.getInstance().sendMessage(imMessage, retry);
            if (errorCode != 0 && errorCode != 10002) {
                if (getActivity() != null && !onSendResult(errorCode, imMessage)) {
                    Toast.makeText(getActivity(), "消息发送异常，本地错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            errorCode = 10100;
        }
        return errorCode;
    }

    /**
     * Sends are spaced 600 ms apart on the main handler. Example: three messages go out at 0, 600
     * and 1200 ms.
     */
    public void sendMessages(ArrayList<IMMessage> imMessages) {
        long delay = 0;
        for (IMMessage imMessage : imMessages) {
            this.sendMessageDelay(imMessage, delay);
            delay += 600L;
        }

    }

    private void sendMessageDelay(final IMMessage imMessage, long delay) {
        if (mMessageHandler != null) {
            mMessageHandler.postDelayed(new Runnable() {
                public void run() {
                    SessionFragment.this.sendMessage(imMessage, false);
                }
            }, delay);
        }

    }

    /**
     * 消息发送失败的错误提示
     *
     * @param error 错误码
     */
    public void showErrorNotify(final int error) {
        // Always shown on the UI thread and only while attached. Codes not listed show nothing.
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    switch (error) {
                        case -1:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_fail, Toast.LENGTH_SHORT).show();
                            break;
                        case 10001:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_text_empty, Toast.LENGTH_SHORT).show();
                            break;
                        case 10003:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_local_file_not_exists, Toast.LENGTH_SHORT).show();
                            break;
                        case 10004:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_send_too_frequently, Toast.LENGTH_SHORT).show();
                            break;
                        case 10005:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_file_too_large, Toast.LENGTH_SHORT).show();
                            break;
                        case 10006:
                            //文件格式错误
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_file_format, Toast.LENGTH_SHORT).show();
                            break;
                        case 10007:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_not_login, Toast.LENGTH_SHORT).show();
                            break;
                        case 10008:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_no_local_data, Toast.LENGTH_SHORT).show();
                            break;
                        case 10009:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_db_not_ready, Toast.LENGTH_SHORT).show();
                            break;
                        case 10010:
                            //不支持该消息类型
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_unsupport_msg_type, Toast.LENGTH_SHORT).show();
                            break;
                        case 10020:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_time_out, Toast.LENGTH_SHORT).show();
                            break;
                        case 10100:
                            Toast.makeText(getActivity(), R.string.uisdk_send_message_error_unknown, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }

    public void stopPlayVoice() {
        mListAdapter.stopPlayVoice();
    }

    public void setDraft() {
        View sendPanel = getActivity().findViewById(R.id.send_panel);
        if (sendPanel instanceof SendPanel) {
            InputPanel.EditView editView = ((SendPanel) sendPanel).getControllers().editController.getEditView();
            if (editView != null) {
                CharSequence draft = editView.getText();
                if (!TextUtils.isEmpty(draft)) {
                    MessageTransferManager.getInstance().setDraft(draft.toString());
                } else {
                    MessageTransferManager.getInstance().setDraft(null);
                }
            }
        }
    }

    /**
     * 获取消息列表
     *
     * @param endStamp 结束时间戳
     * @param limit    up/down loading count
     * @param callback 回调接口
     */
    private void getMessageList(long endStamp, int limit, IMClient.OperationCallback<List<IMMessage>> callback) {
        // A limit of 0 or less becomes a page of 30. An end stamp of 0 or less becomes
        // Long.MAX_VALUE, meaning the newest page. START_END sessions are also bounded below by
        // the configured start stamp.
        limit = limit <= 0 ? 30 : limit;
        endStamp = endStamp <= 0 ? Long.MAX_VALUE : endStamp;
        if (SessionCenter.getInstance().getHistoryType() == SessionHistoryFillType.START_END) {
            IMClient.getInstance().getMessagesByTimeRange(mSessionId, SessionCenter.getInstance().getHistoryStartStamp(), endStamp, limit, (short) 0, callback);
        } else {
            IMClient.getInstance().getMessages(mSessionId, endStamp, limit, callback);
        }
    }

    /**
     * Zero progress is ignored. At 100 only the total size is shown, instead of "sent/total".
     */
    public void onUploadProgress(final String msgUuid, final int percent) {
        if (percent > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView mListView = (ListView) mListChat.findViewById(android.R.id.list);
                    int start = mListView.getFirstVisiblePosition();
                    int end = mListView.getLastVisiblePosition();
                    for (int i = 0; i < end - start + 1; i++) {
                        View view = mListView.getChildAt(i);
                        if (view == null) {
                            continue;
                        }

                        SessionAdapter.ViewHolder holder = (SessionAdapter.ViewHolder) view.getTag();
                        if (holder != null) {
                            if (holder.type == 8) {
                                SessionAdapter.FileView fileView = (SessionAdapter.FileView) holder;
                                IMMessage msg = holder.imMessage;
                                if (msg == null) {
                                    continue;
                                }

                                if (msg.getMsgUuid().equalsIgnoreCase(msgUuid)) {
                                    if (fileView.chatFileMsgView != null && msg instanceof FileMessage) {
                                        String size = FileUtils.formatFileSize(((FileMessage) msg).getSize());
                                        String sizeUpload = FileUtils.formatFileSize(((FileMessage) msg).getSize() * percent / 100);

                                        if (percent == 100) {
                                            fileView.chatFileMsgView.updateFileSize(size);
                                        } else {
                                            fileView.chatFileMsgView.updateFileSize(sizeUpload + "/" + size);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request 102 is audio recording. A denial with "don't ask again" points the user to
            // system settings, and a plain denial shows a toast.
            case UIConst.PermissionCode.REQUEST_CODE_AUDIO_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showNeverRequestMessage("录制语音需要您允许语音权限。您已经勾选了不再显示，如果需要，请点击设置，进入系统设置界面->权限，设置语音权限，然后点击两次后退，可以回到应用。");
                    } else {
                        Toast.makeText(getActivity(), "录制语音权限已经被拒绝", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default: {
                // Other request codes are passed on to every child fragment.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the chosen target session from the picker's extras. Missing values default to
        // this app's id, chat format 1 and channel 0.
        if (requestCode == INTENT_PICK_RECENT_CHAT && resultCode == Activity.RESULT_OK) {
            long chatId = data.getLongExtra("chatId", 0);
            short appID = data.getShortExtra("appid", AccountManager.getInstance().getAppId());
            long customerId = data.getLongExtra("customerId", 0);
            int chatFormat = data.getIntExtra("chatFormat", 1);
            short channel = data.getShortExtra("channel", (short) 0);
            String msgUuid = data.getStringExtra("msgUuid");
            SessionId sessionId = SessionId.obtain(chatId, customerId, chatFormat, appID, channel);
            forwardMessage(sessionId, msgUuid);
        }
    }

    /**
     * 聊天消息转发
     *
     * @param sessionId
     * @param msgUuid
     */
    public void forwardMessage(final SessionId sessionId, String msgUuid) {
        // Loads the stored message by uuid and points it at the chosen session. A NoticeMessage is
        // rebuilt as a LinkMessage with type 6 so its content, title, link and image carry over.
        // For another session the message is handed to a new session activity under
        // FORWORD_MSGUUID, and processChatParam sends it there. For this session it is sent at
        // once.
        IMClient.getInstance().getMessage(sessionId.getCategory(), msgUuid, new OperationUICallback<IMMessage>() {
            @Override
            public void onResultOnUIThread(IMMessage message) {
                // 转发
                if (message == null) {
                    Toast.makeText(getActivity(), "转发消息失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (message instanceof NoticeMessage) {
                        LinkMessage linkMessage = new LinkMessage();
                        message.copyTo(linkMessage);
                        linkMessage.setMsgType(IMConstant.Message.TYPE_LINK);
                        linkMessage.setContent(((NoticeMessage) message).getContent());
                        linkMessage.setTitle(((NoticeMessage) message).getTitle());
                        linkMessage.setLink(((NoticeMessage) message).getLink());
                        linkMessage.setImage(((NoticeMessage) message).getImage());
                        message = linkMessage;
                    }
                    message.setToUid(sessionId.getChatId());
                    message.setChatId(sessionId.getChatId());
                    message.setCategory(sessionId.getCategory());
                    message.setPubCategory(sessionId.getSubCategory());
                    message.setChannel(sessionId.getChannel());
                    if (message.getCategory() == IMConstant.Message.CATEGORY_PUB) {
                        message.setPeerAppId((short) 0);
                        message.setToAppId((short) 0);
                    } else {
                        message.setPeerAppId(sessionId.getPeerAppId());
                        message.setToAppId(sessionId.getPeerAppId());
                    }

                    // infoType mirrors categories 1 to 3 and stays 1 for any other category.
                    short infoType = 1;
                    switch (sessionId.getCategory()) {
                        case 1:
                            infoType = 1;
                            break;
                        case 2:
                            infoType = 2;
                            break;
                        case 3:
                            infoType = 3;
                            break;
                        default:
                            break;
                    }
                    if (message instanceof MediaMessage) {
                        ((MediaMessage) message).setOperationType(IMConstant.Message.OPERATION_FORWARD_DX);
                    }
                    if (!sessionId.equals(mSessionId)) {
                        final IMMessage finalMessage = message;
                        MessageTransferManager.getInstance().getVCard(sessionId.getChatId(), infoType, message.getChannel(), new IMClient.OperationCallback<UIInfo>() {
                            @Override
                            public void onResult(UIInfo info) {
                                // The title falls back to the chat id when there is no card or its
                                // name is empty.
                                String s = info != null && !TextUtils.isEmpty(info.name) ? info.name : (String.valueOf(finalMessage.getChatId()));
                                SessionParam param = new SessionParam(s);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put(SessionFragment.FORWORD_MSGUUID, finalMessage);
                                param.setOtherParams(map);
                                IMKit.getInstance().startSessionActivity(getActivity(), sessionId, param, null);
                            }
                        });
                    } else {
                        int error = MessageTransferManager.getInstance().sendMessage(message, false);
                        if (error != 0) {
                            showErrorNotify(error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a message that is only created locally. A fresh random uuid keeps it from merging with
     * an existing entry. A missing cts becomes the current server-adjusted time. It then goes
     * through the receive path like an incoming message.
     */
    public void insertMessageOnUI(IMMessage message) {
        if (message != null) {
            message.setMsgUuid(UUID.randomUUID().toString());
            message.setCts(message.getCts() <= 0 ? IMClient.getInstance().getLoginSDK().adjustByServerStamp(System.currentTimeMillis()) : message.getCts());
            message.setPeerAppId(SessionCenter.getInstance().getToAppID());
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(message);
            onRecvMessageUIRes(messages);
        }
    }

    /**
     * 显示退出sdk dialog
     */
    public void showExitSessionDialog(final DialogInterface.OnClickListener listener1) {
        // Touching outside does not close the dialog. Without a listener, OK dismisses it, runs
        // the title-bar back listener for this channel and finishes the activity.
        final AlertDialog alertDialog = new IMAlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getResources().getString(R.string.uisdk_session_not_login));
        alertDialog.setMessage("");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok),
                listener1 == null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BackBtnClickListener btnClickListener = SessionSetting.getInstance().getTitleBarBackListener(mSessionId.getChannel());
                        if (null != btnClickListener) {
                            btnClickListener.onClick(getActivity(), alertDialog.getButton(which));
                        }
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } : listener1);
        alertDialog.show();
    }

    /**
     * DEFAULT history passes the input list through as is. Other fill types drop messages newer
     * than the configured end stamp, where an end stamp of 0 means no limit. A null or empty input
     * returns a new empty list.
     */
    private List<IMMessage> checkMessageList(List<IMMessage> messages) {
        List<IMMessage> checkedMessages = new ArrayList<>();
        if (messages == null || messages.isEmpty()) {
           return checkedMessages;
        }

        if (SessionCenter.getInstance().getHistoryType() == SessionHistoryFillType.DEFAULT) {
            checkedMessages = messages;
        } else {
            long endStamp = SessionCenter.getInstance().getHistoryEndStamp();
            endStamp = endStamp == 0 ? Long.MAX_VALUE : endStamp;
            for (IMMessage message : messages) {
                if (message.getCts() <= endStamp) {
                    checkedMessages.add(message);
                }
            }
        }
        return checkedMessages;
    }

    /**
     * Turns an over-long text into a .txt file. The full trimmed text is written to the cache
     * directory under its own hash code. The preview, after link markup is collapsed and
     * smileys are counted, is capped at describeSize. The file name is the first nameSize
     * characters. The extension JSON records style, remaining length and description.
     */
    private void sendTextAsFile(String message) {
        if (null != message) {
            CharSequence msgTrimed = (message.trim()).substring(0, 250);
            describeSize = LONG_TEXT_SHOW_SIZE;
            nameSize = LONG_TEXT_NAME_SIZE;
            msgTrimed = process(msgTrimed);
            SmileyParser smileyParser = SmileyParser.getInstance(getActivity());
            describeSize = smileyParser.addSmileySpans(msgTrimed, describeSize);
            if (msgTrimed.length() > describeSize) {
                msgTrimed = msgTrimed.subSequence(0, describeSize);
            }
            nameSize = smileyParser.addSmileySpans(msgTrimed.subSequence(0, 20), nameSize);
            File cacheFile = new File(getActivity().getCacheDir(), message.trim().hashCode() + ".txt");
            FileUtils.writeFile(cacheFile, message.trim(), false);
            JSONObject object = new JSONObject();
            try {
                object.put("style", "text");
                object.put("length", message.length() - describeSize);
                object.put("description", msgTrimed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IMMessage uiMessage = IMKitMessageUtils.createFileMessage(cacheFile.getPath(), msgTrimed.subSequence(0, nameSize) + ".txt", FileMimeType.getMIMEType(cacheFile.getPath()));
            uiMessage.setExtension(object.toString());
            // Sends through the fragment registered at R.id.list in the activity, not necessarily
            // this instance.
            SessionFragment sessionFragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (null != sessionFragment) {
                sessionFragment.sendMessage(uiMessage, false);
            }
        }
    }

    public CharSequence process(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mLinkTextPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            int start = matcher.start() - offset;
            int end = matcher.end() - offset;
            String match = matcher.group().trim();
            int sep = match.indexOf('|');
            String replace = match.substring(1, sep);
            int replaceSize = replace.length();
            builder.replace(start, end, replace);
            offset += end - start - replaceSize;
            if ((start <= LONG_TEXT_SHOW_SIZE) && (end > LONG_TEXT_SHOW_SIZE)) {
                describeSize = start;
            }
            if ((start <= LONG_TEXT_NAME_SIZE) && (end > LONG_TEXT_NAME_SIZE)) {
                nameSize = start;
            }
        }
        return builder;
    }

    /**
     * leaveSession is sent only while SessionCenter still points at this fragment's activity id or
     * this session.
     */
    private boolean needNotifySDKLeaveChat() {
        return TextUtils.equals(mChatActivityId, SessionCenter.getInstance().getChatActivityID()) || mSessionId.equals(SessionCenter.getInstance().getSessionId());
    }

    /**
     * A missing login SDK is an error. A non-1 app id whose passport equals the current
     * third-party user id is accepted. Otherwise uid 0 is an error unless the account was kicked
     * off.
     */
    private boolean isAccountInfoError() {
        if (IMClient.getInstance().getLoginSDK() == null) {
            return true;
        }
        if (AccountManager.getInstance().getAppId() != 1 && !TextUtils.isEmpty(AccountManager.getInstance().getPassport())
                && TextUtils.equals(AccountManager.getInstance().getPassport(), MessageTransferManager.getInstance().getCurrentThirdUserId())) {
            return false;
        }
        if (IMClient.getInstance().getUid() == 0 && !IMClient.getInstance().getLoginSDK().isKickOff()) {
            return true;
        }
        return false;
    }

    /**
     * 上传进度回调
     */
    @Override
    public void onProgress(final MediaMessage message, final double current, final double total) {
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UILog.d("dbg=======dx=====upload=" + (int) (current * 100.0 / total));
                onUploadProgress(message.getMsgUuid(), (int) (current * 100.0 / total));
            }
        });
    }

    @Override
    public void onSuccess(final IMMessage message) {
        UILog.d("SessionFragment.sendMessage.onSuccess，Message status:" + message.getMsgStatus() + ",file status="
                + message.getFileStatus());
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateMessageStatus(message, 0);
            }
        });
    }

    @Override
    public void onFailure(final IMMessage message, final int code) {
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                UILog.d("MessageTransferManager.sendMessage, new sdk failed. code=" + code);
                // 文本过长时改为以文本文件发送
                if (code == 10002 && message instanceof TextMessage) {
                    Toast.makeText(getActivity(), "消息过长，已转为文本文件发送", Toast.LENGTH_LONG).show();
                    sendTextAsFile(((TextMessage) message).getText());
                } else {
                    updateMessageStatus(message, code);
                    showErrorNotify(code);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(final IMMessage message, final int status) {
        UILog.d("SessionFragment.onStatusChanged.status=" + status);
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Status 3, marked in dealMessageStatues as in transit, first adds the message to
                // the list. Every other status updates an entry that is already there.
                if (status == 3) {
                    onSendMessageUIRes(message);
                } else {
                    updateMessageStatus(message, status);
                }
            }
        });
    }
}
