/*
 * Runs a module's Picasso JS on behalf of a HoloAgent. create registers the bundled picasso-module
 * JS from assets and derives the group and JS names from the agent's host name. It then fetches
 * the group's JS and builds the host through the supplied HostCreator when the fetch finishes.
 * When Picasso is debuggable, it also listens for live-load pushes and rebuilds the host if the
 * pushed layout name matches its JS name. destroy unsubscribes the subscriptions, destroys the
 * host if one exists, cancels any fetch and stops the debug listener.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;
import com.dianping.picassocontroller.PicassoControllerUtils;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.objects.PicassoDebugData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class PMExecEnvironment {
    /**
     * Last path segment of the group name, up to its first dot; null when the host name yields no
     * module key.
     */
    public String mJsName;
    /**
     * Null until the fetch callback or a debug reload creates it, and set back to null by destroy.
     */
    public PCSHostWrapper host;
    public List<Subscription> mSubscriptionList;// subscription list
    /**
     * Maps short JS names, meaning file names without path or extension, to their JS source.
     */
    public Map<String, String> mPicassoJsNameContentDic;
    private String mGroupName;
    /**
     * Id of the fetch request, kept so destroy can cancel it.
     */
    private String picassoJsFetchId;
    private HostCreator mHostCreator;
    private HoloAgent mHoloAgent;
    private Subscription mDebugSubscription;

    public PMExecEnvironment(HoloAgent holoAgent) {
        host = null;
        picassoJsFetchId = null;
        mHoloAgent = holoAgent;
        mPicassoJsNameContentDic = new HashMap<>();
        mSubscriptionList = new ArrayList<>();
    }

    public void create(HostCreator hostCreator) {
        mHostCreator = hostCreator;
        /////////////////////////////////////////
        /// -- 注册picasso-module的JS
        /////////////////////////////////////////
        String picassoModuleJS = PicassoUtils.getFromAssets(mHoloAgent.getContext(), new String[]{"PicassoModule-bundle.js"});
        PicassoControllerUtils.registerJSBundle("@dp/picasso-module", picassoModuleJS);

        // Sets mGroupName and mJsName, which queryJSContent and its callback read, so this call
        // has to come first.
        setupPicassoEnvironment();
        queryJSContent();
        ///////////////////////////////////////
        ///  -- picasso debug
        ///////////////////////////////////////
        if (PicassoManager.isDebuggable()) {
            // Each push is parsed once, then handed to this environment and to the shared
            // PicassoModuleDebug instance.
            mDebugSubscription = LiveLoadOldClient.instance().liveLoadSignal().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jsonObject) {
                    PicassoDebugData data = PicassoDebugData.parseFromJson(jsonObject);
                    picassoJSFileChanged(data);
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(data);
                }
            });
        }

    }

    public void destroy() {
        // Covers only subscriptions added through addSubscription; the debug subscription is ended
        // separately below.
        for (Subscription sub : mSubscriptionList) {
            sub.unsubscribe();
        }
        if (host != null) {
            host.onDestroy();
            host = null;
        }
        if (picassoJsFetchId != null) {
            PicassoJSCacheManager.instance().cancelFetchedRequest(picassoJsFetchId);
        }

        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
    }

    /**
     * Each key is reduced to its last path segment up to the first dot, e.g. "group/home.list.js"
     * becomes "home"; keys that reduce to the same short name overwrite one another in iteration
     * order.
     */
    public void updatePicassoJsNameContentDic(Map<String, String> PicassoJSNameContentDic) {
        for (final String jsName : PicassoJSNameContentDic.keySet()) {
            String[] ary = jsName.split("/");
            String picassoName = ary[ary.length - 1].split("\\.")[0];
            mPicassoJsNameContentDic.put(picassoName, PicassoJSNameContentDic.get(jsName));
        }
    }

    private void setupPicassoEnvironment() {
        String hostName = mHoloAgent.getHostName();
        String moduleKey = PMUtils.getModuleKeyByHostName(hostName);
        // With an empty module key, mGroupName and mJsName stay null and queryJSContent passes a
        // null group name.
        if (!TextUtils.isEmpty(moduleKey)) {
            mGroupName = moduleKey;
            String[] ary = mGroupName.split("/");
            mJsName = ary[ary.length - 1].split("\\.")[0];
        }
    }

    private void queryJSContent() {
        picassoJsFetchId = PicassoJSCacheManager.instance().fetchJs(mGroupName, CacheType.DISABLED, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String s, PicassoJSModel picassoJSModel) {
                // Merges the fetched map before looking up this module's script, which is null if
                // the map has no entry for mJsName.
                updatePicassoJsNameContentDic(picassoJSModel.js);
                String jsData = mPicassoJsNameContentDic.get(mJsName);
                if (PicassoManager.isDebuggable()) {
                    String debugJS = PicassoModuleDebug.getInstance().debugJsForName(mJsName);
                    // When Picasso is debuggable, a non-empty debug script stored for this JS name
                    // takes the place of the fetched one.
                    if (!TextUtils.isEmpty(debugJS)) {
                        jsData = debugJS;
                    }
                }
                // host is built and loaded only here or in a debug reload, so it stays null until
                // the fetch finishes.
                host = mHostCreator.create(jsData);
                host.onLoad();
            }

            @Override
            public void onFailed(String s, String errorInfo) {
                // A failed fetch is only logged, so host stays null.
                Log.i("picasso", "onFailed");
            }
        });
    }

    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }

    /**
     * Reloads only when the pushed layout name equals mJsName; the old host is destroyed first and
     * the new one runs the pushed content.
     */
    private void picassoJSFileChanged(PicassoDebugData data) {
        Log.i("debug", "debug---picassoJSFileChanged");
        String jsName = data.layoutFileName;
        if (!TextUtils.isEmpty(jsName)) {
            String jsData = data.content;
            if (jsName.equals(mJsName)) {
                if (host != null) {
                    host.onDestroy();
                }
                host = mHostCreator.create(jsData);
                host.onLoad();
            }
        }

    }

    /**
     * Passed to create; it builds a host wrapper from a JS source string, both after the fetch and
     * on each debug reload.
     */
    public interface HostCreator {
        public PCSHostWrapper create(String jsData);
    }
}
