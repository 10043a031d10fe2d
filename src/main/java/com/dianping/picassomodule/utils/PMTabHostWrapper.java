/*
 * Adapts a PicassoTabAgent to the PicassoModuleHostInterface that Picasso host code calls. The
 * constructor passes the context and script path to PCSHostWrapper and keeps the agent. Later
 * calls for the agent, its whiteboard, the module name, Rx subscriptions, login, script contents
 * and painting are forwarded to that agent. The name comes from PMUtils.getModuleKeyByHoloAgent,
 * so it is the agent's host name with any prefix up to the first '@' or '|' removed.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoTabAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class PMTabHostWrapper extends PCSHostWrapper implements PicassoModuleHostInterface {

    private PicassoTabAgent mPicassoTabAgent;

    public PMTabHostWrapper(Context context, PicassoTabAgent picassoTabAgent, String filePath) {
        super(context, filePath);
        mPicassoTabAgent = picassoTabAgent;
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoTabAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoTabAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        return PMUtils.getModuleKeyByHoloAgent(mPicassoTabAgent);
    }

    /**
     * 增加rxjava订阅关系
     * @param subscription
     */
    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoTabAgent.addSubscription(subscription);
    }

    /**
     * 跳转到登录页面
     */
    @Override
    public void gotoLogin() {
        mPicassoTabAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJsNameContentMap) {
        // Script contents are merged through the agent's execEnvironment field, read directly
        // here, so that field has to be set before this is called.
        mPicassoTabAgent.execEnvironment.updatePicassoJsNameContentDic(picassoJsNameContentMap);
    }

    @Override
    public void sendEvent(JSONObject viewSendEventInfo) {
    }

    @Override
    public void painting(JSONObject moduleInfo) {
        mPicassoTabAgent.painting(moduleInfo);
    }
}
