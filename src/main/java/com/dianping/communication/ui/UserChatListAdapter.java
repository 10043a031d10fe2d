package com.dianping.communication.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.communication.R;
import com.dianping.models.ImUserChatItem;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class UserChatListAdapter extends RecyclerView.Adapter<UserChatListAdapter.UserChatViewHolder> {

    private Context mContext;
    private List<ImUserChatItem> mUserChatData = new ArrayList<ImUserChatItem>();

    public UserChatListAdapter(Context context, List<ImUserChatItem> mUserChatData) {
        mContext = context;
        this.mUserChatData = mUserChatData;
    }

    public void setmUserChatData(List<ImUserChatItem> mUserChatData) {
        this.mUserChatData = mUserChatData == null ? new ArrayList<ImUserChatItem>() : mUserChatData;
        notifyDataSetChanged();
    }

    public List<ImUserChatItem> getmUserChatData() {
        return mUserChatData;
    }

    @Override
    public UserChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_chatlist, parent, false);
        return new UserChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserChatViewHolder holder, int position) {
        final ImUserChatItem itemData = mUserChatData.get(position);
        Glide.with(mContext).load(itemData.userFace).error(R.drawable.bell_picture_not_found).into(holder.mAvatar);
        holder.mNickName.setText(itemData.userName);
        holder.mUpdateTime.setText(itemData.lastMessgeTimeStr);
        holder.mLatestMsg.setText(itemData.lastMessge);
        holder.mShopName.setText("来自:" + itemData.fromShop + " " + itemData.branchName);
        setBadgeView(holder.mBadge, itemData.unReadNum);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(BellKit.getInstance().getJumpScheme() + "chatdetaillist?userId=" + itemData.userId
                                + "&shopId=" + itemData.shopId
                                + "&shopLogo=" + itemData.shopLogo
                                + "&shopName=" + Uri.encode(itemData.fromShop + " " + itemData.branchName)
                                + "&userName=" + itemData.userName
                                + "&userLogo=" + itemData.userFace
                                + "&chatType=" + itemData.chatType);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });
    }

    public void setBadgeView(BadgeView badge, int counts) {
        if (counts == 0) {
            badge.setVisibility(View.GONE);
        } else {
            if (counts >= 100) {
                badge.setText("99+");
            } else {
                badge.setText("" + counts);
            }
            badge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mUserChatData.size();
    }

    class UserChatViewHolder extends RecyclerView.ViewHolder {
        ImageView mAvatar;
        TextView mNickName;
        TextView mUpdateTime;
        TextView mLatestMsg;
        TextView mShopName;
        BadgeView mBadge;

        public UserChatViewHolder(View itemView) {
            super(itemView);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mBadge = (BadgeView) itemView.findViewById(R.id.badge);
            mNickName = (TextView) itemView.findViewById(R.id.nickname);
            mUpdateTime = (TextView) itemView.findViewById(R.id.update_time);
            mLatestMsg = (TextView) itemView.findViewById(R.id.latest_msg);
            mShopName = (TextView) itemView.findViewById(R.id.shop_name);
        }
    }
}
