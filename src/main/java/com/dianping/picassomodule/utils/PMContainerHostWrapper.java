/*
 * Adapts a PicassoContainerAgent to the host interface that the Picasso controller calls. The
 * agent itself is returned as the HoloAgent. Whiteboard and paint requests go to the agent.
 * Subscription and JS content requests go to the agent's execEnvironment, and the Picasso name
 * comes from the agent's module key. gotoLogin and sendEvent do nothing.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoContainerAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * Description:  implement agent's functional protocol
 */
public class PMContainerHostWrapper extends PCSHostWrapper implements PicassoModuleHostInterface {
    private PicassoContainerAgent mPicassoContainerAgent;

    /**
     * The agent must be non-null, since every forwarding method dereferences it without a check.
     */
    public PMContainerHostWrapper(Context context, PicassoContainerAgent picassoContainerAgent, String jsName) {
        super(context, jsName);
        mPicassoContainerAgent = picassoContainerAgent;
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoContainerAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoContainerAgent.getWhiteBoard();
    }

    @Override
    public void gotoLogin() {

    }

    @Override
    public String getPicassoName() {
        // The name is the module key that PMUtils derives from this agent, not the jsName passed
        // to the constructor.
        return PMUtils.getModuleKeyByHoloAgent(mPicassoContainerAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        // Subscriptions are stored in the agent's execEnvironment, not in this wrapper.
        mPicassoContainerAgent.execEnvironment.addSubscription(subscription);
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJSNameContentDic) {
        mPicassoContainerAgent.execEnvironment.updatePicassoJsNameContentDic(picassoJSNameContentDic);
    }

    @Override
    public void painting(JSONObject viewInfo) {
        mPicassoContainerAgent.painting(viewInfo);
    }

    @Override
    public void sendEvent(JSONObject eventInfo) {

    }

}
