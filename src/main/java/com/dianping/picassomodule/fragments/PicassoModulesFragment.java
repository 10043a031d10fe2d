/*
 * A Shield fragment that builds a page from a Picasso JS bundle named by the "picassojs"
 * parameter. On create it disables automatic page statistics and reads the statistics parameters,
 * registers the module bundle from assets, and may wait for a "qm_login" WhiteBoard message before
 * fetching the page JS through PicassoJSCacheManager. Fetched content is stored by brief name and
 * handed to a new PMFragmentHostWrapper, which is rebuilt after each fetch or debug live reload.
 * painting applies a JSON page description (modules, separators, margins, refresh mode, loading
 * state, background, statistics) and then resets agents. onDestroy cancels the pending fetch,
 * drops every subscription and destroys the host.
 */
package com.dianping.picassomodule.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.eunomia.ModuleManager;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;
import com.dianping.picassocontroller.PicassoControllerUtils;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassomodule.objects.PicassoDebugData;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMFragmentHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.dianping.voyager.widgets.container.GCPullToRefreshBase;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class PicassoModulesFragment extends CommonShieldFragment {
    /**
     * Generated from the activity in disableAutoStatistics and used as the key for every
     * Statistics call below.
     */
    String pageInfoKey;
    String handleId;
    /**
     * Start from the "sakst_*" parameters; the first painting's mptInfo may replace them.
     */
    String sakstCid;
    String sakstCategory;
    JSONObject jsonLab;
    Map<String, Object> labMap;

    public static final int NEED_LOGIN = 1;
    /**
     * Read from the "needslogin" parameter; the default 0 loads the page straight away, and only
     * NEED_LOGIN (1) checks login first.
     */
    private int needsLoginStatus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any report so that pageInfoKey is set and automatic PV/PD is off before the
        // manual reports below.
        disableAutoStatistics(getActivity()); //页面上报

        needsLoginStatus = getIntParam("needslogin", 0);
        mPicassoJsName = getStringParam("picassojs");
        //参数解析
        initStatistics();
        if (!TextUtils.isEmpty(mPicassoJsName)) {
            String[] names = mPicassoJsName.split("/");
            // Keeps the first dot-separated part of the last path segment, e.g. "x/y/foo.bar.js"
            // gives "foo.bar.js", then "foo"; this is the key used in mPicassoJsNameContentDic.
            mPicassoBriefJsName = names[names.length - 1].split("\\.")[0];
            // With a JS page, onResume skips its page view and the page view comes from mptInfo on
            // the first painting.
            isStatisticsByRemote = true;

            jsForPicassoModule = PicassoUtils.getFromAssets(getContext(), new String[]{"PicassoModule-bundle.js"});

            // An empty asset returns at once, so neither the login check, the page fetch nor the
            // debug subscription happens.
            if (TextUtils.isEmpty(jsForPicassoModule)) {
                return;
            }
            PicassoControllerUtils.registerJSBundle("@dp/picasso-module", jsForPicassoModule);
        }
        if (needsLoginStatus == NEED_LOGIN) {
            if (isLogin()) {
                loadPageInfo();
            } else {
                gotoLogin();
                // The handler acts only on Boolean payloads: true loads the page and false
                // finishes the activity. Other payloads are ignored and the handler stays
                // registered.
                handleId = getWhiteBoard().registerMessageHandlerWithId("qm_login", new WhiteBoard.MessageHandler() {
                    @Override
                    public Object handleMessage(Object o) {

                        if (o instanceof Boolean) {

                            boolean loginStat = (boolean) o;
                            if (loginStat) {
                                loadPageInfo();
                            } else {
                                getActivity().finish();
                            }

                            // The removal is posted to the main looper, so it runs after this
                            // handleMessage call returns. By then handleId holds the id returned
                            // by the registration.
                            Handler handler = new Handler(getActivity().getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(handleId)) {
                                        getWhiteBoard().removeMessageHandler(handleId);
                                    }
                                }
                            });
                        }
                        return null;
                    }
                });
            }
        } else {
            loadPageInfo();
        }

        if (PicassoManager.isDebuggable()) {
            // In debug builds each live-load push rebuilds this page if the file matches. It is
            // also passed to PicassoModuleDebug, whose stored JS overrides later fetches in
            // queryJSContent.
            mDebugSubscription = LiveLoadOldClient.instance().liveLoadSignal().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject data) {
                    PicassoDebugData liveLoadData = PicassoDebugData.parseFromJson(data);
                    picassoJSFileChanged(liveLoadData);
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(liveLoadData);
                }
            });
        }
    }

    /**
     * Used by the error view's retry. An existing host refreshes itself; otherwise the JS is
     * fetched again, e.g. after a failed first fetch.
     */
    private void refreshPage() {
        if (host != null) {
            host.onRefresh();
        } else if (!TextUtils.isEmpty(mPicassoJsName)) {
            queryJSContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pageContainer.setLoadRetryListener(new LoadErrorEmptyView.LoadRetryListener() {
            @Override
            public void loadRetry(View view) {
                refreshPage();
            }
        });

        ((SectionRecyclerCellManager) getHostCellManager()).setSectionGapMode(true);
    }

    @Override
    public void onDestroy() {
        // picassoJsFetchId is non-null only while a fetch is pending, so only an unfinished
        // request is cancelled.
        if (picassoJsFetchId != null) {
            PicassoJSCacheManager.instance().cancelFetchedRequest(picassoJsFetchId);
        }
        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        // Subscriptions collected through addSubscription are all unsubscribed and the list is
        // emptied.
        for (Subscription subscription : mSubscriptionList) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        mSubscriptionList.clear();
        // The host is destroyed and dropped before the superclass teardown runs.
        if (host != null) {
            host.onDestroy();
            host = null;
        }
        super.onDestroy();
    }

    public PMFragmentHostWrapper host = null;
    private void loadPageInfo() {
        queryJSContent();
    }

    /**
     * Acts as the in-flight marker: set when a fetch starts, cleared in both callbacks.
     */
    private String picassoJsFetchId = null;

    private void queryJSContent() {
        // A second call while a fetch is pending does nothing, so repeated retries do not start
        // parallel requests.
        if (!TextUtils.isEmpty(mPicassoJsName) && picassoJsFetchId == null) {
            picassoJsFetchId = PicassoJSCacheManager.instance().fetchJs(mPicassoJsName, CacheType.CRITICAL, new PicassoJSCacheManager.FetchJSCallback() {
                @Override
                public void onFinished(String url, PicassoJSModel item) {
                    try {
                        // Cleared first, so a later retry can start a fetch even if the code below
                        // throws.
                        picassoJsFetchId = null;
                        updatePicassoJsNameContentDic(item.js);
                        // Looks up the entry whose brief name matches this page among the bundle's
                        // entries.
                        String js = mPicassoJsNameContentDic.get(mPicassoBriefJsName);
                        if (PicassoManager.isDebuggable()) {
                            String debugJs = PicassoModuleDebug.getInstance().debugJsForName(mPicassoBriefJsName);
                            if (!TextUtils.isEmpty(debugJs)) {
                                js = debugJs;
                            }
                        }
                        // Any previous host is destroyed before its replacement is created and
                        // loaded.
                        if (host != null) {
                            host.onDestroy();
                        }
                        host = new PMFragmentHostWrapper(getContext(), PicassoModulesFragment.this,js);
                        host.onLoad();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pageContainer != null) {
                            pageContainer.setError();
                        }
                    }
                }

                @Override
                public void onFailed(String url, String error) {
                    picassoJsFetchId = null;
                    Log.i("picasso", "onFailed");
                    if (pageContainer != null) {
                        pageContainer.setError();
                    }
                }
            });
        }
    }

    private String jsForPicassoModule;
    // brief picasso js name, like bizComboModuleListView
    private String mPicassoBriefJsName;

    // full picasso js name
    private String mPicassoJsName;
    // PicassoJsName -> content of the js
    public Map<String, String> mPicassoJsNameContentDic = new HashMap<>();

    /**
     * Re-keys each entry by brief name, e.g. "a/b/foo.js" goes in as "foo". Two paths with the
     * same brief name overwrite each other, and entries from earlier fetches are kept.
     */
    public void updatePicassoJsNameContentDic(Map<String, String> PicassoJsNameContentMap) {
        for (String picassoJsName : PicassoJsNameContentMap.keySet()) {
            String[] names = picassoJsName.split("/");
            String defaultModuleKey = names[names.length - 1].split("\\.")[0];

            mPicassoJsNameContentDic.put(defaultModuleKey, PicassoJsNameContentMap.get(picassoJsName));
        }
    }

    public List<Subscription> mSubscriptionList = new ArrayList<>();

    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }

    /**
     * resetAgents runs after the config update so the agents are rebuilt from the new Shield
     * config.
     */
    public void painting(JSONObject data) {
        updateVCInfo(data);
        resetAgents();
    }

    /**
     * The later updates call data.has without a null check, so data must be non-null here. Only
     * the config and the optional sub-objects tolerate absence.
     */
    private void updateVCInfo(JSONObject data) {
        // update module config
        updateModulesConfig(data);

        // update the separator line
        updateSeparatorLineInfo(data.optJSONObject("separatorLineInfo"));

        // update setting info
        updateSettingInfo(data.optJSONObject("settingInfo"));

        // update dragRefresh
        updateDragRefreshInfo(data.optJSONObject("dragRefreshInfo"));

        // update loading status
        updateLoadingStatus(data);

        // update background color
        updateBackgroundColor(data);

        updateMptInfo(data.optJSONObject("mptInfo"));
    }

    private void updateModulesConfig(JSONObject data) {
        if (data != null) {
            // Module lists are resolved in this order: ModuleManager by "configKey", then the demo
            // configs for that key, then the inline "moduleKeys" two-dimensional array.
            List<ArrayList<String>> tabModuleKeys = null;
            String configKey = data.optString("configKey");

            if (!TextUtils.isEmpty(configKey)) {
                tabModuleKeys = ModuleManager.getInstance().getAgentList(getContext(), configKey);
                if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                    tabModuleKeys = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
                }
            }
            if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                tabModuleKeys = PMUtils.changeJsonTwoDimensionData(data, "moduleKeys");
            }

            ArrayList<ArrayList<ShieldConfigInfo>> vcAgentsList = AgentConfigParser.getShieldConfig(tabModuleKeys);
            setShieldConfigInfo(vcAgentsList);
        }
    }

    private void updateSeparatorLineInfo(JSONObject data) {
        if (data != null && this.getHostCellManager() instanceof SectionRecyclerCellManager) {

            // Margins are read in dp and converted to pixels before being set as separator
            // offsets.
            if (data.has("leftSeparatorMargin")) {
                ((SectionRecyclerCellManager) this.getHostCellManager()).setDefaultOffset(ViewUtils.dip2px(getContext(), data.optInt("leftSeparatorMargin")));
            }
            if (data.has("rightSeparatorMargin")) {
                ((SectionRecyclerCellManager) this.getHostCellManager()).setDefaultRightOffset(ViewUtils.dip2px(getContext(), data.optInt("rightSeparatorMargin")));
            }
            // All three colour keys feed one default divider. If several are present the last one
            // checked wins, e.g. top and bottom both set means bottom is used.
            String colorString = "";

            if (data.has("topLineColor")){
                colorString = data.optString("topLineColor");
            }
            if (data.has("middleLineColor")){
                colorString = data.optString("middleLineColor");
            }
            if (data.has("bottomLineColor")){
                colorString = data.optString("bottomLineColor");
            }
            ColorDrawable colorDrawable = PMUtils.parseColorDrawable(colorString);
            // The divider is replaced only when parsing gives a drawable.
            if (colorDrawable != null) {
                ((SectionRecyclerCellManager) this.getHostCellManager()).setDefaultDivider(colorDrawable);
            }
        }
    }

    private void updateSettingInfo(JSONObject data) {
        if (data != null) {
            if (data.has("leftMargin")) {
                pageContainer.getThemePackage().setLeftMargin(data.optInt("leftMargin"));
            }
            if (data.has("rightMargin")) {
                pageContainer.getThemePackage().setRightMargin(data.optInt("rightMargin"));
            }

            // Section settings apply only when the cell manager is a SectionRecyclerCellManager.
            if (this.getHostCellManager() instanceof SectionRecyclerCellManager) {
                if (data.has("sectionHeaderHeight")) {
                    ((SectionRecyclerCellManager) this.getHostCellManager()).setDefaultSpaceHight(ViewUtils.dip2px(getContext(), data.optInt("sectionHeaderHeight")));
                }

                if (data.has("heightForExtraLastSectionFooter")) {
                    int bottomDivider = data.optInt("heightForExtraLastSectionFooter");
                    // The value only switches the extra last footer divider: 0 turns it off and
                    // any other number turns it on. It is not used as a height.
                    if (bottomDivider == 0)
                        ((SectionRecyclerCellManager) this.getHostCellManager()).setBottomFooterDivider(false);
                    else
                        ((SectionRecyclerCellManager) this.getHostCellManager()).setBottomFooterDivider(true);
                }
            }
        }
    }

    private void updateDragRefreshInfo(JSONObject data) {
        // This can only enable pull-down refresh; false or a missing key leaves the current mode
        // as it is.
        if (data != null && data.has("hasDragRefresh") && data.optBoolean("hasDragRefresh")) {
            this.pageContainer.setMode(GCPullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }
    }

    private void updateLoadingStatus(JSONObject data) {
        if (data.has("loadingStatus")) {
            int status = data.optInt("loadingStatus");
            // Statuses are compared with enum ordinals. Any value other than the Loading or Fail
            // ordinal, including out-of-range numbers, shows success.
            if (status == PMConstant.LoadingStatus.Loading.ordinal()) {
                pageContainer.setLoading();
            } else if (status == PMConstant.LoadingStatus.Fail.ordinal()) {
                pageContainer.setError();
            } else {
                pageContainer.setSuccess();
            }
        }
    }

    private void updateBackgroundColor(JSONObject data) {
        if (data.has("backgroundColor")) {
            int colorInt = PMUtils.parseColor(data.optString("backgroundColor"));
            // Integer.MAX_VALUE is treated as "no colour", so the background is left unchanged.
            if (colorInt != Integer.MAX_VALUE) {
                pageContainer.setPageContainerBackgroundColor(colorInt);
            }
        }
    }

    public String getPicassoJsName() {
        return mPicassoJsName;
    }

    private void picassoJSFileChanged(final PicassoDebugData data) {
        Log.i("picassomodule", "pmlog---picassoJSFileChanged:" + data.layoutFileName);
        String fileName = data.layoutFileName;
        if (!TextUtils.isEmpty(fileName)) {
            String js = data.content;
            // Only a pushed file whose name equals this page's brief name rebuilds the host, using
            // the pushed content as the JS.
            if (mPicassoBriefJsName.equals(fileName)) {
                if (host != null ) {
                    host.onDestroy();
                }
                host = new PMFragmentHostWrapper(getContext(), PicassoModulesFragment.this,js);
                host.onLoad();
            }
        }
    }


    // picasso debug
    private Subscription mDebugSubscription;
    // 判断是否painting过
    boolean isPaint = false;

    /**
     * MPT 上报
     */
    private void updateMptInfo(JSONObject data) {
        if (data != null) {

            // Only the first painting reports. A later painting that carries mptInfo is ignored,
            // even if the first one had none.
            if (!isPaint) {
                // A registered listener receives the raw mptInfo and replaces the built-in page
                // view report.
                if (statisticsListener != null) {
                    statisticsListener.onPageStatistics(data);
                } else {
                    if (data.has("cid")) {
                        sakstCid = data.optString("cid");
                    }
                    if (data.has("category")) {
                        sakstCategory = data.optString("category");
                    }
                    if (data.has("labs")) {
                        jsonLab = data.optJSONObject("labs");
                    }
                    // Recomputed even when "labs" is absent, so lab data from the "sakst_lab"
                    // parameter is still used.
                    labMap = PMUtils.getLabMap(jsonLab);
                    statisticsPageView();
                }
            }

        }

        // Set whether or not mptInfo was present.
        isPaint = true;
    }

    public void disableAutoStatistics(Activity activity) {
        //消除自动上报的 PV 和 PD 行为
        pageInfoKey = AppUtil.generatePageInfoKey(activity);
        // Turns off automatic page identification and PV/PD for this key, so only the manual
        // reports in this class are sent.
        Statistics.disablePageIdentify(pageInfoKey);
        Statistics.disableAutoPVPD(pageInfoKey);
    }

    //begin statistics produce

    /**
     * 初始化上报参数
     */
    private void initStatistics() {
        sakstCid = getStringParam("sakst_cid");
        sakstCategory = getStringParam("sakst_category");
        String strLab = getStringParam("sakst_lab");

        // Malformed "sakst_lab" JSON is printed and ignored, leaving jsonLab and labMap unset
        // until mptInfo may supply labs.
        try {
            if (!TextUtils.isEmpty(strLab)) {
                jsonLab = new JSONObject(strLab);
                labMap = PMUtils.getLabMap(jsonLab);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报PV
     */
    private void statisticsPageView() {
        //页面启动时上报PV
        Statistics.addPageInfo(pageInfoKey, sakstCid);
        Statistics.setDefaultChannelName(pageInfoKey, sakstCategory);
        // A missing lab map becomes an empty one. The page view is written only when both the key
        // and the cid are non-empty.
        if (null == labMap) {
            labMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(pageInfoKey) && !TextUtils.isEmpty(sakstCid)) {
            Statistics.getChannel().writePageView(pageInfoKey, sakstCid, labMap);
        }
    }

    /**
     * 上报PD
     */
    private void statisticsPageDisappear() {
        // Follows the same rules as the page view: an empty lab map by default, and nothing is
        // sent without a key and a cid.
        if (null == labMap) {
            labMap = new HashMap<>();
        }
        if (!TextUtils.isEmpty(pageInfoKey) && !TextUtils.isEmpty(sakstCid)) {
            Statistics.getChannel().writePageDisappear(pageInfoKey, sakstCid, labMap);
        }
    }

    //end statistics produce

    @Override
    public void onResume() {
        super.onResume();

        // Only pages without a JS name and without a listener report the page view on each resume;
        // JS pages report on their first painting.
        if (statisticsListener == null && !isStatisticsByRemote) {
            statisticsPageView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The page disappear report is sent on every pause unless a listener handles statistics.
        if (statisticsListener == null) {
            statisticsPageDisappear();
        }
    }


    /**
     * Must be set before the first painting to receive mptInfo; once set, it also stops the
     * built-in resume and pause reports.
     */
    OnStatisticsListener statisticsListener;
    boolean isStatisticsByRemote = false;

    public void setStatisticsListener(OnStatisticsListener statisticsListener) {
        this.statisticsListener = statisticsListener;
    }

    public interface OnStatisticsListener {
        void onPageStatistics(JSONObject statisticsJson);
    }
}
