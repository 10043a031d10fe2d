/*
 * Shows one chat conversation between a shop and a user, taking its parties, logos, pubId and chat
 * type from the launching URI's query parameters. onCreate runs registerReceiver, parseParameters,
 * initActionBar, createPresenter, initView and initCallBack in that order: the title and presenter
 * read the parsed fields, the views need the presenter, and the callbacks need the adapter and
 * header views. The ChatPresenter loads and sends messages and calls back through the IView
 * methods here, which forward into the MessageAdapter; position 0 of the list is treated as the
 * newest end. Polling follows the lifecycle, and the extension panel's open and close share
 * offsetH and isJump to shrink and restore the content area.
 */
package com.dianping.communication.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.communication.R;
import com.dianping.communication.plugins.notification.SubscriptionNotificationMessage;
import com.dianping.communication.plugins.subscription.SubscriptionMessage;
import com.dianping.communication.receive.SendMessageReceive;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.ImMessageTipDo;
import com.dianping.models.QuickReplyDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.album.collection.SelectedItemCollection;
import com.dianping.parrot.kit.album.fragment.MediaSelectionFragment;
import com.dianping.parrot.kit.commons.BellKeyboard;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImageMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;
import com.dianping.parrot.kit.mvp.ChatPresenter;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.PollingService;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.kit.widget.ChatInputView;
import com.dianping.parrot.kit.widget.MessageList;
import com.dianping.parrot.kit.widget.SuperSwipeRefreshLayout;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.dianping.parrot.kit.widget.fragment.BaseDialogFragment;
import com.dianping.parrot.kit.widget.fragment.PreviewImageFragment;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.utils.TitansIntentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 聊天列表页面
* */
public class BellChatActivity extends MerchantActivity implements
        BellKeyboard.ILayoutUp, IView,
        MediaSelectionFragment.SelectionProvider,
        BaseDialogFragment.IExtensionDialogFragment,
        AddQuickFragment.QuickAddListener {

    //区分登录态chattype 0业务  1非业务
    String chattype;
    //接待方id
    String shopId;
    //接待房logo
    String shopLogo;
    //接待方
    String shopName;
    //发送方id
    String userId;
    //发送方logo
    String userLogo;
    //发送方
    String userName;
    //pubId
    String pubId;


    RelativeLayout rlContent;
    ChatInputView inputView;
    MessageAdapter adapter;
    MessageList messageList;

    /**
     * Records whether the soft keyboard was already seen as shown on the previous global layout,
     * so the list jumps to position 0 only once each time the keyboard appears.
     */
    boolean keyBoardShown = false;
    ChatPresenter presenter;
    /**
     * Items for the long-press popup on received text; onCreate adds the single copy entry, so the
     * click handler never needs to check which item was picked.
     */
    List<String> popupListItems = new ArrayList<>();
    PopupList popupList;

    ImageView newMessageTip;
    /**
     * Registered for the publish action in onCreate and unregistered in onDestroy; the two calls
     * must stay paired.
     */
    private SendMessageReceive receive = new SendMessageReceive();
    /**
     * Lets the first onResume after creation skip the polling reset, while every later resume sets
     * polling to 5 seconds.
     */
    private boolean isFirst = true;
    private PopupWindow mPopupWindow;
    private View mPopView;
    /**
     * Pixels taken from rlContent when the extension panel opens and added back when it closes.
     */
    int offsetH = 0;
    /**
     * Set while the extension panel is open, so a second open call cannot subtract offsetH from
     * rlContent twice before a close.
     */
    boolean isJump = false;

    /**
     * Created and restored from savedInstanceState in initView, saved in onSaveInstanceState, and
     * handed to media selection fragments through provideSelectedItemCollection.
     */
    SelectedItemCollection selectedItemCollection;

    /**
     * Steps run in a fixed order: parseParameters must come before initActionBar and
     * createPresenter, which read its fields, and initView before initCallBack, which uses the
     * adapter, list and tip view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.mta.parrot.publish.key");
        registerReceiver(receive, filter);

        popupListItems.add("复制");

        // If the intent has no data URI, every party field stays null and chattype is null.
        parseParameters();

        initActionBar();

        createPresenter();

        initView(savedInstanceState);

        initCallBack();
    }

    private void initActionBar() {
        View titleView = findViewById(R.id.title_bar_title);
        if (titleView != null && titleView instanceof TextView) {
            TextView tv = (TextView) titleView;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        View subtitleView = findViewById(R.id.title_bar_subtitle);
        if (subtitleView != null && subtitleView instanceof TextView) {
            TextView tv = (TextView) subtitleView;
            tv.setTextColor(Color.parseColor("#999999"));
        }

        // The title shows the user's name and the subtitle the shop name, both read from the URI.
        getTitleBar().setTitle(userName);
        getTitleBar().setSubTitle("来自:" + shopName);
    }

    /**
     * These three header views are null until createHeaderView runs inside initView; the
     * pull-refresh listener and onComplete depend on them.
     */
    ImageView imageView;
    TextView textView;
    ProgressBar progressBar;

    /**
     * Builds the list, adapter, refresh header and input view; presenter must already exist
     * because inputView.setPresenter receives it here.
     */
    private void initView(Bundle savedInstanceState) {
        popupList = new PopupList(this);
        newMessageTip = (ImageView) findViewById(R.id.newMessageTip);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        selectedItemCollection = new SelectedItemCollection(this);
        // Restores any media selection saved before a configuration change; savedInstanceState may
        // be null on a fresh start.
        selectedItemCollection.onCreate(savedInstanceState);

        messageList = (MessageList) findViewById(R.id.message);
        inputView = (ChatInputView) findViewById(R.id.chat);

        inputView.initEmotionKeyboard(this, rlContent);
        inputView.setPresenter(presenter);

        // The adapter draws with BellKit's shared image loader and the list's style; stable ids
        // let RecyclerView keep item views matched across updates.
        adapter = new MessageAdapter<>(BellKit.getInstance().getImageLoader(),
                this, messageList.getStyle(), messageList.getRecyclerView());
        adapter.setHasStableIds(true);
        // The header must be set before any pull can fire, because createHeaderView assigns
        // textView, imageView and progressBar, which onRefresh uses.
        messageList.setHeaderView(createHeaderView());

        // All item animation durations are zero and change animations are off, so added, moved and
        // updated messages appear at once with no cross-fade.
        messageList.getRecyclerView().getItemAnimator().setAddDuration(0);
        messageList.getRecyclerView().getItemAnimator().setChangeDuration(0);
        messageList.getRecyclerView().getItemAnimator().setMoveDuration(0);
        messageList.getRecyclerView().getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) messageList.getRecyclerView().getItemAnimator())
                .setSupportsChangeAnimations(false);

        //消息列表从下往上排
        messageList.setTargetScrollWithLayout(true);

        //设置下拉拉取更多监听
        messageList.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Switches the header to its loading state; the spinner is hidden again when the
                // presenter calls onComplete.
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                presenter.pullMessage(0, false, false, ReceiveCallBackWithStatus.PullType.PULL);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // While pulled past the trigger point the arrow turns 180 degrees and the text
                // changes to release-to-refresh; below that point it resets to 0 degrees.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }

        });


        //监听MessageList 滚动事件
        messageList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //检测第一条item是否完整可见
                    int first = lm.findFirstCompletelyVisibleItemPosition();
                    // When scrolling stops with position 0 fully visible, the user is at the
                    // newest message, so the new-message tip is no longer needed.
                    if (first == 0 && newMessageTip.getVisibility() == View.VISIBLE) {
                        newMessageTip.setVisibility(View.GONE);
                    }
                }
            }
        });

        messageList.setAdapter(adapter);
        // A chattype of "0" shows the input box and any other value hides it; a null chattype
        // leaves the layout's default visibility.
        if (chattype != null) {
            if (chattype.equals("0")) {
                inputView.setVisibility(View.VISIBLE);
            } else {
                inputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the pull-to-refresh header in its idle state, with the down arrow visible and the
     * spinner hidden.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.header_view, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.parrot_down_arrow);
        progressBar.setVisibility(View.GONE);

        return view;
    }

    private void createPresenter() {
        // A missing or non-numeric chattype fails to parse, so type stays 0 and the chat is
        // treated as type 0. For example, "1" gives type 1 and skips the function, business card
        // and quick-reply requests.
        presenter = new ChatPresenter(this);
        int type = 0;
        try {
            type = Integer.parseInt(chattype);
        } catch (Exception e) {
            e.printStackTrace();
        }

        presenter.onCreate(shopId, userId, shopName, shopLogo, userName, userLogo, type);
        if (type == 0) {
            presenter.doGetOnlineChatFunctions();
            presenter.getBusinessCard(null);
            presenter.queryQuickReply(false);
        }
        // Every chat type then updates chat status and makes the initial pull, which
        // createPresenter starts before the views exist.
        presenter.updateChatStatus();
        presenter.pullMessage(0, true, true, ReceiveCallBackWithStatus.PullType.PULL);

    }

    @Override
    protected void onResume() {
        // Creation already made the first pull, so polling is reset to 5 seconds only on later
        // resumes, after onStop has stopped it.
        if (!isFirst) {
            resetPollingTime(5);
        }
        isFirst = false;
        super.onResume();
    }

    private void initCallBack() {
        //监听软键盘的隐藏与显示，调整消息列表的位置
        final View decorView = getWindow().getDecorView();
        // Runs on every layout of the window, including keyboard show and hide, to keep the
        // function popup placed and to bring the list to the newest message.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Posting with zero delay runs the popup update after the current layout pass, so
                // it uses the edit layout's new position.
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && mPopupWindow != null && mPopupWindow.isShowing()) {
                            // The popup is kept right-aligned and 130dp above the edit layout:
                            // with a 1080 px screen and a 400 px popup, the x offset is 680.
                            mPopupWindow.update(inputView.getEditLayout(), ScreenUtils.getScreenWidthPixels(BellChatActivity.this) -
                                            mPopupWindow.getWidth(),
                                    -PXUtils.dip2px(BellChatActivity.this, 130), mPopupWindow.getWidth(), mPopupWindow.getHeight());
                        }
                    }
                }, 0);

                // Scrolls only on the change from hidden to shown; without keyBoardShown, every
                // layout while the keyboard stays up would pull the list back to position 0.
                if (inputView.getKeyBoard().isSoftInputShown()) {
                    if (!keyBoardShown) {
                        adapter.getLayoutManager().scrollToPosition(0);
                        keyBoardShown = true;
                    }
                } else {
                    keyBoardShown = false;
                }
            }
        });

        messageList.getTarget().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger on the message list hides the soft keyboard and the
                // emotion/function panel; returning false leaves scrolling and item clicks to the
                // list.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inputView.getKeyBoard().isSoftInputShown()) {
                        inputView.getKeyBoard().hideSoftInput();
                    }
                    inputView.getKeyBoard().hideEFLayout();
                }
                return false;
            }
        });

        newMessageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls straight to the newest message and hides the tip, but only when the list
                // has a layout manager.
                if (messageList.getRecyclerView().getLayoutManager() != null) {
                    v.setVisibility(View.GONE);
                    messageList.getRecyclerView().getLayoutManager().scrollToPosition(0);
                }
            }
        });


        adapter.setOnMsgResendListener(new MessageAdapter.OnMsgResendListener() {
            @Override
            public void onMessageResend(Sender sender, BaseMessage message) {
                // Messages rejected as sensitive or illegal cannot be resent and only get an
                // alert; failed messages ask for confirmation first; any other status is ignored.
                if (message.getSendStatus() == BaseMessage.SendStatus.SEND_SENSITIVE
                        || message.getSendStatus() == BaseMessage.SendStatus.SEND_ILLEGAL) {
                    showAlert("该消息包含敏感词,无法再次发送");
                } else if (message.getSendStatus() == BaseMessage.SendStatus.SEND_FAILED) {

                    //resend message
                    showDialog(message);
                }
            }
        });
        // Handles taps on type "2" messages by opening a preview of every image in the list,
        // starting at the tapped one.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(final BaseMessage message) {
                List<MessageWrapper> datas = adapter.getmItems();
                //过滤掉非ImageMessage
                //key为message的id  value优先为本地路径，否则为大图remotelargeurl，如果大图为空使用小图
                Map<String, String> map = new LinkedHashMap<>();
                // The map keeps adapter order and holds one entry per message id. A local path is
                // used as it is; a remote URL has its last semicolon suffix removed.
                for (int i = 0; i < datas.size(); i++) {
                    MessageWrapper wrapper = datas.get(i);
                    if (wrapper.message instanceof ImageMessage) {
                        ImageMessage image = (ImageMessage) wrapper.message;
                        String remotelargeurl = image.getLocalPath();
                        if (TextUtils.isEmpty(remotelargeurl)) {
                            remotelargeurl = image.getRemoteLargeURL();
                            if (TextUtils.isEmpty(remotelargeurl)) {
                                remotelargeurl = image.getRemoteSmallURL();
                            }
                            remotelargeurl = getRemoteImageUrlWithoutPIXEL(remotelargeurl);
                        }
                        map.put(image.getMessageId(), remotelargeurl);
                    }
                }

                List<String> list = new ArrayList<>();
                for (Map.Entry entry : map.entrySet()) {
                    list.add((String) entry.getValue());
                }

                // Reversing makes the preview run in the opposite order to the adapter's list.
                Collections.reverse(list);

                int current = 0;
                if (message instanceof ImageMessage) {
                    ImageMessage image = (ImageMessage) message;
                    Set keys = map.keySet();  //得到全部的key
                    String[] keyString = (String[]) keys.toArray(new String[keys.size()]);
                    for (int i = 0; i < keyString.length; i++) {
                        if (image.getMessageId().equals(keyString[i])) {
                            current = i;
                            break;
                        }
                    }
                }
                // Mirrors the tapped image's map index into the reversed list. With images A, B, C
                // in adapter order and B tapped, current is 1, the list is C, B, A, and position
                // is 3-1-1=1, which is B. An id that is not found leaves current 0, pointing at
                // the last entry.
                int position = list.size() - 1 - current;
                // An empty list gives position -1, which is clamped to 0.
                if (position >= list.size() || position < 0) {
                    position = 0;
                }
                PreviewImageFragment fragment = new PreviewImageFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("image_list", (ArrayList<String>) list);
                bundle.putInt("current_image_index", position);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager().beginTransaction(), "image_preview");
            }
        }, "2");
        // Message types "3", "4", "6" and "7" all open a detail page through a request built from
        // the message's jump URL.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(BaseMessage message) {
                toItemDetailInfo(message);
            }
        }, "3", "4", "6", "7");

        // Type "17" subscription messages open the confirmation page while their state is 0 and
        // their jump URL once the state is 1. Other states, and messages that are not
        // SubscriptionMessage, do nothing.
        adapter.registerMsgTypeItemClickListener(new MessageAdapter.OnMsgTypeItemClickListener() {
            @Override
            public void onMsgTypeItemClickListener(BaseMessage message) {

                if (message instanceof SubscriptionMessage) {
                    int state = ((SubscriptionMessage) message).getState();
                    if (state == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", "MTAParrotPicassoJS/src/extension/OrderToConfirmDetail-bundle.js");
                        JSONObject object = new JSONObject();
                        try {
                            // The page receives the id wrapped in JSON as {"messageid": id}. If
                            // building it throws, the extra is left out but the page still opens.
                            object.put("messageid", message.getMessageId());
                            bundle.putString("messageid", object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(BellChatActivity.this, IMPicassoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (state == 1) {
                        MoonUtils.TitansIntentUtils.startActivity(BellChatActivity.this, message.getJumpUrl());
                    }
                }
            }
        }, "17");

        adapter.setMsgLongClickListener(new MessageAdapter.OnMsgLongClickListener() {
            @Override
            public void onMessageLongClick(BaseMessage message, final View view) {
                // Only received text messages get the copy popup; long presses on any other type
                // are ignored.
                if (MessageTypeGenerate.RECEIVE_TEXT.getType().equals(message.getMessageType().getType())) {
                    //弹出列表默认位置
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The popup is anchored at the view's horizontal centre and 6dp below its top:
                    // a view at x=100 that is 300 px wide gives x=250.
                    int x = location[0] + view.getWidth() / 2;
                    int y = location[1] + PXUtils.dip2px(BellChatActivity.this, 6);
                    popupList.showPopupListWindow(view, 0, x, y, popupListItems, new PopupList.PopupListListener() {
                        @Override
                        public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                            return true;
                        }

                        @Override
                        public void onPopupListClick(View contextView, int contextPosition, int position) {
                            // Copies only when the long-pressed view is a TextView with non-empty
                            // text; the clicked position is not checked because the list holds one
                            // item.
                            if (view instanceof TextView) {
                                String data = ((TextView) view).getText().toString();
                                if (!android.text.TextUtils.isEmpty(data)) {
                                    putTextIntoClip(BellChatActivity.this, data);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 从地址里面解析出所需的参数
     */
    private void parseParameters() {

        // The URI key is "chatType" with a capital T; it is stored in chattype.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            shopId = uri.getQueryParameter("shopId");
            userId = uri.getQueryParameter("userId");
            shopName = uri.getQueryParameter("shopName");
            shopLogo = uri.getQueryParameter("shopLogo");
            userName = uri.getQueryParameter("userName");
            userLogo = uri.getQueryParameter("userLogo");
            pubId = uri.getQueryParameter("pubId");
            chattype = uri.getQueryParameter("chatType");
        }
    }

    /**
     * Removes everything from the last semicolon onward: "a.jpg;xyz" becomes "a.jpg" and "a;b;c"
     * becomes "a;b". A URL with no semicolon is returned unchanged, and null or empty input
     * returns "".
     */
    private String getRemoteImageUrlWithoutPIXEL(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains(";")) {
                result = url;
            } else {
                int index = url.lastIndexOf(";");
                result = url.substring(0, index);
            }
        }
        return result;
    }

    @Override
    public String getPageName() {
        return "c_klntexcw";
    }

    @Override
    public void layoutUp() {
        // Called by the keyboard when the input area moves up, so the newest message stays visible
        // above it.
        adapter.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void dismissPop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // The popup's don't-show-again flag is stored in the "Parrot" preferences under a key
            // made of the device IMEI and the shop account id, so it applies per device and
            // account.
            String imei = Environment.imei();
            String shopid = "" + DPApplication.instance().accountService().shopAccountId();
            SharedPreferences pref = DPApplication.instance().getSharedPreferences("Parrot", MODE_PRIVATE);
            pref.edit().putBoolean("isShowPop_" + imei + shopid, false).apply();
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When the keyboard helper returns true, the back press is used up, for example to close a
        // panel, and the activity stays open.
        if (!inputView.getKeyBoard().interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public IChatPresenter getPresenter() {
        return presenter;
    }

    /**
     * 向聊天列表中的头部Add一条Message
     *
     * @param message
     */
    @Override
    public void addMessage(BaseMessage message) {
        adapter.addToStart(message, true);
    }

    @Override
    public void addMessages(List<BaseMessage> messages, boolean isShowEnd) {
        // With isShowEnd true, messages go to the newest end. The list scrolls only if the user
        // was already at position 0; otherwise the tip appears. Otherwise they go to the start
        // without scrolling.
        if (isShowEnd) {
            if (!isLastPosition() && newMessageTip != null && newMessageTip.getVisibility() == View.GONE) {
                newMessageTip.setVisibility(View.VISIBLE);
            }
            adapter.addToEnd(messages, isLastPosition());
        } else {
            adapter.addToStart(messages, false);
        }
    }

    /**
     * 向聊天列表中的末尾Add消息
     *
     * @param messages
     */
    @Override
    public void addPushMessage(List<BaseMessage> messages, boolean scrollToBottom) {
        // Push messages that do not scroll the list show the new-message tip so the user can jump
        // to them.
        if (!scrollToBottom && newMessageTip.getVisibility() == View.GONE) {
            newMessageTip.setVisibility(View.VISIBLE);
        }
        adapter.addToEnd(messages, scrollToBottom);
    }

    /**
     * Returns true for an empty list, or when the first visible position is 0, the newest end;
     * callers use it to decide whether to scroll or show the tip.
     */
    @Override
    public boolean isLastPosition() {
        boolean isLastPosition = true;
        if (adapter.getItemCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) messageList.getTarget();
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            // Logs the position at error level on every call.
            Log.e(BellChatActivity.class.getSimpleName(), "Position = " + position);
            isLastPosition = position == 0;
        }
        return isLastPosition;
    }

    /**
     * 需要用SubscriptionNotificationMessage更新MessageBody中对应的那条消息
     *
     * @param message
     */
    @Override
    public void updateMessageForSubscriptionNotificationMessage(BaseMessage message) {
        // Marks the local subscription message this notification refers to as state 1 with the
        // notification's jump URL, so tapping it afterwards opens that URL instead of the
        // confirmation page. Messages not found locally are left alone.
        if (!(message instanceof SubscriptionNotificationMessage)) {
            return;
        }
        String updateMessageId = ((SubscriptionNotificationMessage) message).getUpdateMessageId();
        if (!android.text.TextUtils.isEmpty(updateMessageId)) {
            //检查updateMessageId是否在本地
            BaseMessage localMessage = adapter.getMessageById(updateMessageId);
            if (localMessage instanceof SubscriptionMessage) {
                SubscriptionMessage sub = (SubscriptionMessage) localMessage;
                sub.state(1).jumpUrl(message.getJumpUrl());
                adapter.updateMessage(updateMessageId, sub);
            }
        }
    }

    /**
     * 根据MessageId更新列表对应的Message
     *
     * @param message
     */
    @Override
    public void updateMessageCommon(BaseMessage message) {
        adapter.updateMessageCommon(message.getMessageId(), message);
    }

    /**
     * 根据MessageId更新列表对应的Message
     *
     * @param message
     */
    @Override
    public void updateMessageFromPush(BaseMessage message) {
        adapter.updateMessage(message.getMessageId(), message);
    }


    @Override
    public void resetPollingTime(int second) {
        // The presenter is passed inside a WeakReference, so the polling service does not hold it
        // strongly.
        PollingService.setPullMessagePollingTime(this, new WeakReference<>(presenter), second);
    }

    /**
     * 下拉刷新消息列表完成的回调，刷新状态View等的处理
     */
    @Override
    public void onComplete() {
        // Ends the pull-to-refresh started in onRefresh; the header text and arrow are reset the
        // next time onPullEnable fires.
        messageList.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reSendMessage(BaseMessage baseMessage) {
        adapter.reSendMessage(baseMessage);
    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectedItemCollection;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedItemCollection.onSaveInstanceState(outState);
    }

    /**
     * Nonzero when the decor height, less the visible bottom and the navigation bar height, leaves
     * a gap: a 2000 px decor with a visible bottom of 1200 and no bar gives 800, so it returns
     * true.
     */
    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Uses the window's visible frame, so anything covering the bottom of the window, not only
        // the keyboard, makes this true.
        return screenHeight - rect.bottom - getSoftButtonsBarHeight() != 0;
    }

    /**
     * getRealMetrics needs API 17, which the TargetApi annotation marks. The height is real minus
     * usable: 2340 real and 2210 usable gives 130, and it is never negative.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {

        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * Cancel only closes the dialog; confirm hands the message to the presenter, which resends it
     * and later calls reSendMessage on this view.
     */
    private void showDialog(final BaseMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否重新发送消息");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.reSendMessage(message);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        // The presenter starts before super.onStart. onStop stops polling, and onResume restarts
        // it on a return.
        presenter.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        PollingService.stopPullMessagePolling(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate, then releases the presenter and the popup so
        // neither outlives the activity.
        unregisterReceiver(receive);
        presenter.onDestroy();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroy();
    }

    /**
     * 从列表末尾往前，返回第一条数字型的messageId
     *
     * @return
     */
    @Override
    public String getFirstMessageId() {
        //默认返回0
        String messageId = "0";
        // Scans from the end of the list for the first id that parses as an int; ids such as the
        // "_2" tip ids fail and are skipped. Parsing normalises the result, so "007" becomes "7";
        // ids beyond int range are skipped; "0" comes back if none match.
        if (adapter != null && adapter.getMessageList() != null && adapter.getMessageList().size() > 0) {
            for (int i = adapter.getMessageList().size() - 1; i >= 0; i--) {
                BaseMessage msg = (BaseMessage) adapter.getMessageList().get(i);
                try {
                    messageId = "" + Integer.parseInt(msg.getMessageId());
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return messageId;
    }

    /**
     * 返回lastMessageId
     *
     * @return
     */
    @Override
    public String getLastMessageId() {
        String messageId = "0";
        // The same parse rules as getFirstMessageId, scanning from the start of the list instead
        // of the end.
        if (adapter != null && adapter.getMessageList() != null && adapter.getMessageList().size() > 0) {
            for (int i = 0; i < adapter.getMessageList().size(); i++) {
                BaseMessage msg = (BaseMessage) adapter.getMessageList().get(i);
                try {
                    messageId = "" + Integer.parseInt(msg.getMessageId());
                    break;
                } catch (Exception e) {
                    continue;
                }

            }
        }
        return messageId;
    }

    @Override
    public boolean checkSubscriptionNotificationMessage(BaseMessage message) {
        // True only for a subscription notification whose update id is non-empty and already in
        // the list.
        if (message instanceof SubscriptionNotificationMessage) {
            String messageId = ((SubscriptionNotificationMessage) message).getUpdateMessageId();

            if (!android.text.TextUtils.isEmpty(messageId)) {

                return hasMessageId(messageId);
            }
        }

        return false;
    }

    @Override
    public boolean hasMessageById(BaseMessage message) {
        // Asks the adapter whether this message's id is already in the list.
        return hasMessageId(message.getMessageId());
    }


    //释放plus按钮
    @Override
    public void releasePlusBtn() {
        // Called by the presenter to re-enable the input view's plus button.
        if (inputView != null) {
            inputView.releaseBtn();
        }
    }

    @Override
    public void deleteMessage(BaseMessage message) {
        // Null-safe: does nothing before the adapter exists or for a null message.
        if (adapter != null && message != null) {
            adapter.delete(message);
        }
    }

    @Override
    public boolean hasMessageId(String messageId) {
        // An empty or null id always gives false, without asking the adapter.
        if (adapter != null && !android.text.TextUtils.isEmpty(messageId)) {
            return adapter.hasMessageId(messageId);
        }
        return false;
    }

    @Override
    public void fillQuickLayout(QuickReplyListDo quickReplyListDo) {
        // Null entries are dropped. A null or empty list leaves the input view's existing quick
        // replies unchanged.
        if (quickReplyListDo != null && quickReplyListDo.quickReplyDoList != null
                && quickReplyListDo.quickReplyDoList.length > 0) {
            List<QuickReplyDo> dos = new ArrayList<>();
            for (QuickReplyDo quickReply : quickReplyListDo.quickReplyDoList) {
                if (quickReply != null) {
                    dos.add(quickReply);
                }
            }
            inputView.setQuickDatas(dos);
        }
    }

    @Override
    public WeakReference<Context> getWeakReferenceContext() {
        // Returns a new wrapper on each call; holders do not keep the activity alive.
        return new WeakReference((Context) this);
    }

    @Override
    public void showPopView(int type) {
        // Posting waits until the input view is laid out, so its edit layout has a position for
        // the drop-down offset used again in onGlobalLayout; the type argument is not used.
        inputView.post(new Runnable() {
            @Override
            public void run() {
                createPopWindow();
                if (!isFinishing()) {
                    mPopupWindow.showAsDropDown(inputView.getEditLayout(), ScreenUtils.getScreenWidthPixels(BellChatActivity.this) -
                            mPopupWindow.getWidth(), -PXUtils.dip2px(BellChatActivity.this, 130));
                }

            }
        });
    }


    @Override
    public void sendIllegality(BaseMessage message, ImMessageTipDo imMessageTipDo) {
        // Adds a text tip under a message that was rejected, with id "<messageId>_2" (for example
        // "42_2") and order 2. The tip is stored on the message and posted to the list; nothing
        // happens without a tip title.
        if (imMessageTipDo != null && !TextUtils.isEmpty(imMessageTipDo.tipTitle)) {
            final BaseMessage tip = BaseMessage.build();
            tip.messageId(message.getMessageId() + "_2")
                    .messageType(MessageTypeGenerate.RECEIVE_TEXTTIP)
                    .messageBody(imMessageTipDo.tipTitle)
                    .order(2);
            message.addTip(tip);
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    addMessage(tip);
                }
            });
        }
    }

    @Override
    public void updateReadStatusByIds(String[] ids) {
        // Passes the read message ids to the adapter.
        adapter.updateMessageReadStatusByIds(ids);
    }


    /**
     * 常用功能弹窗初始化
     */
    private void createPopWindow() {
        // The popup is built once and reused across shows; onDestroy clears it, and nothing
        // rebuilds it after that.
        if (mPopupWindow == null) {
            mPopView = getLayoutInflater().inflate(R.layout.parrot_common_function_pop, null);
            mPopupWindow = new PopupWindow(mPopView,
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mPopupWindow.setOutsideTouchable(false);
        }
    }

    /**
     * 实现文本复制功能
     */
    public void putTextIntoClip(Context context, String text) {
        //获得剪切版的管理类
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //把文本数据克隆
        ClipData mClipData = ClipData.newPlainText("text", text);
        //把克隆的数据放入到cmb里面去
        cmb.setPrimaryClip(mClipData);
    }

    /**
     * 跳转到详细页面
     */
    private void toItemDetailInfo(BaseMessage msg) {
        // A non-cancelable dialog blocks input until one of the request callbacks dismisses it.
        final ProgressDialog waitDlg = new ProgressDialog(this);
        waitDlg.setIndeterminate(false);
        waitDlg.setCancelable(false);
        waitDlg.show();

        // The message's jump URL is itself fetched with caching off, and any matching request
        // still running is aborted first.
        MApiRequest req = BasicMApiRequest.mapiGet(msg.getJumpUrl(), CacheType.DISABLED);
        MerBaseApplication.instance().mapiService().abort(req, this, true);
        MerBaseApplication.instance().mapiService().exec(req, new RequestHandler() {

            @Override
            public void onRequestFinish(Request req, Response resp) {
                waitDlg.dismiss();
                DPObject obj = (DPObject) resp.result();
                if (obj != null) {
                    // The "Title" field of the response is used as the page to open; a missing
                    // field, empty text or null result shows a retry toast.
                    String jumpurl = obj.getString("Title");
                    if (jumpurl != null && jumpurl.length() > 0) {
                        TitansIntentUtils.startActivity(BellChatActivity.this, jumpurl);
                    } else {
                        JlaShowToastUtil.showShortToast(BellChatActivity.this, "系统异常，请重试");
                    }
                } else {
                    JlaShowToastUtil.showShortToast(BellChatActivity.this, "系统异常，请重试");
                }
            }

            @Override
            public void onRequestFailed(Request req, Response resp) {
                // Network failures only close the dialog and show a toast; nothing is retried.
                waitDlg.dismiss();
                JlaShowToastUtil.showShortToast(BellChatActivity.this, "网络不给力");
            }
        });
    }

    /**
     * Shrinks rlContent by the panel's extra height: a 800 px panel with a 150 px input gives
     * offsetH 650, so a 1500 px rlContent becomes 850 with weight 0 so the fixed height applies.
     */
    @Override
    public void extensionDialogFragmentOpen(final int height) {
        if (inputView != null) {
            //弹出扩展面板后调节maincontent高度
            if (!isJump) {
                offsetH = height - inputView.getHeight();
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
                param.height = rlContent.getHeight() - offsetH;
                param.weight = 0;
                adapter.getLayoutManager().scrollToPosition(0);
                isJump = true;
            }
        }
    }

    @Override
    public void extensionDialogFragmentClose(int height) {
        //收起扩展面板后恢复maincontent高度
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlContent.getLayoutParams();
        // Adds back the last offsetH, so 850 returns to 1500, and sets weight back to 1. isJump is
        // cleared so the next open computes a new offset.
        param.height = rlContent.getHeight() + offsetH;
        param.weight = 1;
        adapter.getLayoutManager().scrollToPosition(0);
        isJump = false;
    }

    @Override
    public void doClickAdd(final String content) {
        // Passes the new quick reply's text to the presenter.
        presenter.insertQuickReplay(content);
    }

    @Override
    public void doClickEdit(final String content) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }
}
