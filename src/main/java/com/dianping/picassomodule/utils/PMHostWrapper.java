/*
 * Connects a PicassoAgent to the controller layer it inherits from PCSHostWrapper. Lifecycle
 * signals such as refresh, load-more, appear and disappear go out as controller method calls by
 * name, some with a small JSON payload. The host-interface methods (whiteboard, subscriptions,
 * login, painting, events) delegate straight to the agent. The wrapper also owns a navigation bar
 * that defaults to one built from the agent and can be swapped with setNavBar.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.widget.INavBar;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.widget.PMNavBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class PMHostWrapper extends PCSHostWrapper implements PicassoModuleHostInterface{

    private PicassoAgent mPicassoAgent;

    private INavBar mNavBar;

    /**
     * picassoAgent must be non-null: its context and bridge are read here to build the default nav
     * bar, and the delegating methods dereference it later.
     */
    public PMHostWrapper(Context context, PicassoAgent picassoAgent, String hostName) {
        super(context,hostName);

        this.mPicassoAgent = picassoAgent;
        this.mNavBar = new PMNavBar(mPicassoAgent.getContext(), mPicassoAgent.getBridge());
    }

    public void retryForLoadingFail() {
        callControllerMethod("retryForLoadingFail");
    }

    public void needLoadMore(){
        callControllerMethod("needLoadMore");
    }

    public void onRefresh() {
        callControllerMethod("onRefresh");
    }

    /**
     * Sends the enum constant's position, not its name, as "type". A constant declared first goes
     * out as {"type":0}, so reordering the enum changes what the controller receives. A null type
     * throws on ordinal().
     */
    public void onAppear(PMConstant.ModuleOnAppearType type) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type",type.ordinal());
        } catch (JSONException e) {
            // ignored
        }

        callControllerMethod("onAppear",jsonObject);
    }

    /**
     * A null map sends nothing. Otherwise Gson turns the map into a JSON string, which is parsed
     * back into a JSONObject. If that parse fails, the object stays null and the controller is
     * still called, with null.
     */
    public void setPMExtraInfo(HashMap infoMap){
        if (infoMap != null){

            Gson gson = new Gson();

            String jsonStr = gson.toJson(infoMap);

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // ignored
            }

            callControllerMethod("setPMExtraInfo", jsonObject);
        }
    }

    public void onDisappear(PMConstant.ModuleOnDisappearType type) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type",type.ordinal());
        } catch (JSONException e) {
            // ignored
        }

        callControllerMethod("onDisappear",jsonObject);
    }

    public void onPaintSuccess(){
        callControllerMethod("onPaintSuccess");
    }

    public void onPageAppear() {
        callControllerMethod("onPageAppear");
    }

    public void onPageDisappear(){
        callControllerMethod("onPageDisappear");
    }

    @Override
    public HoloAgent getHoloAgent() {
        return mPicassoAgent;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoAgent.getWhiteBoard();
    }

    /**
     * The name comes from the agent through PMUtils, not from the hostName passed to the
     * constructor.
     */
    @Override
    public String getPicassoName() {
        return PMUtils.getModuleKeyByHoloAgent(this.mPicassoAgent);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        this.mPicassoAgent.addSubscription(subscription);
    }

    @Override
    public void gotoLogin() {
        this.mPicassoAgent.gotoLogin();
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJsNameContentMap) {
        this.mPicassoAgent.updatePicassoJsNameContentDic(picassoJsNameContentMap);
    }

    @Override
    public void painting(JSONObject jsonObject) {
        this.mPicassoAgent.painting(jsonObject);
    }

    @Override
    public void sendEvent(JSONObject jsonObject) {
        this.mPicassoAgent.sendEvent(jsonObject);
    }

    @Override
    public void setNavBar(INavBar iNavBar) {
        this.mNavBar = iNavBar;
    }

    @Override
    public INavBar getNavBar() {
        return this.mNavBar;
    }
}
