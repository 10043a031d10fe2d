/*
 * Holds avatar display settings: the default portrait drawables for left-side and right-side
 * messages, whether portraits are drawn round, and a corner radius that starts at 10. The setters
 * return this so calls can be chained, except setRectRadius, which returns void and must end a
 * chain. Config.getAvatarConfig creates an instance with these defaults when none has been set.
 */
package com.sankuai.xm.chatkit;

public class AvatarConfig {

    private int mDefaultAvatarResourceLeft = R.drawable.xmui_default_portrait;
    private int mDefaultAvatarResourceRight = R.drawable.xmui_default_portrait_right;
    private boolean mRoundPortrait = false;
    private int mRectRadius = 10;

    public int getDefaultAvatarResourceLeft() {
        return mDefaultAvatarResourceLeft;
    }

    public AvatarConfig setDefaultAvatarResourceLeft(int defaultAvatarResourceLeft) {
        this.mDefaultAvatarResourceLeft = defaultAvatarResourceLeft;
        return this;
    }

    public int getDefaultAvatarResourceRight() {
        return mDefaultAvatarResourceRight;
    }

    public AvatarConfig setDefaultAvatarResourceRight(int defaultAvatarResourceRight) {
        this.mDefaultAvatarResourceRight = defaultAvatarResourceRight;
        return this;
    }

    public boolean isRoundPortrait() {
        return mRoundPortrait;
    }

    public AvatarConfig setRoundPortrait(boolean roundPortrait) {
        this.mRoundPortrait = roundPortrait;
        return this;
    }

    public int getRectRadius() {
        return mRectRadius;
    }

    public void setRectRadius(int rectRadius) {
        this.mRectRadius = rectRadius;
    }
}
