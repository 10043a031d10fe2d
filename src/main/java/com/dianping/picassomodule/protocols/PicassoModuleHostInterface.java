/*
 * Contract that a Picasso host offers its controller side: access to the HoloAgent and WhiteBoard,
 * gotoLogin, the Picasso name, subscription tracking, updates to the JS name-to-content map,
 * painting from view JSON, and sending events.
 */
package com.dianping.picassomodule.protocols;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

/**
 * Description: picasso model interface for fragment and agent
 */

public interface PicassoModuleHostInterface {
    public HoloAgent getHoloAgent();

    public WhiteBoard getWhiteBoard();

    public void gotoLogin();

    public String getPicassoName();

    public void addSubscription(Subscription subscription);

    public void updatePicassoJsNameContentDic(Map<String, String> picassoJSNameContentDic);

    public void painting(JSONObject viewInfo);

    public void sendEvent(JSONObject eventInfo);
}
