/*
 * Bridges SharkPush to the message center: register hands SharkPush a command string with a new
 * callback. When a DPMerchantBanner push arrives, the callback notifies REGISTER listeners through
 * MsgCenter.
 */
package com.dianping.wed.pushchannel;

import android.util.Log;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.dianping.wed.msgcenter.MsgCenter;
import com.dianping.wed.utils.WeddingChatUtils;

/**
 * Comments
 * Function: SharkPush 推送消息具体实现
 */
class SharkPushWedService {

    public static SharkPushWedService getInstance(){
        return SharkPushWedServiceBuilder.sharkPushWedService;
    }

    private static class SharkPushWedServiceBuilder{
        private static SharkPushWedService sharkPushWedService = new SharkPushWedService();
    }

    /**
     * Each call registers a separate callback instance for the given command.
     */
    public void register(String cmdStr) {
        DealMsg dealMsg = new DealMsg();
        Log.i(PushUtils.SHARKPUSHCMD,"Register cmdStr>>>>"+cmdStr);
        SharkPush.registerPush(cmdStr, dealMsg);
    }

    private class DealMsg implements SharkPushRequest.PushCallback {

        @Override
        public void onReceive(String cmd, byte[] resp) {
            // An empty payload keeps the empty string; otherwise the bytes are decoded with the
            // platform default charset.
            String msgContent = new String();
            if (resp.length > 0) {
                msgContent = new String(resp);
            }
            Log.i(PushUtils.SHARKPUSHCMD, msgContent);
            // Other commands are only logged and reach no listener, and listeners receive only the
            // type, not the payload.
            if ("DPMerchantBanner".equals(cmd)) {
                /*
                商户通和消息相关的 Cmd 处理
                */
                Log.i(WeddingChatUtils.LOGTAG, "DPMerchantBanner " + msgContent);
                MsgCenter.getInstance().notifyListener(WeddingChatUtils.MsgType.REGISTER);
            }
        }

        @Override
        public void onError(String cmd, int code, String msg) {
            // Errors are only logged and are never forwarded to listeners.
            Log.i(PushUtils.SHARKPUSHCMD, "receive error");
            /*
            处理Error的分支
            */
            if ("DPMerchantBanner".equals(cmd)) {
                Log.e(WeddingChatUtils.LOGTAG, cmd);
            }
        }
    }
}
