/*
 * Adds a click listener to the chat kit avatar settings, along with two shared default portrait
 * drawables: one for left-side avatars and one for right-side avatars.
 */
package com.sankuai.xm.ui.session.config;

import com.sankuai.xm.chatkit.AvatarConfig;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.ui.action.actionInterface.AvatarClickListener;

public class SessionAvatarConfig extends AvatarConfig {

    /**
     * Public, static and not final, so any code can replace this default, and the change is seen
     * by every instance.
     */
    public static int DEFAULT_AVATAR_RESOURCE_LEFT = R.drawable.xmui_default_portrait;

    public static int DEFAULT_AVATAR_RESOURCE_RIGHT = R.drawable.xmui_default_portrait_right;

    private AvatarClickListener mClickListener;

    public AvatarClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(AvatarClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }


}
