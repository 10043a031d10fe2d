/*
 * Lets the user pick one recent conversation and hands its identifiers back to the hosting
 * activity as a result. When the view is built, it asks IMKit for the session list, sorts it
 * newest first by stamp and gives it to PickRecentChatAdapter. Taps on items toggle a single
 * selection kept in chooseInfo, and that selection decides whether the confirm button is enabled.
 * Confirm copies the chosen conversation's fields plus msgUuid into the activity's intent and
 * finishes with RESULT_OK. The fragment registers with ListenerManager in onCreate and is removed
 * in onDestroy; in between, profile results arriving in onQueryUIInfoRes refresh the name and
 * portrait of visible rows, while list change and delete callbacks are ignored.
 */
package com.sankuai.xm.ui.rosterlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.PickRecentChatAdapter;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.ISessionListFragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PickRecentChatFragment extends BaseFragment implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener, ISessionListFragmentListener {

    public static final String TAG = "PickRecentChatFragment";
    /**
     * Used only in the toast text shown when a second pick is refused; onItemClick allows one
     * selection whatever this value is.
     */
    public int limit = 1;    //不做强校验，UI控制，最多返回1个会话
    public static final String INTENT_STRING_CHATID = "chatId";
    public static final String INTENT_STRING_CHAT_CHANNEL = "channel";
    public static final String INTENT_STRING_CHAT_FORMAT = "chatFormat";
    public static final String INTENT_STRING_UNREAD = "unReadCount";
    public static final String INTENT_STRING_APPID = "appid";
    public static final String INTENT_STRING_CUSTOMER_UID = "customerId";

    public static final String INTENT_STRING_MSGUUID = "msgUuid";
    /**
     * Not read by this fragment; it is only passed back unchanged in the result intent under
     * INTENT_STRING_MSGUUID.
     */
    public String msgUuid;
    private PickRecentChatAdapter mListAdapter;
    private ListView mListView;
    private Button mBtnConfirm;

    /**
     * Null while nothing is picked. initView disables the confirm button, and onItemClick enables
     * it exactly when this is non-null, so onClick can read its fields.
     */
    private UIChatlistInfo chooseInfo;
    /**
     * Starts as an empty list so the adapter has data before the session list arrives.
     */
    private List<UIChatlistInfo> chatlistInfos = new ArrayList<>();

    /**
     * Must be called before confirm, since msgUuid is read in onClick and limit in the toast.
     */
    public void setParams(int num, String msgUuid) {
        limit = num;
        this.msgUuid = msgUuid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenerManager.getInstance().registerIChatListFragmentListener("PickRecentChatFragment", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pick_recent_chat_fragment_layout, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mBtnConfirm = v.findViewById(R.id.btn_pick_recent_chat_confirm);
        mBtnConfirm.setText(R.string.chat_btn_ok);
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setOnClickListener(this);

        mListView = v.findViewById(R.id.list_pick_recent_chat);
        // The adapter first receives the same empty list object held in chatlistInfos.
        mListAdapter = new PickRecentChatAdapter(chatlistInfos, getChildFragmentManager());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);

        //获取会话列表
        IMKit.getInstance().getSessionList(new OperationUICallback<List<UIChatlistInfo>>() {
            @Override
            public void onResultOnUIThread(List<UIChatlistInfo> uiChatlistInfoList) {
                // A null or empty result leaves the initial empty list in place, and no refresh is
                // triggered.
                if (uiChatlistInfoList != null && !uiChatlistInfoList.isEmpty()) {
                    // chatListSort sorts this list in place, so chatlistInfos also ends up in
                    // newest-first order.
                    chatlistInfos = uiChatlistInfoList;
                    //按照时间顺序排列
                    mListAdapter.setRecentChatList(chatListSort(chatlistInfos));
                    notifyDataSetChanged();
                }
            }
        });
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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ListenerManager.getInstance().removeISessionListFragmentListener("PickRecentChatFragment");
    }

    public void notifyDataSetChanged() {
        // Skips the refresh when the fragment is detached, so a late callback does nothing.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    public void onQueryUIInfoRes(long id, UIInfo uiInfo) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getChildAt indexes from the first visible row. For example, if positions 5
                    // to 9 are visible, count is 5 and children 0 to 4 are scanned.
                    int firstPosition = mListView.getFirstVisiblePosition();
                    int lastPosition = mListView.getLastVisiblePosition();
                    int count = lastPosition - firstPosition + 1;
                    for (int i = 0; i < count; i++) {
                        View v = mListView.getChildAt(i);
                        if (v == null)
                            continue;
                        TextView view = v.findViewById(R.id.tv_recent_chat_item_nick);
                        if (view != null) {
                            // The nickname view carries the row's UIChatlistInfo, set by
                            // getContentView, so a row is matched when its chatId equals the
                            // profile's infoId.
                            UIChatlistInfo info = (UIChatlistInfo) view.getTag();
                            if (info != null && uiInfo != null && info.chatId == uiInfo.infoId) {
                                view.setText(uiInfo.name);

                                RoundImageView imageView = v.findViewById(R.id.img_recent_chat_item_portrait);
                                PicLoadUtils.loadPic(getContext(), uiInfo.avatarUrl, imageView);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onChatListChange(List<UIChatlistInfo> list) {
        //会话列表不动态更新
    }

    @Override
    public void onChatListDelete(List<UIChatlistInfo> list) {
        //会话列表不动态更新
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_pick_recent_chat_confirm) {
            // Reuses the activity's launching intent as the result data, so its existing extras
            // are returned alongside the chosen conversation's fields.
            Intent data = getActivity().getIntent();
            data.putExtra(INTENT_STRING_CHATID, chooseInfo.chatId);
            data.putExtra(INTENT_STRING_APPID, chooseInfo.peerAppid);
            data.putExtra(INTENT_STRING_CUSTOMER_UID, chooseInfo.pub_kf_uid);
            data.putExtra(INTENT_STRING_CHAT_FORMAT, chooseInfo.chatFormat);
            data.putExtra(INTENT_STRING_CHAT_CHANNEL, chooseInfo.channel);
            data.putExtra(INTENT_STRING_UNREAD, chooseInfo.unread);
            data.putExtra(INTENT_STRING_MSGUUID, msgUuid);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * 最近会话按照时间先后顺序排列
     */
    public List<UIChatlistInfo> chatListSort(List<UIChatlistInfo> tmp) {
        List<UIChatlistInfo> chatListInfos = tmp;
        // A null input yields a new empty list. Otherwise the caller's list is sorted in place and
        // the same object is returned.
        if (chatListInfos == null) {
            chatListInfos = new ArrayList<>();
        }
        Collections.sort(chatListInfos, new Comparator<UIChatlistInfo>() {
            @Override
            public int compare(UIChatlistInfo o1, UIChatlistInfo o2) {
                // Descending by stamp. For example, stamps 100, 300 and 200 come out as 300, 200,
                // 100, and equal stamps compare as 0.
                return (o1.stamp > o2.stamp) ? -1 : (o1.stamp == o2.stamp) ? 0 : 1;
            }
        });
        return chatListInfos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's tag is the ViewHolder stored by getContentView, and its nickname tag holds the
        // item that row shows.
        PickRecentChatAdapter.ViewHolder viewHolder = (PickRecentChatAdapter.ViewHolder) view.getTag();
        UIChatlistInfo info = (UIChatlistInfo) viewHolder.tvNick.getTag();
        if (info != null) {

            //只允许选择一个
            if (chooseInfo != null && chooseInfo.chatId == info.chatId) {
                // Tapping the already selected conversation clears the selection and unchecks its
                // box.
                chooseInfo = null;
                mListAdapter.setChooseInfo(chooseInfo);
                viewHolder.radioButton.setChecked(false);
            } else {
                // With a different conversation already chosen, the tap is refused with a toast
                // and returns early; to switch, the user must first deselect the current one.
                if (chooseInfo != null) {
                    Toast.makeText(getActivity(), getString(R.string.pick_only_choose) + limit + getString(R.string.pick_people), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    viewHolder.radioButton.setChecked(true);
                    chooseInfo = info;
                    mListAdapter.setChooseInfo(chooseInfo);
                }
            }

            // Keeps the confirm button enabled only while a conversation is selected.
            if (chooseInfo == null) {
                mBtnConfirm.setEnabled(false);
            } else {
                mBtnConfirm.setEnabled(true);
            }
        }
    }
}
