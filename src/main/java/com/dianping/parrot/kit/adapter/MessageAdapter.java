/*
 * Backs a RecyclerView chat list with a list of MessageWrapper rows, where single-message
 * addToStart, addToEnd and resends put rows at index 0 and scroll there. View creation and type
 * lookup go to a helper built over the same list object, so the helper sees every change made
 * here. Binding copies adapter-wide state onto each BaseMessageViewHolder before its onBind:
 * context, density, image loader, the click listeners and the shared MediaPlayer. Ids match either
 * exactly or by the text before the first "_", so deleting or replacing one id also takes its
 * suffixed companions. Selection flags live on each wrapper, with a running count reported to an
 * optional SelectionListener.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.DefaultMsgTypeClickListener;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.ViewHolderController;
import com.dianping.parrot.kit.commons.ViewHolderHelperProxy;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.parrotlib.common.Sender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for the message list.
 * ViewHolders for {@link BaseMessage} types.
 */
public class MessageAdapter<MESSAGE extends BaseMessage> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * The same list instance is handed to mHelper in the constructor, so it must be changed in
     * place and never reassigned; clear() uses clear() for this reason.
     */
    private List<MessageWrapper> mItems;
    private RecyclerView recyclerView;
    private IViewHolderHelper mHelper;
    private CommonListStyle mStyle;
    private IImageLoader imageLoader;
    private Context context;
    /**
     * Number of wrappers whose isSelected is true, kept in step by the increment and decrement
     * helpers and reset to 0 in deselectAllItems.
     */
    private int mSelectedItemCount;
    /**
     * Set by a long click when a SelectionListener is present, and cleared once the selected count
     * drops to 0 or all items are deselected.
     */
    private boolean mIsSelectedMode;
    /**
     * One player is held per adapter while attached and handed to every bound holder, so all rows share it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Stays null until setLayoutManager is called; every scroll request is skipped while it is
     * null.
     */
    private LinearLayoutManager layoutManager;

    /**
     * These public fields are copied into each holder at bind time, so a new listener reaches only
     * rows bound after it is set.
     */
    public SelectionListener selectionListener;
    public OnAvatarClickListener<MESSAGE> avatarClickListener;
    public OnMsgResendListener<MESSAGE> msgResendListener;
    public OnMsgClickListener<MESSAGE> msgClickListener;
    public OnMsgLongClickListener<MESSAGE> msgLongClickListener;

    public MessageAdapter(IImageLoader imageLoader, Context context, CommonListStyle style, RecyclerView recyclerView) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.mStyle = style;
        this.mItems = new ArrayList<>();
        // The helper gets the very list the adapter mutates, which keeps item types and positions
        // in step with mItems.
        this.mHelper = new ViewHolderHelperProxy(mItems, mStyle);

        this.recyclerView = recyclerView;
    }

    public List<MessageWrapper> getmItems() {
        return mItems;
    }

    /**
     * Lazily creates a DefaultMsgTypeClickListener to hold the per-type listeners; a later
     * setOnMsgClickListener replaces that object, and the registrations made on it no longer
     * receive clicks.
     */
    public void registerMsgTypeItemClickListener(OnMsgTypeItemClickListener<MESSAGE> listener, String... messageTypes) {
        if (null == msgClickListener) {
            msgClickListener = new DefaultMsgTypeClickListener<>();
        }
        msgClickListener.addMsgTypeItemClickListener(listener, messageTypes);
    }

    public IViewHolderHelper getHelper() {
        return mHelper;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mHelper.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row is looked up by the holder's current adapter position rather than the position
        // argument.
        MessageWrapper wrapper = mItems.get(holder.getAdapterPosition());
        // A null message fails this instanceof test, so that holder gets no common state and is
        // bound with null.
        if (wrapper.message instanceof BaseMessage) {
            // Set some common listeners
            BaseMessageViewHolder viewHolder = (BaseMessageViewHolder) holder;

            viewHolder.position = holder.getAdapterPosition();
            viewHolder.context = this.context;
            // Density is read on every bind, so holders always get the current display value.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            viewHolder.density = dm.density;
            viewHolder.isSelected = wrapper.isSelected;
            viewHolder.imageLoader = this.imageLoader;

            viewHolder.msgLongClickListener = this.msgLongClickListener;
            viewHolder.msgClickListener = this.msgClickListener;
            viewHolder.avatarClickListener = this.avatarClickListener;
            viewHolder.msgResendListener = this.msgResendListener;

            // This field is null between onDetachedFromRecyclerView and the next
            // onAttachedToRecyclerView, so a holder bound in that window receives null.
            viewHolder.mediaPlayer = this.mediaPlayer;
        }

        holder.onBind((MESSAGE) wrapper.message);
    }

    @Override
    public int getItemViewType(int position) {
        return mHelper.getItemType(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The list has stable ids: a row keeps its id as rows are inserted or removed before it.
        return mItems.get(position).id;
    }

    public void addToStart(MESSAGE message, final boolean scrollToBottom) {
        MessageWrapper<MESSAGE> element = new MessageWrapper<>(message);
        mItems.add(0, element);
        // The list is told at once, as it changes: a layout before a later pass (the input box
        // shrinking as a long text goes out) would count the row before its insert is told.
        notifyItemRangeInserted(0, 1);

        // Posting defers the scroll to the next message-loop pass, after the inserted row has been
        // laid out.
        if (layoutManager != null && scrollToBottom) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Appends at the end of mItems, walking messages from last to first. Example: mItems [a,b] and
     * messages [x,y] give [a,b,y,x], with the range (2,2) notified. The scroll then goes to the
     * last index.
     */
    public void addToStart(List<MESSAGE> messages, final boolean scrollToStart) {
        if (messages != null && messages.size() > 0) {
            int oldSize = mItems.size();
            for (int i = messages.size() - 1; i >= 0; i--) {
                MESSAGE message = messages.get(i);
                mItems.add(new MessageWrapper(message));
            }

            notifyItemRangeInserted(oldSize, mItems.size() - oldSize);

            if (layoutManager != null && scrollToStart) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPosition(mItems.size() - 1);
                    }
                });
            }
        }
    }

    /**
     * Each message is inserted at index 0 in list order, so the last one ends up first. Example:
     * mItems [a,b] and messages [x,y] give [y,x,a,b], with the range (0,2) notified.
     */
    public void addToEnd(final List<MESSAGE> messages, final boolean scrollToBottom) {
        if (messages != null && messages.size() > 0) {
            for (MESSAGE message : messages) {
                mItems.add(0, new MessageWrapper<>(message));
            }

            notifyItemRangeInserted(0, messages.size());

            if (layoutManager != null && scrollToBottom) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPosition(0);
                    }
                });
            }
        }
    }

    /**
     * The old entry is found by exact id, but deleteById then also removes rows whose id starts
     * with that id plus "_". The new message is always added at index 0, even when no old entry
     * existed.
     */
    public void reSendMessage(BaseMessage message) {
        MESSAGE oldMessage = getMessageById(message.getMessageId());
        if (oldMessage != null) {
            delete(oldMessage);
        }

        addToStart((MESSAGE) message, true);
    }

    /**
     * Reinserts the stored instance itself at index 0; an unknown id leaves the list untouched.
     */
    public void reSendMessage(String messageId) {
        MESSAGE message = getMessageById(messageId);
        if (message != null) {
            deleteById(messageId);
            addToStart(message, true);
        }
    }

    /**
     * @param id
     * @return -1 if no message found.
     */
    private int getMessagePositionById(String id) {
        // Returns the first exact match scanning from index 0; contentEquals is called on each
        // row's id, so every stored message needs a non-null id.
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.message instanceof BaseMessage) {
                MESSAGE message = (MESSAGE) wrapper.message;
                if (message.getMessageId().contentEquals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @param id
     * @return null if no message found.
     */
    public Integer[] getMessagePositionByIds(String id) {
        // Collects every row matching exactly or by prefix. Example: id "42" with rows "42",
        // "42_tip", "7" gives [0,1]; no match gives null rather than an empty array.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.message instanceof BaseMessage) {
                MESSAGE message = (MESSAGE) wrapper.message;
                if (message.getMessageId().contentEquals(id) || isSelfMessage(id, message.getMessageId())) {
                    ids.add(i);
                }
            }
        }
        Integer[] integers = null;
        if (ids.size() > 0) {
            Integer[] intarray = new Integer[ids.size()];
            integers = ids.toArray(intarray);
        }

        return integers;
    }

    public boolean hasMessageId(String id) {
        return null != getMessageById(id);
    }

    /**
     * Exact match only, so a row stored as "42_tip" is not found by "42".
     */
    public MESSAGE getMessageById(String id) {
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.message instanceof BaseMessage) {
                BaseMessage message = wrapper.message;
                if (message.getMessageId().contentEquals(id)) {
                    return (MESSAGE) message;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so changing the returned list does not touch the adapter.
     */
    public List<MESSAGE> getMessageList() {
        List<MESSAGE> msgList = new ArrayList<>();
        for (MessageWrapper wrapper : mItems) {
            if (wrapper.message instanceof BaseMessage) {
                msgList.add((MESSAGE) wrapper.message);
            }
        }
        return msgList;
    }

    public void updateMessage(final MESSAGE message) {
        updateMessageCommon(message.getMessageId(), message);
    }

    /**
     * Read flags are set on the stored objects in place, and ids not present are skipped. The full
     * refresh is posted once after all updates.
     */
    public void updateMessageReadStatusByIds(String[] ids) {
        for (String id : ids) {
            MESSAGE message = getMessageById(id);
            if (null != message) {
                message.setRead(true);
            }
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void updateMessage(String oldId, MESSAGE newMessage) {
        Integer[] ids = getMessagePositionByIds(oldId);
        if (ids != null && ids.length > 0) {
            // 保持原来的位置
            Arrays.sort(ids);
            // The lowest matching position stays valid after removal, because every removed row
            // sits at or after it.
            int index = ids[0];
            List<MessageWrapper> oldMessageWrapper = getMessageListById(oldId);
            mItems.removeAll(oldMessageWrapper);

            // The replacement block is newMessage together with its tips, ordered by getOrder
            // descending. Example: tips with orders 2 and 5 and newMessage at order 4 are inserted
            // as 5, 4, 2, starting at index.
            List<BaseMessage> messages = newMessage.getTips();
            messages.add(newMessage);
            Collections.sort(messages, new Comparator<BaseMessage>() {
                @Override
                public int compare(BaseMessage lhs, BaseMessage rhs) {
                    return rhs.getOrder() - lhs.getOrder();
                }
            });
            List<MessageWrapper> messageWrappers = new ArrayList<>();
            for(BaseMessage baseMessage: messages){
                messageWrappers.add(new MessageWrapper(baseMessage));
            }
            mItems.addAll(index, messageWrappers);
            // Dropping the recycled pool makes RecyclerView build fresh holders for every row
            // after the full refresh, instead of reusing cached ones.
            recyclerView.getRecycledViewPool().clear();
            notifyDataSetChanged();
        }
    }

    public void updateMessageCommon(String oldId, final MESSAGE newMessage) {
        // Only the first exact match is replaced; prefix-matched rows such as "id_x" stay as they
        // are.
        final int position = getMessagePositionById(oldId);
        if (position >= 0) {
            mItems.set(position, new MessageWrapper<>(newMessage));

            // The captured position is used when the post runs, so a list change made before then
            // makes it refer to whatever row sits there at that time.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    public void delete(MESSAGE message) {
        deleteById(message.getMessageId());
    }

    public void deleteById(String id) {
        // Removes the exact id and all "_"-suffixed entries sharing it; nothing is notified when
        // nothing matches.
        List<MessageWrapper> messageWrappers = getMessageListById(id);
        if (messageWrappers != null && messageWrappers.size() > 0) {
            mItems.removeAll(messageWrappers);
            recyclerView.getRecycledViewPool().clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Matches an exact id or a prefix match through isSelfMessage; wrappers with a null message
     * are skipped.
     */
    public List<MessageWrapper> getMessageListById(String messageId){
        List<MessageWrapper> messageWrappers = new ArrayList<>();
        for (MessageWrapper message : mItems) {
            if (null != message.message
                    && (message.message.getMessageId().equals(messageId)
                    || isSelfMessage(messageId, message.message.getMessageId()))) {
                messageWrappers.add(message);
            }
        }

        return messageWrappers;
    }

    /**
     * Returns true when the ids are equal, or when extendMessageId holds "_" and the text before
     * its first "_" equals messageId. Examples: ("42","42_1") is true, ("42","421_1") is false,
     * and ("42_1","42_1_2") is false because the prefix is "42". A null or empty id on either side
     * gives false.
     */
    public boolean isSelfMessage(String messageId, String extendMessageId) {
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(extendMessageId)) {
            return false;
        }

        boolean isSelfMessage = false;
        if (messageId.equals(extendMessageId)) {
            isSelfMessage = true;
        } else if (extendMessageId.contains("_")) {
            String[] px = extendMessageId.split("_");
            if (px != null && px.length > 0 && messageId.equals(px[0])) {
                isSelfMessage = true;
            }
        }
        return isSelfMessage;
    }

    /**
     * Each message triggers its own deleteById, and with it a full refresh and pool clear whenever
     * something matches.
     */
    public void delete(List<MESSAGE> messages) {
        for (MESSAGE message : messages) {
            deleteById(message.getMessageId());
        }
    }

    public void deleteByIds(String[] ids) {
        for (String id : ids) {
            deleteById(id);
        }
    }

    /**
     * Sends no notification; the RecyclerView learns of the empty list only at the next notify
     * call.
     */
    public void clear() {
        mItems.clear();
    }


    /* Selection */

    public void enableSelectionMode(SelectionListener listener) {
        // Only stores the listener; selection mode itself starts on the next long click.
        if (listener == null) {
            throw new IllegalArgumentException("SelectionListener must not be null.");
        }

        this.selectionListener = listener;
    }

    public void disableSelectionMode() {
        // The listener is cleared before deselectAllItems runs, so it is not told about the reset
        // to zero.
        this.selectionListener = null;
        deselectAllItems();
    }

    public void deleteSelectedMessages() {
        // Deletion goes by id, so unselected rows that prefix-match a selected id are removed as
        // well.
        ArrayList<MESSAGE> selectedMessages = getSelectedMessages();
        delete(selectedMessages);
        deselectAllItems();
    }

    public void deselectAllItems() {
        // Only rows that were selected are notified, one notifyItemChanged per row; both counters
        // are reset afterwards whatever their values were.
        for (int i = 0; i < mItems.size(); i++) {
            MessageWrapper wrapper = mItems.get(i);
            if (wrapper.isSelected) {
                wrapper.isSelected = false;
                notifyItemChanged(i);
            }
        }
        mIsSelectedMode = false;
        mSelectedItemCount = 0;
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(mSelectedItemCount);
        }
    }

    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> list = new ArrayList<>();
        for (MessageWrapper wrapper : mItems) {
            if (wrapper.message instanceof BaseMessage && wrapper.isSelected) {
                list.add((MESSAGE) wrapper.message);
            }
        }
        return list;
    }

    /* Click listeners */

    public void setOnMsgResendListener(OnMsgResendListener<MESSAGE> listener) {
        this.msgResendListener = listener;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        this.msgClickListener = listener;
    }

    /**
     * In selection mode a click toggles the wrapper and redraws its row, found by exact id;
     * outside selection mode the click is forwarded to msgClickListener.
     */
    private View.OnClickListener getMsgClickListener(final MessageWrapper<MESSAGE> wrapper) {
        return new View.OnClickListener() {
            public void onClick(View view) {
                if (selectionListener != null && mIsSelectedMode) {
                    wrapper.isSelected = !wrapper.isSelected;
                    if (wrapper.isSelected) {
                        incrementSelectedItemsCount();
                    } else {
                        decrementSelectedItemsCount();
                    }
                    MESSAGE message = wrapper.message;
                    notifyItemChanged(getMessagePositionById(message.getMessageId()));
                } else {
                    notifyMessageClicked(wrapper.message);
                }
            }
        };
    }

    private void incrementSelectedItemsCount() {
        mSelectedItemCount++;
        notifySelectionChanged();
    }

    private void decrementSelectedItemsCount() {
        // Dropping to zero selected rows leaves selection mode, so the next click is forwarded as
        // a normal message click again.
        mSelectedItemCount--;
        mIsSelectedMode = mSelectedItemCount > 0;
        notifySelectionChanged();
    }

    private void notifyMessageClicked(MESSAGE message) {
        if (msgClickListener != null) {
            msgClickListener.onMessageClick(message);
        }
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        this.msgLongClickListener = listener;
    }

    /**
     * Selection mode is set before callOnClick so that the click listener toggles this row instead
     * of forwarding the click. Returning true consumes the long press either way.
     */
    private View.OnLongClickListener getMessageLongClickListener(final MessageWrapper<MESSAGE> wrapper) {
        return new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (selectionListener == null) {
                    notifyMessageLongClicked(wrapper.message, view);
                } else {
                    mIsSelectedMode = true;
                    view.callOnClick();
                }
                return true;
            }
        };
    }

    private void notifyMessageLongClicked(MESSAGE message, View view) {
        if (msgLongClickListener != null) {
            msgLongClickListener.onMessageLongClick(message, view);
        }
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        this.avatarClickListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Uses the holder's current adapter position, which RecyclerView reports as NO_POSITION
        // (-1) once the row has been removed.
        ViewHolderController.getInstance().remove(holder.getAdapterPosition());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A player released on detach is recreated here, so a list reattached to a RecyclerView
        // gets a fresh instance.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The field is set to null after release, but holders bound earlier still keep their
        // reference to the released player.
        ViewHolderController.getInstance().release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /* Listeners */

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnAvatarClickListener<MESSAGE extends BaseMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgClickListener<MESSAGE extends BaseMessage> {
        void onMessageClick(MESSAGE message);

        /**
         * registerMsgTypeItemClickListener calls this on whatever listener is installed, so any
         * implementation given to setOnMsgClickListener has to accept per-type registrations.
         */
        void addMsgTypeItemClickListener(OnMsgTypeItemClickListener<MESSAGE> listener, String... messageType);

    }

    public interface OnMsgLongClickListener<MESSAGE extends BaseMessage> {
        void onMessageLongClick(MESSAGE message, View view);
    }

    public interface OnMsgTypeItemClickListener<MESSAGE extends BaseMessage> {
        void onMsgTypeItemClickListener(MESSAGE baseMessage);
    }

    public interface OnMsgResendListener<MESSAGE extends BaseMessage> {
        void onMessageResend(Sender sender, MESSAGE message);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
