/*
 * Builds or reuses one row view for the recent-conversation picker and fills in its nickname and
 * portrait from a profile fetched asynchronously. getContentView takes the ViewHolder from a
 * recycled view or inflates a new row, sets the checkbox from contains, tags the nickname view
 * with the item and asks MessageTransferManager for the vCard. The callback applies the result
 * through dealVCard only while the row still shows that same item. onCreate must run first,
 * because it sets mInflater, which is used when inflating rows.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.PickRecentChatAdapter;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionSetting;

public class PickRecentChatItemFragment extends BaseFragment {
    public static int TYPE;

    protected LayoutInflater mInflater;
    public static final int DEFAULT_PORTRAIT = R.drawable.xmui_default_portrait;

    public MarkupParser markupParser;

    /**
     * Never changed in this class, so the round-portrait setting is always looked up for channel
     * 0.
     */
    private short mChannelId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public View getContentView(View convertView, final UIChatlistInfo item, boolean contains) {
        PickRecentChatAdapter.ViewHolder holder;
        if (convertView != null) {
            holder = (PickRecentChatAdapter.ViewHolder) convertView.getTag();
        } else {
            holder = null;
        }
        View view = null;

        // No holder means there is no recycled view or its tag was never set, so a fresh row is
        // inflated.
        if (holder == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            view = mInflater.inflate(R.layout.view_recent_chat_item, null);
            holder = new PickRecentChatAdapter.ViewHolder();
            holder.tvNick = (TextView) view.findViewById(R.id.tv_recent_chat_item_nick);
            holder.imgPortrait = (RoundImageView) view.findViewById(R.id.img_recent_chat_item_portrait);
            holder.radioButton = (CheckBox) view.findViewById(R.id.radio_btn_recent_chat);
            holder.imgSeparate = view.findViewById(R.id.img_recent_chat_seperate);
        } else {
            view = convertView;
        }

        holder.radioButton.setChecked(contains);
        holder.radioButton.setVisibility(View.VISIBLE);

        short chatFormat = 0;
        // Only formats 1, 2 and 3 are passed through to the vCard request; any other value, such
        // as 5, becomes 0.
        switch (item.chatFormat) {
            case 1:
                chatFormat = 1;
                break;
            case 2:
                chatFormat = 2;
                break;
            case 3:
                chatFormat = 3;
                break;
            default:
                break;
        }
        // Marks which item the row currently shows. The callback compares by identity, so a result
        // for a row recycled to another item is dropped, and PickRecentChatFragment reads this tag
        // too.
        holder.tvNick.setTag(item);
        final PickRecentChatAdapter.ViewHolder finalHolder = holder;
        MessageTransferManager.getInstance().getVCard(item.chatId, chatFormat, item.channel, new OperationUICallback<UIInfo>() {
            @Override
            public void onResultOnUIThread(UIInfo uiInfo) {
                if (uiInfo != null && finalHolder.tvNick.getTag() == item) {
                    dealVCard(finalHolder, uiInfo);
                }
            }
        });

        // Stores the holder so the next call with this view reuses it instead of inflating again.
        view.setTag(holder);
        return view;

    }

    protected void dealVCard(PickRecentChatAdapter.ViewHolder holder, final UIInfo uiInfo) {
        if (uiInfo != null) {
            // Corner radius is 45dp for round portraits and 10dp otherwise.
            if (SessionSetting.getInstance().isUseRoundPortrait(mChannelId)) {
                holder.imgPortrait.setRectAdius(UiUtils.dp2px(getActivity(), 45));
            } else {
                holder.imgPortrait.setRectAdius(UiUtils.dp2px(getActivity(), 10));
            }

            // An empty name falls back to showing the numeric infoId.
            if (TextUtils.isEmpty(uiInfo.name)) {
                holder.tvNick.setText(String.valueOf(uiInfo.infoId));
            } else {
                holder.tvNick.setText(uiInfo.name);
            }
            updateUserAvatar(holder, uiInfo.avatarUrl);
        }
    }

    private void updateUserAvatar(PickRecentChatAdapter.ViewHolder holder, String url) {
        if (holder != null) {
            // DEFAULT_PORTRAIT is shown if the avatar URL fails to load.
            PicLoadUtils.loadPicWithError(getContext(), url, DEFAULT_PORTRAIT, holder.imgPortrait);
        }
    }
}
