/*
 * Entry point that starts the push channel: the channel constant is fixed to SHARKPUSH, so init
 * always logs the command and registers it with the SharkPush service singleton.
 */
package com.dianping.wed.pushchannel;

import android.util.Log;

import com.dianping.wed.utils.WeddingChatUtils;

/**
 * Comments
 * Function: 推送通道初始化入口
 */
public class PushUtils {
    public static final String SHARKPUSHCMD = "WedCityToneApp";
    public static final String CHATCATOGRY = "SHARKPUSH"; //当前使用的推送通道
    /**
     * Comments
     * Function: 用来初始化需要的 cmd，等相关信息
     */
    public static void init(String cmdStr) {
        if (CHATCATOGRY.equals("SHARKPUSH")) {
            Log.i(WeddingChatUtils.LOGTAG, "SHARKPUSH>>>cmd:" + cmdStr);
            new SharkPushWedService();
            SharkPushWedService.getInstance().register(cmdStr);
        }
    }
}
