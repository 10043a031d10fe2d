/*
 * Shows recent chats as a pick list and hands each row's rendering to one headless
 * PickRecentChatItemFragment, which the adapter registers in the given FragmentManager under TAG.
 * The constructor copies the chat list and then registers the fragment, so getView can find it by
 * tag. getView looks the fragment up on every call and tells it whether the row's chatId matches
 * the chosen chat. setChooseInfo only stores the choice, so rows change only after the list is
 * redrawn, for example through notifyDataSetChanged.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.rosterlist.PickRecentChatItemFragment;

import java.util.ArrayList;
import java.util.List;

public class PickRecentChatAdapter extends BaseAdapter {
    public static final String TAG = "PickRostersAdapter";

    /**
     * The adapter's own list. setRecentChatList clears and refills it, so later edits to the
     * caller's list do not show here.
     */
    List<UIChatlistInfo> mUIChatLists = new ArrayList<>();
    private FragmentManager fm;
    private UIChatlistInfo chooseInfo;

    /**
     * fm must be assigned before initFragments, because initFragments begins a transaction on it.
     */
    public PickRecentChatAdapter(List<UIChatlistInfo> uiUInfos, FragmentManager fm) {
        setRecentChatList(uiUInfos);
        this.fm = fm;
        initFragments();
    }

    @Override
    public int getCount() {
        return mUIChatLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mUIChatLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIChatlistInfo uiChatlistInfo = mUIChatLists.get(position);

        if (fragment == null || uiChatlistInfo == null) {
            return null;
        }
        // A row is marked chosen only when a choice is set and its chatId equals the row's; with
        // no choice, every row is unchosen.
        return ((PickRecentChatItemFragment) fragment).getContentView(convertView, uiChatlistInfo, chooseInfo != null && (chooseInfo.chatId == uiChatlistInfo.chatId));
    }

    public void setRecentChatList(List<UIChatlistInfo> chatList) {
        // A null list becomes an empty one, so getCount returns 0.
        List<UIChatlistInfo> temp = chatList == null ? new ArrayList<UIChatlistInfo>() : chatList;
        mUIChatLists.clear();
        mUIChatLists.addAll(temp);
    }

    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            PickRecentChatItemFragment fragment = new PickRecentChatItemFragment();
            ft.add(fragment, TAG);
        }

        // The commit happens only when something was added, which skips a needless commit when the
        // fragment already exists.
        if (!ft.isEmpty()) {
            ft.commit();
            // This runs the add at once, so getView can find the fragment by TAG straight away.
            // A fragment already registered under TAG is reused rather than added again.
            fm.executePendingTransactions();
        }
    }

    public void setChooseInfo(UIChatlistInfo info) {
        chooseInfo = info;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    public static class ViewHolder {
        public TextView          tvNick          = null;
        public RoundImageView    imgPortrait     = null;
        public CheckBox          radioButton     = null;
        public int               type;
        public RelativeLayout    rlNavigation    = null;
        public TextView          tvNavigation    = null;
        public View              imgSeparate     = null;
    }
}
