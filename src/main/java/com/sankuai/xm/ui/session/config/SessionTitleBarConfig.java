/*
 * Holds the title bar settings for a session screen: whether the default title is used, the
 * background, whether unread counts show, a back-button listener, and two right-side icons, each
 * stored with its own click listener. The class has only plain getters and setters and checks none
 * of the values.
 */
package com.sankuai.xm.ui.session.config;

import com.sankuai.xm.ui.action.actionInterface.BackBtnClickListener;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;

public class SessionTitleBarConfig {

    private boolean mUserDefaultTitle = true;
    /**
     * Starts at -1 until setTitleBarBackground is called, while the two icon resource fields start
     * at 0.
     */
    private int mTitleBarBackground = -1;
    private int mRightIconResource;
    private int mRightFirstIconResource;
    /**
     * Off by default; it is read through showChatUnread, not through an is-prefixed getter.
     */
    private boolean mShowUnread = false;

    /**
     * 右侧按钮响应事件
     */
    private RightImgClickListener mRightImgClickListener;
    /**
     * 左侧返回事件接管
     */
    private BackBtnClickListener mBackClickListener;
    /**
     * 第一个右侧按钮响应事件
     */
    private RightImgClickListener mRightFirstImgClickListener;

    public boolean isUserDefaultTitle() {
        return mUserDefaultTitle;
    }

    public void setUserDefaultTitle(boolean mUserDefaultTitle) {
        this.mUserDefaultTitle = mUserDefaultTitle;
    }

    public int getTitleBarBackground() {
        return mTitleBarBackground;
    }

    public void setTitleBarBackground(int titleBarBackground) {
        this.mTitleBarBackground = titleBarBackground;
    }

    public int getRightFirstIconResource() {
        return mRightFirstIconResource;
    }

    /**
     * Sets the first right icon and its listener in one call so they stay paired, e.g.
     * setRightFirstIcon(res, null) stores an icon with no listener.
     */
    public void setRightFirstIcon(int rightIconResource, RightImgClickListener listener) {
        mRightFirstIconResource = rightIconResource;
        mRightFirstImgClickListener = listener;
    }

    public int getRightIconResource() {
        return mRightIconResource;
    }

    /**
     * Pairs the other right icon with its listener in the same way, writing fields that are
     * separate from the first icon's.
     */
    public void setRightIcon(int rightIconResource, RightImgClickListener listener) {
        mRightIconResource = rightIconResource;
        mRightImgClickListener = listener;
    }

    public RightImgClickListener getRightImgClickListener() {
        return mRightImgClickListener;
    }

    public BackBtnClickListener getBackClickListener() {
        return mBackClickListener;
    }

    public void setBackClickListener(BackBtnClickListener mBackClickListener) {
        this.mBackClickListener = mBackClickListener;
    }

    public RightImgClickListener getRightFirstImgClickListener() {
        return mRightFirstImgClickListener;
    }

    public boolean showChatUnread() {
        return mShowUnread;
    }

    public void setShowChatUnread(boolean showChatUnread) {
        this.mShowUnread = showChatUnread;
    }
}
