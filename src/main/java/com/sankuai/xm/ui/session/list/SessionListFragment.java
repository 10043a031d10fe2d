/*
 * Shows the user's chat sessions as a sorted list and keeps a local list in step with pushed
 * change and delete callbacks and with group vcard updates. The fragment registers with
 * ListenerManager under its toString() key in onCreate and with IMKit for group vcard changes in
 * onCreateView; onDestroy removes both. initView loads the first session list asynchronously.
 * Later callbacks merge, remove or resort entries on the UI thread and then hand the list back to
 * the adapter. Taps open a session, long presses offer delete or mark-read, and onTabClick jumps
 * to the next row with unread messages.
 */
package com.sankuai.xm.ui.session.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.UICallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.SessionListAdapter;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.controller.group.OnGroupVCardChangeListener;
import com.sankuai.xm.ui.controller.vcard.VCardController;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.ISessionListFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionParam;
import com.sankuai.xm.ui.session.SessionSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ISessionListFragmentListener, OnGroupVCardChangeListener {
    private static final String TAG = "SessionListFragment";
    private ListView mListView;
    private SessionListAdapter mListAdapter;
    /**
     * The list shown by the adapter; initView's callback replaces it with the fetched list, and
     * every later change resorts it in place and passes it back through setChatList.
     */
    List<UIChatlistInfo> mChatlistInfos = new ArrayList<>();
    private LinearLayout mllNetStatus;
    private TextView mTvNet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // toString() is the registration key, so the same value must be used for removal in
        // onDestroy.
        ListenerManager.getInstance().registerIChatListFragmentListener(toString(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatlist_fragment_layout, container, false);
        initView(view);
        // Paired with unregisterGVChangeListener in onDestroy, not in a view teardown method.
        IMKit.getInstance().registerGVChangeListener(this);
        return view;
    }

    private void initView(View view){
        mllNetStatus = (LinearLayout) view.findViewById(R.id.ll_net_status);
        mTvNet = (TextView) view.findViewById(R.id.tv_net_status);
        mllNetStatus.setVisibility(View.GONE);
        mListView = (ListView)view.findViewById(R.id.list_chatlist);
        // The adapter starts with the current, usually empty, list and is switched to the fetched
        // list once the asynchronous load returns.
        mListAdapter = new SessionListAdapter(mChatlistInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        IMKit.getInstance().getSessionList(new OperationUICallback<List<UIChatlistInfo>>() {
            @Override
            public void onResultOnUIThread(List<UIChatlistInfo> uiChatlistInfos) {
                // A null or empty result leaves the current list and adapter untouched.
                if (uiChatlistInfos != null && !uiChatlistInfos.isEmpty()) {
                    // chatListSort sorts the given list in place and returns it, so mChatlistInfos
                    // becomes the fetched list object itself.
                    mChatlistInfos = chatListSort(uiChatlistInfos);
                    mListAdapter.setChatList(mChatlistInfos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sorts in place with pinned entries (topDialog) first, then by stamp in descending order. For
     * example, A(top, stamp 5), B(stamp 9) and C(stamp 7) sort as A, B, C, because pinning
     * outranks any stamp. A null input returns a new empty list, so callers always get a non-null
     * list.
     */
    public List<UIChatlistInfo> chatListSort(List<UIChatlistInfo> chatListInfos){
        Comparator comparator = new Comparator<UIChatlistInfo>() {
            @Override
            public int compare(UIChatlistInfo info1, UIChatlistInfo info2) {
                int ret = -1;
                if(info1.topDialog == true && info2.topDialog == false){
                    ret = -1;
                }else if(info1.topDialog == false && info2.topDialog == true){
                    ret = 1;
                }else{
                    if(info1.stamp > info2.stamp){
                        ret = -1;
                    }else if(info1.stamp == info2.stamp){
                        ret = 0;
                    }else{
                        ret = 1;
                    }
                }
                return ret;
            }
        };
        // Without this, Collections.sort would be handed null.
        if(chatListInfos == null){
            chatListInfos = new ArrayList<UIChatlistInfo>();
        }
        Collections.sort(chatListInfos, comparator);
        return chatListInfos;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter storing a ViewHolder as the row tag and the row's UIChatlistInfo
        // as the tag of tvNick.
        SessionListAdapter.ViewHolder holder = (SessionListAdapter.ViewHolder) view.getTag();
        final UIChatlistInfo info = (UIChatlistInfo) holder.tvNick.getTag();
        if(info != null){
            // The session key is built from the same five fields used everywhere else in this
            // class, and the nick text currently shown becomes the session title.
            SessionId sessionId = SessionId.obtain(info.chatId, info.pub_kf_uid, info.chatFormat, info.peerAppid, info.channel);
            IMKit.getInstance().startSessionActivity(getActivity(), sessionId, new SessionParam(holder.tvNick.getText().toString()), null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
        if(tvNick != null){
            final UIChatlistInfo info = (UIChatlistInfo) tvNick.getTag();
            if(info != null){
                String[] strings = getActivity().getResources().getStringArray(R.array.chatlist_items_long_click);
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                        setTitle(tvNick.getText()).
                        setItems(strings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int which) {
                                // which is the index into the chatlist_items_long_click array:
                                // item 0 deletes the session, item 1 marks it read, and any other
                                // item does nothing.
                                switch (which) {
                                    case 0: {
                                        deleteChat(info);
                                        break;
                                    }
                                    case 1: {
                                        setChatRead(info);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
        // Returning true consumes the long press, so onItemClick does not also fire and open the
        // session.
        return true;
    }

    @Override
    public void onQueryUIInfoRes(final long uid, final UIInfo info) {
        // The result can arrive after the fragment is detached; with no activity there is no UI
        // thread to post to, so the update is dropped.
        if(getActivity() == null){
            return;
        }
        UILog.d(TAG + ", onQueryUIInfoRes, " + info);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only rows currently on screen are patched. getChildAt takes indexes relative to
                // the first visible child, so with first 3 and last 7 the loop reads children 0 to
                // 4.
                int start = mListView.getFirstVisiblePosition();
                int end = mListView.getLastVisiblePosition();
                for (int i = 0; i < (end - start) + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if(view != null){
                        TextView tvNick = (TextView) view.findViewById(R.id.tv_chat_list_item_nick);
                        if(tvNick != null){
                            UIChatlistInfo uiChatlistInfo = (UIChatlistInfo)tvNick.getTag();
                            if(uiChatlistInfo != null && info != null){
                                if(uiChatlistInfo.chatId == info.infoId){
                                    // The nick becomes name(infoId/channel); for example, name
                                    // "Team", id 42 and channel 1 give "Team(42/1)".
                                    tvNick.setText(info.name + "(" + info.infoId + "/" + (int) uiChatlistInfo.channel + ")");
                                    RoundImageView img = (RoundImageView) view.findViewById(R.id.img_chat_list_item_portrait);
                                    // Sessions whose channel uses round portraits get a 45dp
                                    // corner radius; all others get 10dp.
                                    if (SessionSetting.getInstance().isUseRoundPortrait(uiChatlistInfo.channel)) {
                                        img.setRectAdius(UiUtils.dp2px(getActivity(), 45.0F));
                                    } else {
                                        img.setRectAdius(UiUtils.dp2px(getActivity(), 10.0F));
                                    }
                                    int resId = getdefaultResId(info);
                                    // With an avatar URL, the type's default image serves as both
                                    // placeholder and error image; without one, the default is
                                    // loaded directly.
                                    if(!TextUtils.isEmpty(info.avatarUrl)){
                                        Uri uri = Uri.parse(info.avatarUrl);
                                        PicLoadUtils.loadPicWithPlaceHolderAndError(getActivity(), uri, resId, resId, img);
                                    }else {
                                        PicLoadUtils.loadPic(getActivity(), resId, img);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks the fallback portrait from the info type: 2 gives the group portrait, 3 gives
     * ic_launcher, and any other value gives the standard default portrait.
     */
    private int getdefaultResId(UIInfo info) {
        int resId;
        switch (info.type) {
            // group
            case 2:
                resId = R.drawable.default_group_portrait;
                break;
            case 3:
                resId = R.drawable.ic_launcher;
                break;
            default:
                resId = R.drawable.xmui_default_portrait;
                break;
        }
        return resId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMKit.getInstance().unregisterGVChangeListener(this);
        ListenerManager.getInstance().removeISessionListFragmentListener(toString());
    }

    /**
     * Merges pushed updates into the held list. A matching entry is updated field by field in
     * place; an unmatched one is appended. The list is resorted once after all merges.
     */
    @Override
    public void onChatListChange(final List<UIChatlistInfo> chats) {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(UIChatlistInfo recInfo : chats){
                    boolean contain = false;
                    // sessionId is built only for the log line below.
                    SessionId sessionId = SessionId.obtain(recInfo.chatId, recInfo.pub_kf_uid, recInfo.chatFormat, recInfo.peerAppid, recInfo.channel);
                    UILog.d("onChatListChange, chat = " + recInfo.unread + ",content =" + recInfo.contentSummary + "session:" + sessionId.getIDKey());
                    for(UIChatlistInfo info : mChatlistInfos){
                        // An entry matches when chatId, chatFormat, channel and pub_kf_uid are all
                        // equal; peerAppid is not part of the match but is copied over.
                        if(recInfo.chatId == info.chatId 
                                && info.chatFormat == recInfo.chatFormat 
                                && recInfo.channel == info.channel 
                                && info.pub_kf_uid == recInfo.pub_kf_uid){
                            //原始属性更新
                            info.body = recInfo.body;
                            info.fromNick = recInfo.fromNick;
                            info.groupName = recInfo.groupName;
                            info.msgStatus = recInfo.msgStatus;
                            info.msgType = recInfo.msgType;
                            info.msgUuid = recInfo.msgUuid;
                            info.peerAppid = recInfo.peerAppid;
                            info.sender = recInfo.sender;
                            info.stamp = recInfo.stamp;
                            //计算属性更新
                            info.unread = recInfo.unread;
                            info.contentSummary = recInfo.contentSummary;
                            contain = true;
                            break;
                        }
                    }
                    // A session not yet held is appended at the end; the resort below moves it
                    // into its stamp or pin position.
                    if(!contain){
                        mChatlistInfos.add(recInfo);
                    }
                }
                mListAdapter.setChatList(chatListSort(mChatlistInfos));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes at most one held entry for each pushed entry, using the same four-field match as
     * onChatListChange, then resorts and refreshes.
     */
    @Override
    public void onChatListDelete(final List<UIChatlistInfo> chats) {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(UIChatlistInfo recInfo : chats){
                    boolean contain = false;
                    int index = 0;
                    SessionId sessionId = SessionId.obtain(recInfo.chatId, recInfo.pub_kf_uid, recInfo.chatFormat, recInfo.peerAppid, recInfo.channel);
                    UILog.d("onChatListChange, chat = " + recInfo.unread + ",content =" + recInfo.contentSummary + "session:" + sessionId.getIDKey());
                    // index counts the entries before the match, because the break skips the
                    // increment. A match at the third entry leaves index 2.
                    for(UIChatlistInfo info : mChatlistInfos){
                        if(recInfo.chatId == info.chatId && info.chatFormat == recInfo.chatFormat && recInfo.channel == info.channel && info.pub_kf_uid == recInfo.pub_kf_uid){
                            contain = true;
                            break;
                        }
                        index++;
                    }
                    if(contain){
                       // Removing by index after the loop keeps the list unmodified while it is
                       // being iterated.
                       mChatlistInfos.remove(index);
                    }
                }
                mListAdapter.setChatList(chatListSort(mChatlistInfos));
                notifyDataSetChanged();
            }
        });
    }

    public void notifyDataSetChanged(){
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Collects every entry with unread above zero and passes them to MessageTransferManager; the
     * local unread counts are not changed here. When nothing is unread, an empty list is still
     * sent.
     */
    public void setAllChatRead(){
        ArrayList<UIChatlistInfo> infos = new ArrayList<>();
        for(UIChatlistInfo info : mChatlistInfos){
            if(info.unread > 0){
                infos.add(info);
            }
        }
        MessageTransferManager.getInstance().notifyChatsRead(infos);
    }

    /**
     * Sends a read notice only when the entry has unread messages.
     */
    public void setChatRead(UIChatlistInfo info){
        if(info.unread > 0){
            ArrayList<UIChatlistInfo> infos = new ArrayList<>();
            infos.add(info);
            MessageTransferManager.getInstance().notifyChatsRead(infos);
        }
    }

    /**
     * Asks IMClient to delete the session and, on success, drops the first matching local entry,
     * resorts, refreshes and calls the onDeleteSession hook. A failure shows a toast and leaves
     * the list unchanged.
     */
    public void deleteChat(final UIChatlistInfo chatlistInfo){
        SessionId sessionId = SessionId.obtain(chatlistInfo.chatId, chatlistInfo.pub_kf_uid, chatlistInfo.chatFormat, chatlistInfo.peerAppid, chatlistInfo.channel);
        IMClient.getInstance().deleteSessionSync(sessionId, false, new UICallback<Void>() {
            @Override
            public void onSuccessOnUIThread(Void content) {
                boolean contain = false;
                for(UIChatlistInfo info : mChatlistInfos){
                    // This match differs from the callbacks above: it compares peerAppid instead
                    // of channel and also accepts a held entry whose pub_kf_uid is 0.
                    if(chatlistInfo.chatId == info.chatId 
                            && info.chatFormat == chatlistInfo.chatFormat 
                            && chatlistInfo.peerAppid == info.peerAppid 
                            && (info.pub_kf_uid == chatlistInfo.pub_kf_uid || info.pub_kf_uid == 0)){
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never continues over the modified list.
                        mChatlistInfos.remove(info);
                        contain = true;
                        break;
                    }
                }
                if(contain){
                    mListAdapter.setChatList(chatListSort(mChatlistInfos));
                    notifyDataSetChanged();
                    onDeleteSession(chatlistInfo);
                }
            }

            @Override
            public void onFailureOnUIThread(int code, String msg) {
                Toast.makeText(getActivity(), "会话删除失败！",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empty hook that deleteChat calls only after a local entry was actually removed; subclasses
     * may override it.
     */
    public void onDeleteSession(UIChatlistInfo uiChatlistInfo){

    }

    /**
     * Scans forward from the row after the first visible one for the next unread entry and scrolls
     * to it, otherwise scrolls back to the top. Adapter positions exclude headers and list
     * positions include them, so the header count is subtracted first and added back when
     * selecting. For example, with one header and first visible position 4, the search starts at
     * data index 4 and selects list position i + 1.
     */
    public void onTabClick(){
        if(mListView != null && mListAdapter != null){
            int listHeaderCount = mListView.getHeaderViewsCount();
            int position = mListView.getFirstVisiblePosition() - listHeaderCount;
            int count = mListAdapter.getCount();
            for(int i = position + 1; i < count; i ++){
                // With more than one header on screen, position + 1 can be negative; those indexes
                // are skipped.
                if(i < 0){
                    continue;
                }
                // mChatlistInfos is indexed by adapter position here, up to the adapter count.
                if(mChatlistInfos.get(i).unread > 0){
                    mListView.setSelection(i + listHeaderCount);
                    return;
                }
            }
            mListView.setSelection(0);
        }
    }

    @Override
    public void onGVCardChange(final long gid) {
        // Looks up the group's UIInfo and routes the result into onQueryUIInfoRes, which repaints
        // visible rows whose chatId equals the returned infoId.
        VCardController.getInstance().queryUIInfo((short) 0, gid, (short) 2, new OperationUICallback<UIInfo>() {
            @Override
            public void onResultOnUIThread(UIInfo content) {
                onQueryUIInfoRes(gid, content);
            }
        });
    }
}
