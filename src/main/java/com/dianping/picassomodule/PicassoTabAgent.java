/*
 * Shows a Picasso-rendered tab bar as a page agent and links each tab to a group of other agents.
 * painting takes a JSON module description and builds a new tab cell item. It splits that item's
 * view items into plain Picasso views and VC views and computes inputs for both kinds
 * asynchronously. The agent cell refreshes only after both kinds report finished. It also turns
 * "tabConfigs" into TabConfigModel lists for the base tab agent, and a one-row view cell creates
 * the tab view, pins it to the top and reports its exposure.
 */
package com.dianping.picassomodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.pagecontainer.SetTopFunctionInterface;
import com.dianping.agentsdk.pagecontainer.SetTopParams;
import com.dianping.eunomia.ModuleManager;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.items.PicassoModuleTabCellItem;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMTabHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.picassomodule.widget.PMTabModuleView;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.AbstractTabInterface;
import com.dianping.shield.components.ConfigurableTabAgent;
import com.dianping.shield.components.model.TabConfigModel;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.feature.ExposedInterface;
import com.dianping.shield.feature.SetTopParamsInterface;
import com.dianping.shield.viewcell.BaseViewCell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class PicassoTabAgent extends ConfigurableTabAgent implements AbstractTabInterface{

    /**
     * Created with this agent in the constructor; its script host is built in onCreate. It also
     * holds the jsName-to-script map used as each input's layoutString, and the subscription list
     * fed by addSubscription.
     */
    public PMExecEnvironment execEnvironment;

    /**
     * Replaced on every painting call; onCreateView fills the tab view from whichever item is
     * current at that moment.
     */
    private PicassoModuleTabCellItem mTabCellItem;
    /**
     * Last JSON passed to painting; while it is null the view cell reports no section and no
     * exposure data.
     */
    private JSONObject mTabModuleInfo;
    private PicassoTabViewCell mViewCell;
    /**
     * Cleared by onPause; while false, painting hands the tab configs to resetTabConfig again and
     * onResume may restart observing.
     */
    private boolean isAddHotZone;
    private ArrayList<TabConfigModel> tabConfigModels;
    /**
     * Set the first time painting applies tab configs; onResume restarts the observer only once
     * this is true.
     */
    private boolean isFirstInit;
    /**
     * Assigned in onCreateView and null before that, so defineHotZone and the tab setters check it
     * first.
     */
    private PMTabModuleView tabModuleView;

    /**
     * Pending input computations; painting and onDestroy unsubscribe them so results for older
     * data are not applied.
     */
    private PicassoSubscription mSubscribeComputingPicassoModels;
    private PicassoSubscription mSubscribeComputingVCModels;

    /**
     * Both flags start true, so a painting that has only one kind of view item refreshes as soon
     * as that kind finishes.
     */
    private boolean isFinishComputeInput;
    private boolean isFinishComputeViewInput;

    //在RecyleView被销毁（回收的情况下）需要正确的onDestroy， 跟着Agent
    //在properties中统一的管理vcInputList
    private List<PicassoVCInput> vcInputList;

    public PicassoTabAgent(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
        execEnvironment = new PMExecEnvironment(this);
        isAddHotZone = false;
        isFirstInit = false;
        isFinishComputeInput = true;
        isFinishComputeViewInput = true;
        vcInputList = new ArrayList<>();
    }


    @Override
    public HotZoneYRange defineHotZone() {
        // The hot zone ends 10dp below the hovering tab offset, or at 0 before the view exists.
        // Example: offset 120px at density 3 gives 120 + 30 = 150.
        int y = 0;
        if (tabModuleView != null) {
            y = tabModuleView.getHoverTabOffset() + ViewUtils.dip2px(getContext(), 10);
        }
        // A new range is returned only when the end moved; otherwise the inherited hotZoneYRange
        // object is reused.
        if (y != hotZoneYRange.endY) {
            return new HotZoneYRange(0, y);
        } else {
            return hotZoneYRange;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every script host this environment creates is a PMTabHostWrapper bound to this agent.
        execEnvironment.create(new PMExecEnvironment.HostCreator() {
            @Override
            public PCSHostWrapper create(String script) {
                return new PMTabHostWrapper(getContext(), PicassoTabAgent.this, script);
            }
        });
        //设置TabRelated
        setTabWidgets(this);
    }


    @Override
    public void onDestroy() {
        // Pending computations are cancelled before the VC inputs and the environment are
        // destroyed, so their callbacks do not write into items after teardown.
        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        // vcInputList holds every VC input built across all painting calls, not just the latest
        // ones.
        for (PicassoVCInput input : vcInputList) {
            input.onDestroy();
        }
        execEnvironment.destroy();
        super.onDestroy();
    }

    public void gotoLogin() {
        bridge.gotoLogin();
    }

    /**
     * Entry point for new module data; it returns without doing anything when the agent has no
     * context. Earlier computations are cancelled first, so only results for this data can trigger
     * updateAgentCell.
     */
    public void painting(JSONObject tabModuleInfo) {
        if (getContext() == null) {
            return;
        }
        mTabModuleInfo = tabModuleInfo;

        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }

        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }

        // The returned items are split by view type; each list's order fixes the order of its
        // input array and of the results written back.
        List<PicassoModuleViewItemInterface>  diffCellItems = setupComputingModuleStructAndGetDiffCellItems(tabModuleInfo);

        final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoView = PMViewUtils.filterViewItemByViewType(diffCellItems, PMConstant.PicassoModuleViewType.PicassoView);
        final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoVCView = PMViewUtils.filterViewItemByViewType(diffCellItems, PMConstant.PicassoModuleViewType.PicassoVCView);
        final PicassoInput[] inputArrayNeedCompute = createInputArrayForDiffViewItems(diffViewItemsForPicassoView);
        final PicassoVCInput[] viewInputArrayNeedCompute = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCView);

        // A null or empty array means that kind has nothing to wait for, so its flag is set to
        // finished.
        if (inputArrayNeedCompute == null || inputArrayNeedCompute.length ==0) {
            setFinishComputeInput(true);
        }

        if (viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length ==0) {
            setFinishComputeViewInput(true);
        }

        // The flag is cleared before subscribing. Each onNext sets its own flag and refreshes only
        // if the other is also done. With both kinds present, the first result sees the other flag
        // false and waits; the second calls updateAgentCell.
        if (inputArrayNeedCompute != null && inputArrayNeedCompute.length != 0) {
            setFinishComputeInput(false);
            mSubscribeComputingPicassoModels = PicassoInput.computePicassoInputList(getContext(), inputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoInput>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only printed, and this kind's flag stays false for this round.
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoInput> picassoInputs) {
                    setFinishComputeInput(true);
                    // Results are written back by position: the i-th result goes to the i-th
                    // PicassoView item, the same order the input array was built in.
                    for (int i = 0; i < picassoInputs.size(); i++) {
                        diffViewItemsForPicassoView.get(i).setPicassoInput(picassoInputs.get(i));
                    }
                    if (isFinishComputeInput && isFinishComputeViewInput) {
                        updateAgentCell();
                    }

                }
            });
        }

        if (viewInputArrayNeedCompute != null && viewInputArrayNeedCompute.length != 0) {
            setFinishComputeViewInput(false);
            mSubscribeComputingVCModels =   PicassoVCInput.computeList(getContext(), viewInputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoVCInput> picassoVCInputs) {
                    setFinishComputeViewInput(true);
                    // Same write-back by position for the VC items and their computed inputs.
                    for (int i = 0; i < picassoVCInputs.size(); i++) {
                        diffViewItemsForPicassoVCView.get(i).setPicassoVCInput(picassoVCInputs.get(i));
                    }
                    if (isFinishComputeInput && isFinishComputeViewInput) {
                        updateAgentCell();
                    }
                }
            });
        }
        // Only applied when the key is present; otherwise the base class keeps its current
        // minTabCount.
        if (mTabModuleInfo.has("minShowTabCount")) {
            setMinTabCount(mTabModuleInfo.optInt("minShowTabCount"));
        }
        //设置选项卡的配置
        getTabConfigModel();
        if (!isAddHotZone) {
            isAddHotZone = true;
            isFirstInit = true;
            resetTabConfig(tabConfigModels);
        }
    }
    private void setFinishComputeInput(boolean isFinish) {
        isFinishComputeInput = isFinish;
    }
    private void setFinishComputeViewInput(boolean isFinish) {
        isFinishComputeViewInput = isFinish;
    }

    /**
     * Builds one model per object in "tabConfigs", using the entry's index as its id. Non-object
     * entries are skipped but still use up an index, so [A, 5, B] yields ids "0" and "2". Main
     * keys are tried from ModuleManager by configKey, then from the demo configs, then from the
     * inline "moduleKeys". Extra keys go through the same chain with extraConfigKey and
     * "extraModuleKeys".
     */
    private ArrayList<TabConfigModel> getTabConfigModel() {
        tabConfigModels = new ArrayList<>();
        JSONArray tabConfigArray = mTabModuleInfo.optJSONArray("tabConfigs");
        if (tabConfigArray != null) {
            if (tabConfigArray.length() != 0) {
                for (int i = 0; i < tabConfigArray.length(); i++) {
                    TabConfigModel tabConfigModel = new TabConfigModel(String.valueOf(i));
                    JSONObject tabConfig = tabConfigArray.optJSONObject(i);
                    if (tabConfig != null) {
                        List<ArrayList<String>> tabModuleKeys = null;
                        String configKey = tabConfig.optString("configKey");
                        if (!TextUtils.isEmpty(configKey)) {
                            tabModuleKeys = ModuleManager.getInstance().getAgentList(getContext(), configKey);
                            if (tabModuleKeys == null || tabModuleKeys.size() ==0) { // 尝试从Demo中取配置
                                tabModuleKeys = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
                            }
                        }
                        if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                            tabModuleKeys = PMUtils.changeJsonTwoDimensionData(tabConfig, "moduleKeys");
                        }
                        List<ArrayList<String>> tabModuleExtraKeys = null;
                        String extraConfigKey = tabConfig.optString("extraConfigKey");
                        if (!TextUtils.isEmpty(extraConfigKey)) {
                            tabModuleExtraKeys = ModuleManager.getInstance().getAgentList(getContext(), extraConfigKey);
                            if (tabModuleExtraKeys == null || tabModuleExtraKeys.size() == 0) { // 尝试从Demo中取配置
                                tabModuleExtraKeys = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(extraConfigKey);
                            }
                        }
                        if (tabModuleExtraKeys == null || tabModuleExtraKeys.size() == 0) {
                            tabModuleExtraKeys = PMUtils.changeJsonTwoDimensionData(tabConfig, "extraModuleKeys");
                        }
                        // configAgentKeys lists the main keys followed by the extra keys, while
                        // tabRelatedAgentKeys gets only the main keys.
                        List<ArrayList<String>> configAgentKeys = new ArrayList<>();
                        configAgentKeys.addAll(tabModuleKeys);
                        configAgentKeys.addAll(tabModuleExtraKeys);
                        tabConfigModel.configAgentKeys = configAgentKeys;
                        tabConfigModel.tabRelatedAgentKeys = tabModuleKeys;
                        tabConfigModels.add(tabConfigModel);
                    }
                }
            }
        }
        return tabConfigModels;
    }

    /**
     * Makes a fresh PicassoModuleTabCellItem each call, replacing mTabCellItem, and returns the
     * view items its diffViewItemsForCellInfo yields for the given info.
     */
    private List<PicassoModuleViewItemInterface> setupComputingModuleStructAndGetDiffCellItems(JSONObject tabModuleInfo) {
        List<PicassoModuleViewItemInterface> diffCellItems = new ArrayList<>();

        mTabCellItem = new PicassoModuleTabCellItem(getContext());

        diffCellItems.addAll(mTabCellItem.diffViewItemsForCellInfo(tabModuleInfo));

        return diffCellItems;
    }

    /**
     * Returns null for a null or empty list; otherwise one PicassoInput per item in list order.
     * The layout script is looked up by jsName. When Picasso is debuggable, a non-empty debug
     * script for that name replaces it. Each item also gets this agent as its listener.
     */
    private PicassoInput[] createInputArrayForDiffViewItems(List<PicassoModuleViewItemInterface> diffCellItems) {
        PicassoInput[] inputList = null;
        int i = 0;
        if (diffCellItems != null && diffCellItems.size() != 0) {
            inputList = new PicassoInput[diffCellItems.size()];
            for (PicassoModuleViewItemInterface modelProtocol : diffCellItems) {
                PicassoInput picassoInput = new PicassoInput();
                picassoInput.name = modelProtocol.getViewItemData().jsName;
                picassoInput.jsonData = modelProtocol.getViewItemData().jsonData;
                picassoInput.width = modelProtocol.getViewItemData().width;
                picassoInput.layoutString = execEnvironment.mPicassoJsNameContentDic.get(picassoInput.name);
                picassoInput.setDefinedContext(modelProtocol.getViewItemData().jsContextInject);
                if (PicassoManager.isDebuggable()) {
                    String debugJsString = PicassoModuleDebug.getInstance().debugJsForName(picassoInput.name);
                    if (!TextUtils.isEmpty(debugJsString)) {
                        picassoInput.layoutString = debugJsString;
                    }
                }
                PMViewUtils.setViewItemListener(modelProtocol, this);
                inputList[i] = picassoInput;
                i++;
            }
        }
        return inputList;
    }

    /**
     * The VC counterpart of the method above. Each input is also added to vcInputList so onDestroy
     * can destroy it. Its jsonData is {"viewContext": injected context, "viewData": parsed item
     * data}, and empty item data becomes an empty object.
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<PicassoModuleViewItemInterface> diffViewItems) {
        PicassoVCInput[] inputList = null;
        int i = 0;
        if (diffViewItems != null && diffViewItems.size() != 0) {
            inputList = new PicassoVCInput[diffViewItems.size()];

            for (PicassoModuleViewItemInterface viewItem : diffViewItems) {
                PicassoVCInput picassoInput = new PicassoVCInput();
                vcInputList.add(picassoInput);
                picassoInput.name = viewItem.getViewItemData().jsName;
                picassoInput.width = viewItem.getViewItemData().width;
                picassoInput.layoutString = execEnvironment.mPicassoJsNameContentDic.get(picassoInput.name);
                if (PicassoManager.isDebuggable()) {
                    String debugJsString = PicassoModuleDebug.getInstance().debugJsForName(picassoInput.name);
                    if (!TextUtils.isEmpty(debugJsString)) {
                        picassoInput.layoutString = debugJsString;
                    }
                }

                JSONObject viewDataObj = new JSONObject();
                try {
                    viewDataObj.put("viewContext", viewItem.getViewItemData().jsContextInject);
                    // If the item data is not valid JSON, the exception is printed and the object
                    // keeps only the "viewContext" entry already put.
                    viewDataObj.put("viewData", TextUtils.isEmpty(viewItem.getViewItemData().jsonData) ? new JSONObject() : new JSONObject(viewItem.getViewItemData().jsonData));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                picassoInput.jsonData = viewDataObj.toString();

                PMViewUtils.setViewItemListener(viewItem, this);
                inputList[i] = picassoInput;
                i++;
            }
        }
        return inputList;
    }

    /**
     * The subscription goes into the environment's list, not into a field of this agent.
     */
    public void addSubscription(Subscription subscription) {
        execEnvironment.mSubscriptionList.add(subscription);
    }

    /**
     * Forwarded to the tab view; calls made before onCreateView are dropped.
     */
    @Override
    public void setTabs(String[] tabKeys) {
        if (tabModuleView != null) {
            tabModuleView.setTabs(tabKeys);
        }
    }

    @Override
    public void setSelected(int index) {
        if (tabModuleView != null) {
            tabModuleView.setSelected(index);
        }
    }

    @Override
    public void setVisibility(int viewVisiablity) {
        if (tabModuleView != null) {
            tabModuleView.setVisibility(viewVisiablity);
        }
    }


    /**
     * Stops observing and clears the flag so the next onResume can start observing again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopObserver();
        isAddHotZone = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is restarted only once painting has applied tab configs at least once.
        if (!isAddHotZone) {
            if (isFirstInit) {
                startObserver();
                isAddHotZone = true;
            }

        }
    }

    /** 选项卡逻辑使用的方法 **/

    @Override
    public void setOnTabClickedListener(OnTabClickedListener onTabClickListener) {

    }

    /**
     * Passes the configs straight to the base tab agent.
     */
    @Override
    public void setTabConfig(ArrayList<TabConfigModel> tabConfigModel) {
        super.setTabConfig(tabConfigModel);
    }

    /** 选项卡逻辑使用的方法 **/

    @Override
    public SectionCellInterface getSectionCellInterface() {
        // Created once on first request and reused after that.
        if (mViewCell == null) {
            mViewCell = new PicassoTabViewCell(getContext());
        }
        return mViewCell;
    }

    private class PicassoTabViewCell extends BaseViewCell implements SetTopParamsInterface, ExposedInterface {
        public PicassoTabViewCell(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            // Shows one section only after painting has run and the base class's tab list reaches
            // minTabCount. Example: minShowTabCount 2 with a single tab gives 0, which hides the
            // bar.
            return (mTabModuleInfo != null && tabStrArray.size() >= minTabCount) ? 1 : 0;
        }

        @Override
        public int getRowCount(int section) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            // Each created view replaces tabModuleView and is filled from the current
            // mTabCellItem.
            tabModuleView = new PMTabModuleView(getContext());
            tabModuleView.update(mTabCellItem);
            tabModuleView.setOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int position, View view) {
                    // The clicked position is mapped to an index through getDisplayIndex; a
                    // negative index means no scroll.
                    int index = tabModuleView.getDisplayIndex(position);
                    if (index >= 0) {
                        scrollToFirstAgent(index);
                    }
                }
            });
            tabModuleView.setHoloAgent(PicassoTabAgent.this);
            setTabs();
            return tabModuleView;
        }

        @Override
        public void updateView(View convertView, int section, int row, ViewGroup parent) {

        }

        @Override
        public boolean isTopView(int viewType) {
            // Every view type of this cell can be pinned to the top.
            return true;
        }

        @Override
        public SetTopParams getSetTopParams(int section) {
            // hoverOffset is read in dp and converted to px, and it is 0 when missing. Example: 44
            // at density 2 gives a 88px top margin.
            int marginTopHeight = 0;
            if (mTabModuleInfo != null) {
                marginTopHeight = ViewUtils.dip2px(getContext(), mTabModuleInfo.optInt("hoverOffset"));
            }
            SetTopParams setTopParams = new SetTopParams();
            setTopParams.marginTopHeight = marginTopHeight;

            return setTopParams;
        }

        @Override
        public SetTopFunctionInterface getSetTopFunctionInterface() {
            // Top pinning is handled by the page container only when it implements
            // SetTopFunctionInterface; otherwise null is returned.
            return pageContainer instanceof SetTopFunctionInterface ? (SetTopFunctionInterface) pageContainer : null;
        }

        @Override
        public ExposeScope getExposeScope() {
            // With a max count of 1 and zero exposure and stay durations, the exposure is reported
            // once.
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount() {
            return 1;
        }

        @Override
        public long exposeDuration() {
            return 0;
        }

        @Override
        public long stayDuration() {
            return 0;
        }

        @Override
        public void onExposed(int exposeCount) {
            // The "viewMgeInfo" object, which is null when the key is absent, is passed to
            // PMViewUtils.exposeView together with the host activity.
            if (mTabModuleInfo != null) {
                JSONObject jsonViewMgeInfo = mTabModuleInfo.optJSONObject("viewMgeInfo");
                PMViewUtils.exposeView(jsonViewMgeInfo, getHostFragment().getActivity());
            }
        }
    }

    /**
     * Returns the host the environment holds, which the creator set up in onCreate builds.
     */
    public PCSHostWrapper getTabHost() {
        return execEnvironment.host;
    }
}
