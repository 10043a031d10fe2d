/*
 * Drives a scroll-tab page whose tab bar is a PMTabModuleView and whose pages come from a JSON
 * description. painting() cancels any earlier computation, builds a new tab cell item from the
 * JSON, keeps the changed items that are Picasso VC views, and turns each into a PicassoVCInput.
 * If there are inputs they are computed asynchronously, and onNext assigns the results back to
 * their items before calling updateScrollTab; otherwise updateScrollTab runs at the end of
 * painting. updateScrollTab pushes the cell item to the tab view, installs the tab configs built
 * from "tabConfigs" and switches to the selected page. The agent registers itself as the tab
 * widget and forwards those tab calls to the view.
 */
package com.dianping.picassomodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.eunomia.ModuleManager;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.items.PicassoModuleTabCellItem;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMScrollTabHostWrapper;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.picassomodule.widget.PMTabModuleView;
import com.dianping.picassomodule.widget.tab.OnTabClickListener;
import com.dianping.shield.components.AbstractTabInterface;
import com.dianping.shield.components.scrolltab.ConfigurableScrollTabAgent;
import com.dianping.shield.components.scrolltab.model.ScrollTabConfigModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class PicassoScrollTabAgent extends ConfigurableScrollTabAgent implements AbstractTabInterface {

    /**
     * Holds only the latest computation; painting and onDestroy unsubscribe it so results from an
     * older JSON are not applied.
     */
    private PicassoSubscription mSubscribeComputingVCModels;
    /**
     * False while an asynchronous computation is pending, true once it finishes or when nothing
     * needs computing.
     */
    private boolean isFinishComputeViewInput = true;
    /**
     * Rebuilt on every painting and read by updateScrollTab, which passes it to setTabConfigs.
     */
    private List<ScrollTabConfigModel> tabConfigModels;
    private JSONObject mTabModuleInfo;
    private PicassoModuleTabCellItem mTabCellItem;
    private PMTabModuleView tabModuleView;
    /**
     * Every input ever created is kept here so onDestroy can destroy it; it grows with each
     * painting call.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();
    public PMExecEnvironment execEnvironment = new PMExecEnvironment(this);

    @Override
    public void setTabs(String[] tabs) {
        // The widget methods do nothing until onCreate has created the tab view.
        if (tabModuleView != null) {
            tabModuleView.setTabs(tabs);
        }
    }

    @Override
    public void setSelected(int position) {
        if (tabModuleView != null) {
            tabModuleView.setSelected(position);
        }
    }

    /**
     * Left empty: clicks reach switchToPage through the listener set in onCreate.
     */
    @Override
    public void setOnTabClickedListener(OnTabClickedListener listener) {

    }

    @Override
    public void setVisibility(int viewVisiablity) {
        if (tabModuleView != null) {
            tabModuleView.setVisibility(viewVisiablity);
        }
    }

    public PicassoScrollTabAgent(Fragment fragment, FeatureBridgeInterface bridge,
                                 PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    @Override
    public View tabView() {
        // Null before onCreate.
        return tabModuleView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        execEnvironment.create(new PMExecEnvironment.HostCreator(){
            @Override
            public PCSHostWrapper create(String jsName) {
                return new PMScrollTabHostWrapper(getContext(),PicassoScrollTabAgent.this, jsName);
            }
        });
        // Created once and reused, so listeners and agent binding below are set on the same view
        // across calls.
        if (tabModuleView == null) {
            tabModuleView = new PMTabModuleView(getContext());
        }
        tabModuleView.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int index, View v) {
                int displayIndex = tabModuleView.getDisplayIndex(index);
                // A negative display index means the tapped tab is not shown, so the click is
                // ignored; otherwise the raw index is passed to switchToPage.
                if (displayIndex >= 0) {
                    switchToPage(index);
                }
            }
        });
        // Registers this agent as the tab widget, so the framework's tab calls land in the
        // overrides above.
        setTabWidget(this);
        tabModuleView.setHoloAgent(this);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending computation so its onNext cannot update views of a destroyed agent.
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        for (PicassoVCInput vcInput : vcInputList) {
            vcInput.onDestroy();
        }
        execEnvironment.destroy();
        super.onDestroy();
    }

    public void gotoLogin() {
        bridge.gotoLogin();
    }

    public void painting(JSONObject tabModuleInfo) {
        if (getContext() == null) {
            return;
        }
        mTabModuleInfo = tabModuleInfo;
        // Results of an earlier call would otherwise be written into items of the previous cell
        // item and trigger an extra update.
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }

        // 1. 根据newer JSONInfo， diff OldViewItems，计算出 diffViewItems 差集列表
        // 1.1 setupComputingModuleStructAndGetDiffCellItems：创建moduleStruct，对比新旧数据，
        List<PicassoModuleViewItemInterface> diffCellItems = setupComputingModuleStructAndGetDiffCellItems(tabModuleInfo);
        //1.2. 在diffViewItems list中过滤出 （PicassoModuleViewType == PicassoVCView）的list
        List<PicassoModuleViewItemInterface> diffViewItemsForPicassoVCView = PMViewUtils.filterViewItemByViewType(diffCellItems, PMConstant.PicassoModuleViewType.PicassoVCView);

        // 2. 将diffViewItemsForPicassoVCView根据 name，width，jsonData，jscontext 等信息创建 viewInputs 列表
        PicassoVCInput[] viewInputArrayNeedCompute = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCView);
        if(viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length == 0){
            setFinishComputeViewInput(true);
        }

        if (viewInputArrayNeedCompute != null && viewInputArrayNeedCompute.length != 0) {
            setFinishComputeViewInput(false);
            // 3. Computing all PicassoVCInput, 根据input 中的信息，给每个 viewitem的pcsVCInput 赋值
            mSubscribeComputingVCModels = PicassoVCInput.computeList(getContext(),viewInputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoVCInput>>(){

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only printed: the flag stays false and updateScrollTab is not
                    // called, so the tabs keep their previous state.
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoVCInput> picassoVCInputs) {
                    // Set just before the check below, so that check always passes when results
                    // arrive.
                    setFinishComputeViewInput(true);
                    for (int i = 0; i < picassoVCInputs.size(); i++) {
                        // Results are matched to items by position; this holds because the input
                        // array was built from the same filtered list in the same order.
                        diffViewItemsForPicassoVCView.get(i).setPicassoVCInput(picassoVCInputs.get(i));
                    }
                    if(isFinishComputeViewInput){
                        updateScrollTab();
                    }
                }
            });
        }

        // The minimum tab count changes only when the key is present, so a missing key keeps the
        // earlier value.
        if(mTabModuleInfo.has("minShowTabCount")){
            setMinTabCount(mTabModuleInfo.optInt("minShowTabCount"));
        }

        // 这个 每次都创建，待优化
        tabConfigModels = getTabConfigModel();

        // No VC views need computing, so the tabs are updated at once with the new cell item.
        if(viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length == 0){
            updateScrollTab();
        }
    }

    private void updateScrollTab(){
        // Relies on mTabCellItem having been set by painting first.
        tabModuleView.update(mTabCellItem);

        // lazyLoad defaults to true and is overridden only when cellInfo has the key; a missing
        // "independentWhiteBoard" reads as false, so true is passed as the second argument. For
        // example {"independentWhiteBoard":true} passes false.
        boolean lazyLoad = true;
        if (mTabCellItem.getCellInfo().has("lazyLoad")) {
            lazyLoad = mTabCellItem.getCellInfo().optBoolean("lazyLoad");
        }
        setTabConfigs(tabConfigModels, !mTabCellItem.getCellInfo().optBoolean("independentWhiteBoard"),lazyLoad);
        switchToPage(mTabCellItem.selectIndex);
    }

    private void setFinishComputeViewInput(boolean isFinish){
        isFinishComputeViewInput = isFinish;
    }

    /**
     * 获取tab目前应该展示的model信息，由tabConfigs中的信息生成
     */
    private List<ScrollTabConfigModel> getTabConfigModel() {
        // Writes the field as well as returning the list; painting then assigns the same list
        // again.
        tabConfigModels = new ArrayList<>();
        JSONArray tabConfigArray = mTabModuleInfo.optJSONArray("tabConfigs");
        if (tabConfigArray == null || tabConfigArray.length() == 0) {
            return tabConfigModels;
        }
        for (int i = 0; i < tabConfigArray.length(); i++) {
            JSONObject tabConfig = tabConfigArray.optJSONObject(i);
            if (tabConfig == null) {
                continue;
            }
            // The id is the array position, so entries [obj, null, obj] produce tabs with ids "0"
            // and "2".
            ScrollTabConfigModel tabConfigModel = new ScrollTabConfigModel(String.valueOf(i), tabConfig.optString("title"));
            String configKey = tabConfig.optString("configKey");
            List<ArrayList<String>> tabModuleKeys = null;
            // Same lookup order as elsewhere: the module manager, then demo configs, then the
            // tab's own "moduleKeys".
            if (!TextUtils.isEmpty(configKey)) {
                tabModuleKeys = ModuleManager.getInstance().getAgentList(getContext(), configKey);
                if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                    tabModuleKeys = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
                }
            }
            if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                tabModuleKeys = PMUtils.changeJsonTwoDimensionData(tabConfig, "moduleKeys");
            }

            ArrayList<ArrayList<String>> configAgentKeys = new ArrayList<>();
            // Copies the keys into an ArrayList of the type setConfigKeys takes.
            configAgentKeys.addAll(tabModuleKeys);
            tabConfigModel.setConfigKeys(configAgentKeys);

            JSONObject objExtraInfo = tabConfig.optJSONObject("extraInfo");
            if (objExtraInfo != null) {
                // Gson reads into a raw HashMap, so nested objects become maps and JSON numbers
                // become Double.
                HashMap mapExtraInfo = new Gson().fromJson(objExtraInfo.toString(), HashMap.class);
                tabConfigModel.setArguments(mapExtraInfo);
            }

            tabConfigModels.add(tabConfigModel);
        }

        return tabConfigModels;
    }

    /**
     * 1. 创建cellItem，PMTabCellItem，用来管理底部 tab的状态 及 PMViewItems
     * 2. 创建PicassoModuleViewItemInterface 列表，
     * 3. 处理新旧数据，并返回 cellItem中 新旧数据 difference list 集合
     *
     * @param tabModuleInfo 最新的 tabJSONObject 数据
     * @return List list<PicassoModuleViewItemInterface>，返回与上一次data毕竟后的有差异数据的集合
     */
    private List<PicassoModuleViewItemInterface> setupComputingModuleStructAndGetDiffCellItems(JSONObject tabModuleInfo) {

        List<PicassoModuleViewItemInterface> diffCellItems = new ArrayList<>();
        // A new cell item replaces the old one on every call; updateScrollTab and the tab view
        // read it from this field.
        mTabCellItem = new PicassoModuleTabCellItem(getContext());
        diffCellItems.addAll(mTabCellItem.diffViewItemsForCellInfo(tabModuleInfo));
        return diffCellItems;
    }

    /**
     * 将diffViewItemsForPicassoVCView 转化成PicassoInput 的数组
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<PicassoModuleViewItemInterface> diffViewItems) {
        PicassoVCInput[] inputList = null;
        // Returns null when there is nothing to compute, which painting treats the same as an
        // empty array.
        if ((diffViewItems != null) && diffViewItems.size() != 0) {
            inputList = new PicassoVCInput[diffViewItems.size()];
            for (int i = 0; i < diffViewItems.size(); i++) {
                PicassoModuleViewItemInterface viewItem = diffViewItems.get(i);
                PicassoVCInput picassoInput = new PicassoVCInput();
                // Recorded so onDestroy can destroy it.
                vcInputList.add(picassoInput);
                picassoInput.name = viewItem.getViewItemData().jsName;
                picassoInput.width = viewItem.getViewItemData().width;
                // The layout script is looked up by script name in the environment; a debug build
                // replaces it with a non-empty debug script for that name.
                picassoInput.layoutString = execEnvironment.mPicassoJsNameContentDic.get(picassoInput.name);

                if(PicassoManager.isDebuggable()){
                    String debugJs = PicassoModuleDebug.getInstance().debugJsForName(picassoInput.name);
                    if(!TextUtils.isEmpty(debugJs)){
                        picassoInput.layoutString = debugJs;
                    }
                }

                JSONObject jsonData = new JSONObject();
                try {
                    // Empty jsonData becomes {}. If parsing fails, the exception is printed and
                    // viewData is missing.
                    jsonData.put("viewContext", viewItem.getViewItemData().jsContextInject);
                    jsonData.put("viewData", TextUtils.isEmpty(viewItem.getViewItemData().jsonData) ? new JSONObject() : new JSONObject(viewItem.getViewItemData().jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The serialized object carries the "viewContext" and "viewData" keys the script
                // receives.
                picassoInput.jsonData = jsonData.toString();
                // Connects the item's listener to this agent.
                PMViewUtils.setViewItemListener(viewItem, this);
                // The input index equals the item index, which the onNext assignment relies on.
                inputList[i] = picassoInput;
            }
        }
        return inputList;
    }

    public void addSubscription(Subscription subscription){
        // Added to the environment's list rather than tracked by this agent.
        execEnvironment.mSubscriptionList.add(subscription);
    }

    public PCSHostWrapper getTabHost(){
        return execEnvironment.host;
    }
}
