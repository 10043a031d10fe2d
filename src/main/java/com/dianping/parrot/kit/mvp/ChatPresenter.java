/*
 * Drives one chat screen. onCreate stores the conversation identities and starts the message
 * queue, so it has to run before sending or pulling. Outgoing messages are translated by their own
 * translator and sent through IDataRepository, with previews sent on a single background thread.
 * Pulled pages and pushed messages go into ParrotMessageQueue, whose ExecutorDelivery posts
 * results to the view on the main thread. onStart and onStop bracket push registration, and
 * onDestroy stops the executor and the queue. The class also builds the plus-menu functions from
 * the server's groups, caches the business card and refreshes quick replies.
 */
package com.dianping.parrot.kit.mvp;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.models.BusinessCardDO;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageList;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.FunctionManager;
import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.function.ImageFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.model.ImMessageDataWrapper;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.parrot.parrotlib.DataRepository;
import com.dianping.parrot.parrotlib.callback.InitChatFunctionCallBack;
import com.dianping.parrot.parrotlib.callback.PushMessageCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBackWithStatus;
import com.dianping.parrot.parrotlib.entity.PullMessage;
import com.dianping.parrot.parrotlib.entity.SenderMessage;
import com.dianping.parrot.parrotlib.impl.PushMessageImpl;
import com.dianping.parrot.parrotlib.interfaces.IDataRepository;
import com.dianping.parrot.parrotlib.interfaces.IMessageTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatPresenter implements IChatPresenter,
                                      ReceiveCallBackWithStatus<ImMessageList>,
                                      PushMessageCallBack {
    private final String TAG = ChatPresenter.class.getSimpleName();

    private IView view;
    private IDataRepository data;
    /**
     * A single-thread executor, so previewed messages are sent one at a time, in the order they
     * were added.
     */
    private ExecutorService exec;
    /**
     * Filled by the first successful getBusinessCard fetch and served from memory afterwards.
     */
    private BusinessCardDO businessCardDO;

    private ParrotMessageQueue messageQueue;

    /**
     * userId and shopId hold the peer and the own side as mapped in onCreate; every request below
     * uses them.
     */
    private String userId, shopId, shopName, shopLogo, userName, userLogo;
    private int chattype;

    public ChatPresenter(IView view) {
        this.view = view;
        data = new DataRepository();
        exec = Executors.newSingleThreadExecutor();
        messageQueue = new ParrotMessageQueue(new ExecutorDelivery(view));
    }

    public int getChattype() {
        return chattype;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public String getShopName() {
        return shopName;
    }

    @Override
    public String getShopLogo() {
        return shopLogo;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getUserLogo() {
        return userLogo;
    }

    @Override
    public void onCreate(String selfId, String peerId, String selfName, String selfLogo, String peerName, String peerLogo, int chattype) {
        // Self is stored as the shop and peer as the user. Every request and push filter depends
        // on this mapping.
        this.userId = peerId;
        this.shopId = selfId;
        this.shopName = selfName;
        this.shopLogo = selfLogo;
        this.userName = peerName;
        this.userLogo = peerLogo;
        this.chattype = chattype;
        // The queue is started here, not in the constructor, so messages are delivered only after
        // the identities are set.
        messageQueue.start();
    }

    @Override
    public void sendMessages(Vector<BaseMessage> msgs) {
        // Each message is shown at once and queued for sending on the executor in list order.
        for (BaseMessage msg : msgs) {
            sendMessagePreview(msg);
        }
    }

    @Override
    public void sendMessage(final BaseMessage message) {
        // The own identity is stamped on the message, which is then sent on the caller's thread
        // without being added to the view first.
        message.peerId(userId)
                .selfId(shopId)
                .selfAvatar(shopLogo)
                .selfName(shopName)
                .setRead(false);
        sendMessage(message, false, false);
    }

    @Override
    public void reSendMessage(final BaseMessage message) {
        // A resend keeps the identities already on the message and passes isReSend true to the
        // send callback.
        sendMessage(message, true, false);
    }

    public void sendMessagePreview(final BaseMessage message) {
        message.peerId(userId)
                .selfId(shopId)
                .selfAvatar(shopLogo)
                .selfName(shopName)
                .setRead(false);
        // The message is added to the view before the network call, and the send passes
        // isShowBefore true.
        view.addMessage(message);

        // Once onDestroy has shut the executor down, the send is skipped instead of submitted.
        if (!exec.isShutdown())
            exec.execute(new Runnable() {
                public void run() {
                    sendMessage(message, false, true);
                }
            });
    }

    public void sendMessage(BaseMessage message, boolean isReSend, boolean isShowBefore) {
        // A message with no translator is not sent and gets no callback.
        IMessageTranslator translator = message.getTranslate();
        if (translator != null) {
            SenderMessage sc = (SenderMessage)translator.translateToSend(message);
            data.sendMessage(sc, new SendCallBackImpl(message, view, isReSend, isShowBefore));
        }
    }

    @Override
    public void pullMessage(final int status, final boolean isShowEnd, final boolean isForce, final PullType type) {
        // A forced pull, or a view id that cannot be parsed, keeps lastMessageId at 0. Otherwise
        // isShowEnd anchors on the newest shown id and false anchors on the oldest, for example a
        // last id of "57" becomes 57.
        int lastMessageId = 0;
        if (!isForce) {
            try {
                if (isShowEnd) {
                    lastMessageId = Integer.parseInt(view.getLastMessageId());
                } else {
                    lastMessageId = Integer.parseInt(view.getFirstMessageId());
                }
            } catch (Exception e) {

            }
        }
        // Requests at most 10 messages; the result comes back to this object's onReceive or
        // onReceiveError.
        data.pullMessage(PullMessage.build()
                .appId(Integer.parseInt(BellKit.appId))
                .lastMessageId(lastMessageId)
                .maxNum(10)
                .shopId(shopId)
                .status(status)
                .userId(userId)
                .isShowEnd(isShowEnd)
                .setPullType(type)
                .chattype(chattype), this);
    }

    public void pullNewMessage() {
        // Polling asks with status 1 for messages after the newest one shown, without forcing.
        pullMessage(1, true, false, PullType.POLLING);
    }


    @Override
    public void doGetOnlineChatFunctions() {
        data.doGetOnlineChatFunctions(shopId, userId, new InitChatFunctionCallBack() {
            @Override
            public void onSuccess(ImSendGroupDo[] imSendGroupDos) {
                List<IFunction> functions = new ArrayList<>();
                if (imSendGroupDos != null && imSendGroupDos.length > 0) {

                    // 过滤出当前支持并展示的item
                    List<IFunction> menus = BellKit.getInstance().getFunctions();
                    // For each local menu, every server group is tested. A Cloneable menu is
                    // replaced by a fresh generated copy on each pass, so one local entry can
                    // match several groups.
                    if (menus != null && menus.size() > 0) {
                        for (int i = 0; i < menus.size(); i++) {
                            IFunction functionMenu = menus.get(i);
                            for (int j = 0; j < imSendGroupDos.length; j++) {
                                if (functionMenu instanceof Cloneable) {
                                    functionMenu = functionMenu.generate();
                                }
                                if (functionMenu != null) {
                                    // Hidden by default; only a Picasso or native match below
                                    // makes it visible.
                                    functionMenu.setShow(false);

                                    // 分成两种，1是alwayShow并且是Picasso方式发送，2是type相同，并且Native方式
                                    final ImSendGroupDo imSendGroupDo = imSendGroupDos[j];
                                    boolean isPicasso = isPicassoFunction(functionMenu, imSendGroupDo);

                                    boolean isNative = false;
                                    // A native match needs the same type, a registered translator
                                    // for that type, and no Picasso match.
                                    if (functionMenu.getType() == imSendGroupDo.imSendUnitType &&
                                            BellKit.getInstance().getTranslate(imSendGroupDo.imSendUnitType) != null &&
                                            !isPicassoFunction(functionMenu, imSendGroupDo)){
                                        isNative = true;
                                    }

                                    if (isPicasso || isNative) {
                                        // The server's values replace the local type, icon, name
                                        // and script name. The order is the group's index j, so
                                        // the menu follows the server's order.
                                        functionMenu.setType(imSendGroupDo.imSendUnitType);
                                        functionMenu.setRemoterIcon(imSendGroupDo.icon);
                                        functionMenu.setName(imSendGroupDo.desc);
                                        functionMenu.setJsVcName(imSendGroupDo.jsVcName);
                                        functionMenu.setShow(true);
                                        functionMenu.setOrder(j);
                                        if (functionMenu.isShowPop()) {
                                            view.showPopView(imSendGroupDo.imSendUnitType);
                                        }
                                        functions.add(functionMenu);
                                        // A non-cloneable menu is a single shared instance, so the
                                        // loop stops at its first match to avoid adding it twice.
                                        if (!(functionMenu instanceof Cloneable)) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // If the server list is null or empty, or nothing matched, the menu falls back to
                // a single image function; the same happens in onFailure.
                if (functions.size() == 0) {
                    functions.add(new ImageFunction());
                }
                FunctionManager.getInstance().loadFunctionItem(functions);
                view.releasePlusBtn();
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "doGetOnlineChatFunctions  error");
                // 增加容错逻辑，防止接口请求失败导致所有功能丢失
                // 点评在线会话默认只有一个"图片"功能
                List<IFunction> functions = new ArrayList<>();
                functions.add(new ImageFunction());

                FunctionManager.getInstance().loadFunctionItem(functions);
                view.releasePlusBtn();
            }
        });
    }

    /**
     * All four conditions must hold: the menu is always shown, the group names a script, the
     * function registered for that type is the EmptyFunction placeholder, and a script file is
     * found for that name.
     */
    private boolean isPicassoFunction(IFunction menu, ImSendGroupDo imSendGroupDo) {
        return menu.isAlwaysShow() && !TextUtils.isEmpty(imSendGroupDo.jsVcName) &&
                BellKit.getInstance().getFunction(imSendGroupDo.imSendUnitType) instanceof EmptyFunction &&
                !TextUtils.isEmpty(PicassoJsHelper.getJsFile(imSendGroupDo.jsVcName));
    }

    @Override
    public void updateChatStatus() {
        data.updateChatStatus(shopId, userId, chattype);
    }

    @Override
    public void getBusinessCard(final ReceiveCallBack<BusinessCardDO> callBack) {
        // A cached card is handed back synchronously. Otherwise it is fetched, cached and then
        // forwarded.
        if (businessCardDO != null) {
            callBack.onReceive(businessCardDO);
        } else {
            data.getBusinessCard(shopId, new ReceiveCallBack<BusinessCardDO>() {
                @Override
                public void onReceive(BusinessCardDO businessCardDO) {
                    ChatPresenter.this.businessCardDO = businessCardDO;
                    if (callBack != null){
                        callBack.onReceive(businessCardDO);
                    }
                }

                @Override
                public void onReceiveError(String msg) {
                    if (callBack != null){
                        callBack.onReceiveError(msg);
                    }
                }
            });
        }
    }

    @Override
    public void queryQuickReply(boolean isForce) {
        // The force flag is passed through. Errors are ignored, so the quick-reply layout keeps
        // its current contents.
        data.queryQuickReply(isForce, new ReceiveCallBack<QuickReplyListDo>() {

            @Override
            public void onReceive(QuickReplyListDo quickReplyListDo) {
                view.fillQuickLayout(quickReplyListDo);
            }

            @Override
            public void onReceiveError(String msg) {

            }
        });
    }

    @Override
    public void insertQuickReplay(String name) {
        data.insertQuickReplay(name, new ReceiveCallBack<QuickReplyOperateResultDo>() {
            @Override
            public void onReceive(QuickReplyOperateResultDo quickReplyOperateResultDo) {
                // After a successful insert the list is fetched again with force so the new entry
                // appears.
                queryQuickReply(true);
            }

            @Override
            public void onReceiveError(String msg) {

            }
        });
    }

    @Override
    public void getDespositPermission(ReceiveCallBack<ImOrderPermissionDO> callBack) {
        data.despositPermission(shopId, callBack);
    }

    @Override
    public void onDestroy() {
        // shutdownNow discards queued previews and interrupts a send that is running; the queue is
        // stopped afterwards.
        if (exec != null)
            exec.shutdownNow();
        if (messageQueue != null)
            messageQueue.stop();
    }

    @Override
    public void onReceive(ImMessageList result, boolean isShowEnd, final PullType type) {
        // The view's loading state ends on every result, including an empty one.
        view.onComplete();
        // A positive rangeTime from the server becomes the next polling interval; otherwise the
        // default PollingService.pollingTime is used.
        if (result != null && result.rangeTime > 0) {
            view.resetPollingTime(result.rangeTime);
        } else {
            view.resetPollingTime(PollingService.pollingTime);
        }
        if (result != null && result.messageList != null
                && result.messageList.length > 0) {
            // Pulled messages are wrapped as NEW, and isShowEnd tells the delivery whether to show
            // them at the end.
            messageQueue.addAll(ImMessageDataWrapper.toImMessageDataWrapperList(result.messageList, ImMessageDataWrapper.Type.NEW), isShowEnd);
            // Only polling results are reported back to the server as read; history pulls are not.
            if (type == PullType.POLLING) {
                String ids = ImMessageDataWrapper.getImMessageDataListsId(result.messageList);
                if (!TextUtils.isEmpty(ids))
                    data.updateUnReadStatus(shopId, userId, ids, null);
            }
        }

    }

    @Override
    public void onReceiveError(String msg) {
        view.onComplete();
        // After an error, polling returns to the default interval.
        view.resetPollingTime(PollingService.pollingTime);
    }

    public void onStop() {
        // Pushes are received only between onStart and onStop, and stopping also reports the chat
        // status.
        PushMessageImpl.getInstance().unRegister(this);
        updateChatStatus();
    }

    public void onStart() {
        PushMessageImpl.getInstance().register(this);
    }

    @Override
    public void onReceive(ImMessageData body) {
        // Pushes for other conversations are ignored. The view's scroll position is read now so
        // the delivery can decide whether to follow the new message.
        if (body.userId.equals(userId) && body.shopId.equals(shopId)) {
            MessageStatusPresenter.getInstance().getUnReadMessageNum();
            boolean isEnd = view.isLastPosition();
            messageQueue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.NEW, body), isEnd);
            // Only received messages (status other than 1) are marked read on the server; own
            // messages are left alone.
            if (body.messageStatus != 1)
                data.updateUnReadStatus(shopId, userId, body.messageId + "", null);
        }
    }

    @Override
    public void onRefresh(ImMessageData body) {
        if (body.userId.equals(userId) && body.shopId.equals(shopId)) {
            // Refresh pushes go in as REFRESH wrappers, without a show-at-end flag.
            messageQueue.add(new ImMessageDataWrapper(ImMessageDataWrapper.Type.REFRESH, body));
        }
    }

    @Override
    public void onRead(String ids) {
        try {
            // The payload must be a JSON object with an "ids" array, for example
            // {"ids":["11","12"]} gives ["11","12"]. A missing key or bad JSON is caught and no
            // read status changes.
            JSONObject obj = new JSONObject(ids);
            JSONArray array = obj.getJSONArray("ids");
            if (array != null && array.length() > 0) {
                String[] idArray = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    idArray[i] = array.getString(i);
                }
                view.updateReadStatusByIds(idArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
