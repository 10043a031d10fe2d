/*
 * Adapts a PicassoModulesFragment to the host interface that the Picasso controller calls,
 * forwarding whiteboard, Picasso name, subscription, JS content and painting requests to the
 * fragment. It creates its own PMNavBar for the fragment, which setNavBar can replace, and
 * onRefresh calls the JS controller's onRefresh method. No HoloAgent stands behind it, so
 * getHoloAgent returns null, and gotoLogin and sendEvent do nothing.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.widget.INavBar;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.widget.PMNavBar;

import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class PMFragmentHostWrapper extends PCSHostWrapper implements PicassoModuleHostInterface {

    private PicassoModulesFragment mPicassoModulesFragment;
    private INavBar mNavBar;

    public PMFragmentHostWrapper(Context context, PicassoModulesFragment picassoModulesFragment, String jsName) {
        super(context, jsName);
        mPicassoModulesFragment = picassoModulesFragment;
        mNavBar = new PMNavBar(picassoModulesFragment.getContext(), picassoModulesFragment);
    }

    @Override
    public HoloAgent getHoloAgent() {
        // Callers must handle null here, unlike the container wrapper, which returns its agent.
        return null;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return mPicassoModulesFragment.getWhiteBoard();
    }

    @Override
    public void gotoLogin() {

    }

    @Override
    public String getPicassoName() {
        return mPicassoModulesFragment.getPicassoJsName();
    }

    @Override
    public void addSubscription(Subscription subscription) {
        mPicassoModulesFragment.addSubscription(subscription);
    }

    /**
     * Calls the controller method named "onRefresh" by string, so what it does depends on the
     * loaded JS.
     */
    public void onRefresh() {
        callControllerMethod("onRefresh");
    }

    @Override
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJSNameContentDic) {
        mPicassoModulesFragment.updatePicassoJsNameContentDic(picassoJSNameContentDic);
    }

    @Override
    public void painting(JSONObject viewInfo) {
        mPicassoModulesFragment.painting(viewInfo);
    }

    @Override
    public void sendEvent(JSONObject eventInfo) {

    }

    /**
     * Replaces the PMNavBar made in the constructor; getNavBar returns whatever was set last, null
     * included.
     */
    @Override
    public void setNavBar(INavBar navBar) {
        mNavBar = navBar;
    }

    @Override
    public INavBar getNavBar() {
        return mNavBar;
    }
}
