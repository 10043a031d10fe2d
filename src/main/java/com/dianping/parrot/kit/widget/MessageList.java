/*
 * Builds its RecyclerView in code and hands it to the parent as the pull target, so the header's
 * refresh gesture acts on the list. The list style is read from the view's XML attributes once, at
 * construction. setAdapter gives the adapter the list's own layout manager before attaching it.
 */
package com.dianping.parrot.kit.widget;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.style.CommonListStyle;

/**
 * The chat's message list: a RecyclerView laid out from the bottom (position 0, the newest message,
 * at the bottom) under a pull-to-refresh header that loads older messages.
 */
public class MessageList extends SuperSwipeRefreshLayout {

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final CommonListStyle mStyle;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStyle = CommonListStyle.parse(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The last argument, reverseLayout, puts position 0 at the bottom edge, so a message
        // inserted at index 0 appears at the bottom.
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        setTarget(mRecyclerView);
    }

    public <MESSAGE extends com.dianping.parrot.kit.commons.model.BaseMessage> void setAdapter(MessageAdapter<MESSAGE> adapter) {
        // The adapter receives the manager before it is attached to the RecyclerView.
        adapter.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public CommonListStyle getStyle() {
        return mStyle;
    }
}
