/*
 * Process-wide settings reached through get(), which always returns the single instance created
 * when the class loads. It holds the logging switch and tag, plus avatar and send panel configs
 * that are created with defaults on first access. Because those getters create a default when the
 * field is null, passing null to setAvatarConfig or setSendPanelConfig brings the defaults back on
 * the next read. The nested Debug object stores one tri-state override for navigation bar
 * detection.
 */
package com.sankuai.xm.chatkit;

import android.text.TextUtils;

public class Config {

    public static class Debug {

        public static final int NOT_SET = 0;
        public static final int SET_YES = 1;
        public static final int SET_NO = 2;

        /**
         * Stays NOT_SET until the setter runs; after that it is SET_YES for true or SET_NO for
         * false, and it cannot go back to NOT_SET.
         */
        private int hasDeviceHasNavigationBar = NOT_SET;

        /**
         * Private, so the only Debug instance is the one Config creates and getDebug returns.
         */
        private Debug() {
        }

        public Debug setHasDeviceHasNavigationBar(boolean hasDeviceHasNavigationBar) {
            this.hasDeviceHasNavigationBar = hasDeviceHasNavigationBar ? SET_YES : SET_NO;
            return this;
        }

        public int hasDeviceHasNavigationBar() {
            return hasDeviceHasNavigationBar;
        }

    }

    private boolean logEnable = true;

    private String logTag = "meituan.chatkit";

    private static Config sConfig = new Config();

    private AvatarConfig mAvatarConfig;
    private ChatKitSendPanelConfig mChatKitSendPanelConfig;

    private Debug debug = new Debug();
    private Config() {
    }

    public static Config get() {
        return sConfig;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public Config setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public String getLogTag() {
        return logTag;
    }

    public Config setLogTag(String logTag) {
        // A null or empty tag is ignored, so logTag is never empty and keeps "meituan.chatkit"
        // until a non-empty tag is given.
        if (!TextUtils.isEmpty(logTag)) {
            this.logTag = logTag;
        }
        return this;
    }

    public AvatarConfig getAvatarConfig() {
        if (mAvatarConfig == null) {
            mAvatarConfig = new AvatarConfig();
        }
        return mAvatarConfig;
    }

    public void setAvatarConfig(AvatarConfig config) {
        mAvatarConfig = config;
    }

    @Deprecated
    public boolean isNormal() {
        // Goes through getChatKitSendPanelConfig, so calling this also creates the default send
        // panel config if none exists.
        return this.getChatKitSendPanelConfig().isNormal();
    }

    public void setSendPanelConfig(ChatKitSendPanelConfig config) {
        this.mChatKitSendPanelConfig = config;
    }

    public ChatKitSendPanelConfig getChatKitSendPanelConfig() {
        if (mChatKitSendPanelConfig == null) {
            mChatKitSendPanelConfig = new ChatKitSendPanelConfig();
        }
        return mChatKitSendPanelConfig;
    }

    public Debug getDebug() {
        return debug;
    }

}
