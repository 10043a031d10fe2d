/*
 * Adapts a PicassoScrollTabAgent to the Picasso host interface. Most methods forward to the agent,
 * but the js content map goes to the agent's execEnvironment field instead. It builds no nav bar
 * of its own.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoScrollTabAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class PMScrollTabHostWrapper extends PCSHostWrapper implements PicassoModuleHostInterface{

    private PicassoScrollTabAgent mPicassoScrollTabAgent;

    /**
     * The agent is stored as given; the forwarding methods dereference it, so it must be non-null.
     */
    public PMScrollTabHostWrapper(Context context, PicassoScrollTabAgent picassoTabAgent, String hostName) {
        super(context,hostName);
        this.mPicassoScrollTabAgent = picassoTabAgent;
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoScrollTabAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoScrollTabAgent.getWhiteBoard();
    }

    @Override
    public String getPicassoName() {
        // Derived from the agent through PMUtils rather than from the hostName passed in.
        return PMUtils.getModuleKeyByHoloAgent(mPicassoScrollTabAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoScrollTabAgent.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {
        mPicassoScrollTabAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJsNameContentMap) {
        // Goes through the agent's execEnvironment field, so that field must be set before this is
        // called.
        mPicassoScrollTabAgent.execEnvironment.updatePicassoJsNameContentDic(picassoJsNameContentMap);
    }

    @Override
    public void painting(JSONObject jsonObject) {
        mPicassoScrollTabAgent.painting(jsonObject);
    }

    @Override
    public void sendEvent(JSONObject jsonObject) {

    }
}
