package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;

/**
 * An app's handler of taps on avatars and vCards: a user, a group, a public account, or a
 * public account's service agent.
 */
public interface AvatarClickListener {
    void avatarInfoClick(Context context, long uid, String name);

    void avatarGroupInfoClick(Context context, long gid, String name);

    void avatarPubInfoClick(Context context, long pubId, String name);

    void avatarPubKFInfoClick(Context context, long pubId, long kfUid, String name);
}
