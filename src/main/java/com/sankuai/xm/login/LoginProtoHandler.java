/*
 * Dispatches pushed protocol packets by uri. Each handler unmarshals the packet and forwards the
 * decoded fields to the LoginSDK passed to the constructor. Each handler call is wrapped in
 * try/catch, so a malformed packet is logged and printed instead of propagating to the caller.
 * Uris other than bind, unbind and detect are ignored.
 */
package com.sankuai.xm.login;

import com.sankuai.xm.login.proto.PDetectClient;
import com.sankuai.xm.login.proto.PDetectClientAck;
import com.sankuai.xm.proto.corporation.PCorpBindFinish;
import com.sankuai.xm.proto.corporation.PCorpUnbindFinish;
import com.sankuai.xm.protobase.ProtoLog;

public class LoginProtoHandler {
    private LoginSDK mLoginMgr = null;

    public LoginProtoHandler(LoginSDK loginManager) {
        mLoginMgr = loginManager;
    }

    /**
     * The stamp argument is not consulted. Dispatch depends only on uri.
     */
    public void onProto(long stamp, int uri, byte[] data) {
        switch (uri) {
            case LoginUris.URI_CORP_BIND:                 // 商户绑定完成后的推送
                try {
                    onBindCorp(data);
                } catch (Exception e) {
                    ProtoLog.error("LoginProtoHandler.onProto, e=" + e.getMessage());
                    e.printStackTrace();
                }
                break;

            case LoginUris.URI_CORP_UNBIND:                 // 商户解绑完成后的推送
                try {
                    onUnBindCorp(data);
                } catch (Exception e) {
                    ProtoLog.error("LoginProtoHandler.onProto, e=" + e.getMessage());
                    e.printStackTrace();
                }
                break;
            case LoginUris.URI_DETECT:
                try {
                    onDetect(data);
                } catch (Exception e) {
                    ProtoLog.error("LoginProtoHandler.onProto, e=" + e.getMessage());
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same detect ack as ConnectionClient.onDetect, echoing the request stamp with the
     * current uid, but sends it through LoginSDK.
     */
    private void onDetect(byte[] data) {
        PDetectClient req = new PDetectClient();
        req.unmarshall(data);

        PDetectClientAck res = new PDetectClientAck();
        res.uid = AccountManager.getInstance().getUid();
        res.stamp = req.stamp;
        mLoginMgr.send(res.marshall());
    }

    /**
     * Forwards the uid, cid and cname from the bind push to LoginSDK.onBindCorp.
     */
    private void onBindCorp(byte[] data) {
        PCorpBindFinish res = new PCorpBindFinish();
        res.unmarshall(data);
        mLoginMgr.onBindCorp(res.getUid(), res.getCid(), res.getCname());
    }

    /**
     * Forwards the uid, cid and cname from the unbind push to LoginSDK.onUnbindCorp.
     */
    private void onUnBindCorp(byte[] data) {
        PCorpUnbindFinish res = new PCorpUnbindFinish();
        res.unmarshall(data);
        mLoginMgr.onUnbindCorp(res.getUid(), res.getCid(), res.getCname());
    }
}
