/*
 * Shows the session list and hands each row's rendering to one headless SessionItemFragment
 * registered in the given FragmentManager under TAG. The constructor copies the list, then
 * registers the fragment and runs the transaction at once, so getView can find it. getView looks
 * the fragment up by tag on every call and returns null when the fragment or the list entry is
 * missing.
 */
package com.sankuai.xm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.session.list.SessionItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends BaseAdapter {
    public static final String TAG = "SessionListAdapter";

    /**
     * The adapter's own list. setChatList replaces its contents rather than the reference, so the
     * caller's list can change without affecting the rows.
     */
    List<UIChatlistInfo> mChatListInfos = new ArrayList<>();
    private FragmentManager fm;

    /**
     * fm must be assigned before initFragments begins a transaction on it.
     */
    public SessionListAdapter(List<UIChatlistInfo> chatListInfos, FragmentManager fm) {
        setChatList(chatListInfos);
        this.fm = fm;
        initFragments();
    }

    public static class ViewHolder {
        public TextView          tvNick          = null;
        public RoundImageView    imgPortrait     = null;
        public TextView          tvMsg           = null;
        public TextView          tvTime          = null;
        public ImageView         imgMsgType      = null;
        public ImageView         imgSendFail     = null;
        public ProgressBar       progressBar     = null;
        public TextView          tvUnreadNum     = null;

        public ImageView         topDialog       = null;
        public ImageView         notify          = null;
        public ImageView         unreadIcon      = null;
    }

    @Override
    public int getCount() {
        return mChatListInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatListInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        UIChatlistInfo uiChatlistInfo = mChatListInfos.get(position);

        if (fragment == null || uiChatlistInfo == null) {
            return null;
        }
        return ((SessionItemFragment) fragment).getContentView(convertView, uiChatlistInfo);
    }

    public void setChatList(List<UIChatlistInfo> chatList) {
        mChatListInfos.clear();
        mChatListInfos.addAll(chatList);
    }

    /**
     * Adds the fragment only if none is under TAG yet, and commits only a non-empty transaction.
     * Executing it straight away makes the fragment findable in getView.
     */
    public void initFragments() {
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(TAG) == null) {
            SessionItemFragment SessionItemFragment = new SessionItemFragment();
            ft.add(SessionItemFragment, TAG);
        }

        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }
}
