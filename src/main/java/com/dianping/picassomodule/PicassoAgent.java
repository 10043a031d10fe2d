/*
 * Runs a Picasso module inside a sectioned list page. It loads the bundled module script and the
 * group's scripts, and lets a host wrapper run the controller script. It turns each module
 * description passed to painting into sections, cells, a hover view and a pop view, and computes
 * only the view items that changed, through two parallel asynchronous computations. The computed
 * struct replaces the on-screen one only after both computations finish. The inner PicassoViewCell
 * reads that on-screen state to answer the list framework's questions about counts, view types,
 * dividers, hovering, loading and exposure.
 */
package com.dianping.picassomodule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.ItemClickInterface;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.framework.SectionHeaderFooterDrawableInterface;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.agentsdk.pagecontainer.CommonPageContainerFunctionInterface;
import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;
import com.dianping.agentsdk.sectionrecycler.divider.DividerInfoInterface;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;
import com.dianping.picasso.rx.PicassoSubscriber;
import com.dianping.picasso.rx.PicassoSubscription;
import com.dianping.picassocontroller.PicassoControllerUtils;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.items.PicassoModuleGridCellItem;
import com.dianping.picassomodule.items.PicassoModuleHoverBottomCellItem;
import com.dianping.picassomodule.items.PicassoModuleHoverTopCellItem;
import com.dianping.picassomodule.items.PicassoModuleHoverViewItem;
import com.dianping.picassomodule.items.PicassoModuleNormalCellItem;
import com.dianping.picassomodule.items.PicassoModulePagerCellItem;
import com.dianping.picassomodule.items.PicassoModulePopViewItem;
import com.dianping.picassomodule.items.PicassoModuleScrollCellItem;
import com.dianping.picassomodule.items.PicassoModuleSectionItem;
import com.dianping.picassomodule.items.PicassoModuleStruct;
import com.dianping.picassomodule.items.PicassoModuleTabCellItem;
import com.dianping.picassomodule.objects.HoverInfo;
import com.dianping.picassomodule.objects.PicassoDebugData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.PicassoAgentProvider;
import com.dianping.picassomodule.protocols.PicassoModuleCellItemInterface;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.utils.PMPerformanceMonitor;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.picassomodule.widget.PMBaseMarginView;
import com.dianping.picassomodule.widget.PMDialog;
import com.dianping.picassomodule.widget.PMEmptyView;
import com.dianping.picassomodule.widget.PMGridView;
import com.dianping.picassomodule.widget.PMHoverBottomView;
import com.dianping.picassomodule.widget.PMHoverTopView;
import com.dianping.picassomodule.widget.PMNormalView;
import com.dianping.picassomodule.widget.PMPagerView;
import com.dianping.picassomodule.widget.PMScrollView;
import com.dianping.picassomodule.widget.PMTabView;
import com.dianping.picassomodule.widget.PMWrapperPicassoView;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellExposedInterface;
import com.dianping.shield.feature.ExposedInterface;
import com.dianping.shield.feature.ExtraCellBottomInterface;
import com.dianping.shield.feature.ExtraCellExposedInterface;
import com.dianping.shield.feature.HotZoneItemListener;
import com.dianping.shield.feature.MoveStatusInterface;
import com.dianping.shield.feature.SectionTitleInterface;
import com.dianping.shield.feature.SetBottomInterface;
import com.dianping.shield.feature.TopPositionInterface;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.shield.viewcell.BaseViewCell;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The agent implements the monitor's request callback, so request and JS fetch events passed to it
 * are forwarded to mPerformanceMonitor. Most module state lives in the pair mCurrentModuleStruct
 * (on screen) and mComputingModuleStruct (being computed). mSectionItemList mirrors the current
 * struct's sections so the view cell can read them directly.
 */
public class PicassoAgent extends HoloAgent implements PMPerformanceMonitor.RequestCallback {
    /**
     * Both default heights are -1. They are returned by getSectionHeaderHeight and
     * getSectionFooterHeight when a section has no height, a NaN height or a negative height.
     */
    private static final float DEFAULT_FOOTER_HEIGHT = -1f;
    private static final float DEFAULT_HEADER_HEIGHT = -1f;
    /**
     * Row index reported for headers. Footers use this value minus one, so a header is reported as
     * row -1 and a footer as row -2. Neither value can collide with a real row index, which starts
     * at 0.
     */
    private static final int HEADER_FOOTER_ROW_INDEX = -1;
    /**
     * Stored in a section item when neither the section info nor the module info has the height
     * key. Because it is negative, the getters later turn it into the default height.
     */
    private static final float NO_EXIST_FOOTER_HEADER_HEIGHT = -1f;
    /**
     * Wraps the controller script. It is null until the group JS fetch finishes, is replaced on
     * each fetch or debug reload, and is destroyed and cleared on destroy. Most uses therefore
     * check it for null first.
     */
    private PMHostWrapper host = null;
    private PicassoViewCell mViewCell;
    /**
     * Statuses the view cell reports to the framework. They are written by painting and
     * updateViewAfterCompute, not read from the struct on each query, so a struct change shows
     * only after one of those methods runs.
     */
    private CellStatus.LoadingStatus mLoadingStatus = CellStatus.LoadingStatus.UNKNOWN;
    private CellStatus.LoadingMoreStatus mLoadingMoreStatus = CellStatus.LoadingMoreStatus.UNKNOWN;
    private Subscription mRefreshSubscription;
    private Subscription mDebugSubscription;
    /**
     * Id of the pending group JS fetch, kept so onDestroy can cancel it.
     */
    private String picassoJsFetchId = null;
    /**
     * Content of the bundled module asset. When it is empty, onCreate stops before creating the
     * monitor, fetching JS, listening for debug reloads or building the anchor listener.
     */
    private String jsForPicassoModule;
    /**
     * Six maps, a reuse-identifier map and a cell-type map for each of cells, headers and footers.
     * All are passed into every PicassoModuleStruct this agent creates.
     */
    private Map<String, Integer> mapCellReuseIdentifier;
    private Map<String, Integer> mapHeaderReuseIdentifier;
    private Map<String, Integer> mapFooterReuseIdentifier;
    private Map<String, Integer> mapCellReuseIdentifierCellType;
    private Map<String, Integer> mapHeaderReuseIdentifierCellType;
    private Map<String, Integer> mapFooterReuseIdentifierCellType;
    /**
     * Tab view marked as the anchor tab. It is set once such a tab finishes layout, and the hot
     * zone listener reads it at call time.
     */
    private PMTabView hoverAnchorTab;

    /**
     * Copied from each painting's moduleInfo. onAppear and onDisappear notify the host only while
     * it is true.
     */
    private boolean enableOnScreenNotice = false;
    /**
     * Completion flags for the two parallel computations. updateViewAfterCompute acts only when
     * both are true. Each starts true, so a painting with nothing of one kind to compute does not
     * wait on that kind.
     */
    boolean isFinishComputeInput = true;
    boolean isFinishComputeViewInput = true;
    /**
     * Names of scripts whose compute failed. It is cleared when a painting with sections starts,
     * and its contents are reported to the monitor when the painting is applied.
     */
    private Set<String> mPaintingErrorSet = new HashSet<>();

    /**
     * True between onResume and onPause. It gates debug reloads and the page-appear call made
     * after a new host loads.
     */
    private boolean isAgentActive = false;
    public boolean hasHoverView = false;
    public boolean picassoCompat = false;
    public PMConstant.HoverStatus hoverStatus;
    public View hoverTopView;
    private HotZoneItemListener listener;
    /**
     * Prevents the hot zone listener from being registered twice, since both onResume and an
     * anchor tab's layout can request registration.
     */
    private boolean isAddListener;

    public PicassoAgent(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme's left margin becomes the static cell margin that PMViewUtils holds for all
        // views.
        if (pageContainer instanceof CommonPageContainer) {
            PMViewUtils.cellMargin = ((CommonPageContainer) pageContainer).getThemePackage().getLeftMargin();
        }
        // A true "refresh" value on the whiteboard reloads data through the host. If no host
        // exists yet, the JS is fetched again instead, but only when the bundle set up the
        // performance monitor. Values that are not Boolean are ignored.
        mRefreshSubscription = getWhiteBoard().getObservable("refresh").filter(new Func1() {
            @Override
            public Object call(Object o) {
                return o instanceof Boolean;
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                boolean refresh = (Boolean) o;
                if (refresh) {
                    if (host != null) {
                        host.onRefresh();
                    } else if (mPerformanceMonitor != null) {
                        queryJSContent();
                    }
                }
            }
        });
        // The reuse maps come from the host cell manager when it is a SectionRecyclerCellManager,
        // keyed by this agent's host name. Otherwise fresh maps are used that only this agent
        // sees.
        SectionRecyclerCellManager cellManager = null;
        if (getHostCellManager() instanceof SectionRecyclerCellManager) {
            cellManager = (SectionRecyclerCellManager) getHostCellManager();
        }
        if (cellManager != null) {
            mapCellReuseIdentifier = cellManager.getReuseIdentifierMap(getHostName());
            mapHeaderReuseIdentifier = cellManager.getReuseIdentifierMapForHeader(getHostName());
            mapFooterReuseIdentifier = cellManager.getReuseIdentifierMapForFooter(getHostName());
            mapCellReuseIdentifierCellType = cellManager.getCellTypeMap(getHostName());
            mapHeaderReuseIdentifierCellType = cellManager.getCellTypeMapForHeader(getHostName());
            mapFooterReuseIdentifierCellType = cellManager.getCellTypeMapForFooter(getHostName());
        } else {
            mapCellReuseIdentifier = new HashMap<>();
            mapHeaderReuseIdentifier = new HashMap<>();
            mapFooterReuseIdentifier = new HashMap<>();
            mapCellReuseIdentifierCellType = new HashMap<>();
            mapHeaderReuseIdentifierCellType = new HashMap<>();
            mapFooterReuseIdentifierCellType = new HashMap<>();
        }
        // Everything below depends on the bundled asset. It is registered as a JS bundle, and the
        // group and script names are derived. The monitor is started before the first fetch so
        // that the fetch is measured, and only then does the fetch begin.
        jsForPicassoModule = PicassoUtils.getFromAssets(getContext(), "PicassoModule-bundle.js");
        if (!TextUtils.isEmpty(jsForPicassoModule)) {
            PicassoControllerUtils.registerJSBundle("@dp/picasso-module", jsForPicassoModule);
            setupPicassoEnvironment();
            mPerformanceMonitor = new PMPerformanceMonitor(getContext(), mJsName);
            mPerformanceMonitor.start();
            queryJSContent();

            // In debuggable builds, live-load messages can replace the host script. They are
            // applied only while the agent is active, so messages that arrive while the agent is
            // paused are dropped.
            if (PicassoManager.isDebuggable()) {
                mDebugSubscription = LiveLoadOldClient.instance().liveLoadSignal().subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        PicassoDebugData debugData = PicassoDebugData.parseFromJson(jsonObject);
                        if (isAgentActive) {
                            picassoJSFileChanged(debugData);
                            PicassoModuleDebug.getInstance().picassoJSFileChanged(debugData);
                        }
                    }
                });
            }
            initTabAnchorListener();
            // Read once at creation. It is applied to every VC input created afterwards.
            picassoCompat = getWhiteBoard().getBoolean("picassoCompat");
        }
    }

    /**
     * Builds the hot zone listener for the anchor tab. The zone spans from 0 to the tab's hover
     * offset, so a cell counts as reached when it scrolls under the hovering tab. Scrolling up
     * into the zone selects that cell's tab with false. Scrolling down out of it selects the tab
     * with true. targetCells and defineHotZone read hoverAnchorTab without a null check, and
     * addTabAnchorListener registers only once that field is set.
     */
    private void initTabAnchorListener() {
        listener = new HotZoneItemListener() {
            @Override
            public ArrayList<CellInfo> targetCells() {

                return hoverAnchorTab.getTargetCells();
            }

            @Override
            public HotZoneYRange defineHotZone() {
                // For example, a hover offset of 120 px gives a zone from 0 to 120 px.
                int hoverHeight = hoverAnchorTab.getHoverTabOffset();
                return new HotZoneYRange(0, hoverHeight);
            }

            @Override
            public void scrollReach(CellInfo cellInfo, ScrollDirection scrollDirection) {
                if (ScrollDirection.UP == scrollDirection && hoverAnchorTab != null) {
                    hoverAnchorTab.changeTabByAnchor(cellInfo.section, cellInfo.row, false);
                }
            }

            @Override
            public void scrollOut(CellInfo cellInfo, ScrollDirection scrollDirection) {
                if (ScrollDirection.DOWN == scrollDirection && hoverAnchorTab != null) {
                    hoverAnchorTab.changeTabByAnchor(cellInfo.section, cellInfo.row, true);
                }
            }
        };
        isAddListener = false;

    }

    /**
     * Registers only with a SectionRecyclerCellManager, only after an anchor tab exists, and only
     * once until removeTabAnchorListener clears the flag.
     */
    private void addTabAnchorListener() {
        if (hoverAnchorTab != null && getHostCellManager() instanceof SectionRecyclerCellManager && !isAddListener) {
            ((SectionRecyclerCellManager) getHostCellManager()).addHotZoneItemListener(this, listener);
            isAddListener = true;
        }
    }

    /**
     * Clearing the flag lets the next onResume or anchor tab layout register the listener again.
     */
    private void removeTabAnchorListener() {
        if (hoverAnchorTab != null && getHostCellManager() instanceof SectionRecyclerCellManager) {
            ((SectionRecyclerCellManager) getHostCellManager()).removeHotZoneItemListener(listener);
            isAddListener = false;
        }
    }

    @Override
    public void onResume() {
        // The agent is marked active before page appear, so a host that finishes loading later
        // sends page appear itself. The anchor listener is registered again because onPause
        // removed it.
        super.onResume();
        isAgentActive = true;
        addTabAnchorListener();
        onPageAppear();
    }

    private void onPageAppear() {
        if (host != null) {
            host.onPageAppear();
        }
    }

    @Override
    public void onPause() {
        // Listener removal, deactivation and the host's page-disappear call all happen before
        // super.onPause.
        removeTabAnchorListener();
        isAgentActive = false;
        if (host != null) {
            host.onPageDisappear();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases resources in order: external subscriptions, every VC input ever created, the
        // two running computations, the refresh and debug subscriptions, the pending JS fetch, and
        // then the host. The hover container is hidden rather than removed from its parent.
        for (Subscription sub : mSubscriptionList) {
            sub.unsubscribe();
        }
        for (PicassoVCInput vcInput : vcInputList) {
            vcInput.onDestroy();
        }
        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
            mRefreshSubscription = null;
        }
        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        if (picassoJsFetchId != null) {
            PicassoJSCacheManager.instance().cancelFetchedRequest(picassoJsFetchId);
        }
        if (host != null) {
            host.onDestroy();
            host = null;
        }
        hasHoverView = false;
        if(hoverWrapperPicassoView != null){
            hoverWrapperPicassoView.setVisibility(View.GONE);
        }
        if (pmDialog != null) {
            pmDialog.destroy();
            pmDialog = null;
        }
        super.onDestroy();
    }

    private Map<String, String> mPicassoJsNameContentDic = new HashMap<>();


    /**
     * Stores each script under its short name, the part after the last slash cut at the first dot.
     * For example, "group/views/ShopCell.js" is stored as "ShopCell". Keys with the same short
     * name overwrite each other, and the last one iterated wins. Entries missing from the new map
     * stay from earlier fetches.
     */
    public void updatePicassoJsNameContentDic(Map<String, String> picassoJsNameContentDic) {
        for (String key : picassoJsNameContentDic.keySet()) {
            String[] names = key.split("/");
            String picassoName = names[names.length - 1].split("\\.")[0];
            mPicassoJsNameContentDic.put(picassoName, picassoJsNameContentDic.get(key));
        }
    }

    private String mGroupName;

    /**
     * Derives the group name from the host name, then the main script name from the group in the
     * same way as the dictionary keys. For example, "pkg/Module.js" gives group "pkg/Module.js"
     * and script "Module". An empty module key leaves both names null.
     */
    private void setupPicassoEnvironment() {
        String hostName = getHostName();
        String moduleKey = PMUtils.getModuleKeyByHostName(hostName);
        if (!TextUtils.isEmpty(moduleKey)) {
            mGroupName = moduleKey;
            String[] names = mGroupName.split("/");
            mJsName = names[names.length - 1].split("\\.")[0];
        }
    }

    private String mJsName;

    /**
     * Fetches the group's scripts with the CRITICAL cache type. On success, the dictionary is
     * merged and the main script is picked by mJsName or by a debug override. Any previous host is
     * destroyed, and a new host is loaded with the fragment arguments. Page appear is sent only if
     * the agent is already resumed, since onResume found no host then. On failure, only the
     * monitor is told, and any existing host stays.
     */
    private void queryJSContent() {
        picassoJsFetchId = PicassoJSCacheManager.instance().fetchJs(mGroupName, CacheType.CRITICAL, new PicassoJSCacheManager.FetchJSCallback() {
            @Override
            public void onFinished(String s, PicassoJSModel picassoJSModel) {
                updatePicassoJsNameContentDic(picassoJSModel.js);
                String script = mPicassoJsNameContentDic.get(mJsName);
                mPerformanceMonitor.fetchModuleJsSuccess();
                if (PicassoManager.isDebuggable()) {
                    String debugJs = PicassoModuleDebug.getInstance().debugJsForName(mJsName);
                    if (!TextUtils.isEmpty(debugJs)) {
                        script = debugJs;
                    }
                }

                // The old host is destroyed before its replacement is created, so two controllers
                // never run side by side after a refresh.
                if (host != null) {
                    host.onDestroy();
                }
                host = new PMHostWrapper(getContext(), PicassoAgent.this, script);
                host.setPMExtraInfo(getArguments());
                host.onLoad();
                if (isAgentActive) {
                    onPageAppear();
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.i("picasso", "onFailed");
                mPerformanceMonitor.fetchModuleJsFail();
            }
        });
    }

    /**
     * This and the five callbacks below forward to the monitor created in onCreate. That monitor
     * exists only when the bundled asset was found.
     */
    @Override
    public void onRequestStart(String url) {
        mPerformanceMonitor.requestStart(url);
    }

    @Override
    public void onRequestSuccess(String url) {
        mPerformanceMonitor.requestSuccess(url);

    }

    @Override
    public void onRequestFail(String url) {
        mPerformanceMonitor.requestFail(url);
    }

    @Override
    public void onFetchJsStart() {
        mPerformanceMonitor.fetchJsStart();
    }

    @Override
    public void onFetchJsSuccess() {
        mPerformanceMonitor.fetchJsSuccess();
    }

    @Override
    public void onFetchJsFail() {
        mPerformanceMonitor.fetchJsFail();
    }


    /**
     * Routes an event from a view to the VC of the view item with the matching identifier, calling
     * the method named by "method" with the "data" object. Events with an empty identifier or an
     * unknown identifier are dropped, as are view items without a VC input.
     */
    public void sendEvent(JSONObject viewSendEventInfo) {
        String identifier = viewSendEventInfo.optString("identifier");
        if (!TextUtils.isEmpty(identifier) && viewSendEventInfo != null) {
            PicassoModuleViewItemInterface viewItem = findPicassoViewItemByIdentifier(identifier);
            if (viewItem != null && viewItem.getViewItemData() != null && viewItem.getViewItemData().vcInput != null) {
                viewItem.getViewItemData().vcInput.callVCMethod(viewSendEventInfo.optString("method"), viewSendEventInfo.optJSONObject("data"));
            }
        }
    }

    /**
     * Searches the current struct's sections in order, then the hover view, then the pop view, and
     * returns the first match. It returns null when nothing matches or no struct exists yet.
     */
    private PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        PicassoModuleViewItemInterface viewItem = null;

        if (mCurrentModuleStruct != null) {
            if (mCurrentModuleStruct.sectionItemList != null) {
                for (PicassoModuleSectionItem sectionItem : mCurrentModuleStruct.sectionItemList) {
                    viewItem = sectionItem.findPicassoViewItemByIdentifier(identifier);
                    if (viewItem != null) {
                        return viewItem;
                    }
                }
            }
            if (viewItem == null && mCurrentModuleStruct.hoverViewItem != null) {
                viewItem = mCurrentModuleStruct.hoverViewItem.findPicassoViewItemByIdentifier(identifier);
            }
            if (viewItem == null && mCurrentModuleStruct.popViewItem != null) {
                viewItem = mCurrentModuleStruct.popViewItem.findPicassoViewItemByIdentifier(identifier);
            }

        }
        return viewItem;
    }

    /**
     * Entry point for a module description from the controller. Computations still running from an
     * earlier call are cancelled, so their results cannot overwrite this newer description.
     */
    public void painting(JSONObject moduleInfo) {
        if (mSubscribeComputingPicassoModels != null) {
            mSubscribeComputingPicassoModels.unsubscribe();
        }
        if (mSubscribeComputingVCModels != null) {
            mSubscribeComputingVCModels.unsubscribe();
        }
        enableOnScreenNotice = moduleInfo.optBoolean("enableOnScreenNotice");

        // The new struct is only the computing struct at first. mCurrentModuleStruct keeps
        // describing what is on screen until the computation finishes.
        final PicassoModuleStruct moduleStruct = new PicassoModuleStruct(mapCellReuseIdentifier, mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType);
        moduleStruct.moduleInfo = moduleInfo;
        moduleStruct.loadingStatus = PMUtils.changeLoadingStatus(moduleInfo.optInt("loadingStatus"));
        // Empty, loading and failed modules skip computation. The struct is adopted at once, the
        // sections are cleared, and the cell shows EMPTY or the given status. isEmpty takes
        // precedence over loadingStatus.
        boolean isEmpty = moduleInfo.optBoolean("isEmpty");
        if (isEmpty || moduleStruct.loadingStatus == CellStatus.LoadingStatus.LOADING || moduleStruct.loadingStatus == CellStatus.LoadingStatus.FAILED) {
            mCurrentModuleStruct = moduleStruct;
            mComputingModuleStruct = null;
            mSectionItemList = null;
            if (isEmpty) {
                mLoadingStatus = CellStatus.LoadingStatus.EMPTY;
            } else {
                mLoadingStatus = moduleStruct.loadingStatus;
            }
            updateAgentCell();
        } else {
            // On the first painting with content, an empty current struct is created so the diff
            // step has a struct to compare against.
            if (mCurrentModuleStruct == null) {
                mCurrentModuleStruct = new PicassoModuleStruct(mapCellReuseIdentifier, mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType);
            }

            moduleStruct.loadingMoreStatus = PMUtils.changeLoadingMoreStatus(moduleInfo.optInt("loadingMoreStatus"));
            mComputingModuleStruct = moduleStruct;

            // If either the new struct or the on-screen struct is neither loading more nor failed,
            // a loading-more footer left in LOADING or FAILED becomes DONE and is refreshed at
            // once, without waiting for the computation. For example, on-screen LOADING with new
            // DONE triggers the reset, but LOADING in both does not.
            if ((mComputingModuleStruct.loadingMoreStatus != CellStatus.LoadingMoreStatus.LOADING && mComputingModuleStruct.loadingMoreStatus != CellStatus.LoadingMoreStatus.FAILED) ||
                    (mCurrentModuleStruct.loadingMoreStatus != CellStatus.LoadingMoreStatus.LOADING && mCurrentModuleStruct.loadingMoreStatus != CellStatus.LoadingMoreStatus.FAILED)) {

                if (mLoadingMoreStatus == CellStatus.LoadingMoreStatus.LOADING || mLoadingMoreStatus == CellStatus.LoadingMoreStatus.FAILED) {
                    mLoadingMoreStatus = CellStatus.LoadingMoreStatus.DONE;
                    updateAgentCell();
                }
            }
            // Only view items whose content changed are returned. The items are split by view
            // type, and each input array keeps the order of its filtered list, so result i belongs
            // to item i.
            final List<PicassoModuleViewItemInterface> diffViewItems = setupComputingModuleStructAndGetDiffCellItems();
            // Painting timing and the error set start only when there are sections, so a painting
            // with only a hover or pop view is not measured.
            if (mComputingModuleStruct.sectionItemList != null && mComputingModuleStruct.sectionItemList.size() > 0) {
                mPerformanceMonitor.paintingStart();
                mPaintingErrorSet.clear();
            }
            final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoView = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoView);
            final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoVCView = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoVCView);

            final PicassoInput[] inputArrayNeedCompute = createInputArrayForDiffViewItems(diffViewItemsForPicassoView);
            final PicassoVCInput[] viewInputArrayNeedCompute = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCView);

            // The flag for any empty kind is set to true up front, so a painting with only Picasso
            // views waits for that one computation alone.
            if (inputArrayNeedCompute == null || inputArrayNeedCompute.length == 0) {
                setFinishComputeInput(true);
            }

            if (viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length == 0) {
                setFinishComputeViewInput(true);
            }

            if (inputArrayNeedCompute != null && inputArrayNeedCompute.length != 0) {
                setFinishComputeInput(false);
                // On success, each result is attached to its item by index, failures are recorded,
                // and updateViewAfterCompute is tried. It proceeds only if the VC computation has
                // finished as well. Errors are printed only.
                mSubscribeComputingPicassoModels = PicassoInput.computePicassoInputList(getContext(), inputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoInput>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PicassoInput> picassoInputs) {
                        Log.i("picassomodule", "pmlog---picassoInputs count:" + picassoInputs.size());
                        setFinishComputeInput(true);
                        for (int i = 0; i < picassoInputs.size(); i++) {
                            PicassoModuleViewItemInterface viewItem = diffViewItemsForPicassoView.get(i);
                            viewItem.setPicassoInput(picassoInputs.get(i));
                        }
                        // Success is read from the submitted input array, not from the emitted
                        // list.
                        extractPaintingErrors(inputArrayNeedCompute, null);
                        updateViewAfterCompute();
                    }
                });
            }


            if (viewInputArrayNeedCompute != null && viewInputArrayNeedCompute.length != 0) {
                setFinishComputeViewInput(false);
                // Follows the same pattern for VC views. Its flag is cleared before subscribing,
                // so a Picasso result arriving first waits for this one.
                mSubscribeComputingVCModels = PicassoVCInput.computeList(getContext(), viewInputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PicassoVCInput> pvi) {
                        Log.i("picassomodule", "pmlog---picassoVcInputs count:" + viewInputArrayNeedCompute.length);
                        setFinishComputeViewInput(true);
                        for (int i = 0; i < pvi.size(); i++) {
                            PicassoModuleViewItemInterface viewItem = diffViewItemsForPicassoVCView.get(i);
                            viewItem.setPicassoVCInput(pvi.get(i));
                        }
                        extractPaintingErrors(null, viewInputArrayNeedCompute);
                        updateViewAfterCompute();
                    }
                });
            }

            // With nothing to compute, the struct swap happens synchronously within this call.
            if ((inputArrayNeedCompute == null || inputArrayNeedCompute.length == 0) &&
                    (viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length == 0)) {
                updateViewAfterCompute();
            }
        }
    }

    private void setFinishComputeInput(boolean isFinish) {
        isFinishComputeInput = isFinish;
    }

    private void setFinishComputeViewInput(boolean isFinish) {
        isFinishComputeViewInput = isFinish;
    }

    /**
     * Adds the name of each input whose compute did not succeed, skipping unnamed inputs. The set
     * drops duplicates, so a script that fails in several cells is listed once. Either array may
     * be null, and only the non-null one is scanned.
     */
    private void extractPaintingErrors(PicassoInput[] inputArrayNeedCompute, PicassoVCInput[] viewInputArrayNeedCompute) {
        if (null != inputArrayNeedCompute) {
            int size = inputArrayNeedCompute.length;
            for (int i = 0; i < size; i++) {
                PicassoInput picassoInput = inputArrayNeedCompute[i];
                if (!picassoInput.isComputeSuccess && !TextUtils.isEmpty(picassoInput.name)) {
                    mPaintingErrorSet.add(picassoInput.name);
                }
            }
        }

        if (null != viewInputArrayNeedCompute) {
            int size = viewInputArrayNeedCompute.length;
            for (int i = 0; i < size; i++) {
                PicassoVCInput picassoInput = viewInputArrayNeedCompute[i];
                if (!picassoInput.isComputeSuccess() && !TextUtils.isEmpty(picassoInput.name)) {
                    mPaintingErrorSet.add(picassoInput.name);
                }
            }
        }

        if (PicassoManager.isDebuggable()) {
            StringBuilder fileNames = new StringBuilder();
            if (mPaintingErrorSet != null && mPaintingErrorSet.size() > 0) {
                for (String fileName : mPaintingErrorSet) {
                    fileNames.append(":" + fileName);
                }
                Log.i("picassomodule", "pmlog---failed to compute picasso model: " + fileNames);
            }
        }
    }

    /**
     * Joins the failed names with "|" and trims the trailing separator. For example, {"A","B"}
     * gives "A|B", in set iteration order. An empty set gives "".
     */
    private String buildPaintingErrorMessage() {
        StringBuffer sb = new StringBuffer();
        for (String message : mPaintingErrorSet) {
            sb.append(message).append("|");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Container for the hover view. It is inflated lazily into the recycler root, and it is
     * hidden, not removed, on destroy.
     */
    private PMWrapperPicassoView hoverWrapperPicassoView;

    /**
     * Runs after each computation and acts only once both have finished. The hover container is
     * inflated once when either struct has a hover view and the container supports a recycler
     * root. New hover and pop items are shown, and old ones without a successor are dismissed,
     * which needs the old struct to still be current. Then the swap, the cell refresh, the
     * painting report and the host notice follow.
     */
    private void updateViewAfterCompute() {
        if (isFinishComputeInput && isFinishComputeViewInput) {
            if (mComputingModuleStruct.hoverViewItem != null || mCurrentModuleStruct.hoverViewItem != null) {
                if (pageContainer instanceof CommonPageContainerFunctionInterface) {
                    if (hoverWrapperPicassoView == null) {
                        hoverWrapperPicassoView = (PMWrapperPicassoView) (LayoutInflater.from(getContext()).inflate(R.layout.pm_picasso_dialog, null));
                        FrameLayout recyclerViewRootView = (FrameLayout) ((CommonPageContainerFunctionInterface) pageContainer).getRecyclerViewRootView();
                        recyclerViewRootView.addView(hoverWrapperPicassoView);
                    }
                }
            }
            if (mComputingModuleStruct.hoverViewItem != null) {
                mComputingModuleStruct.hoverViewItem.diffViewItemComputeSuccess(hoverWrapperPicassoView);
            }
            if (mCurrentModuleStruct.hoverViewItem != null && mComputingModuleStruct.hoverViewItem == null) {
                mCurrentModuleStruct.hoverViewItem.dismiss(hoverWrapperPicassoView);
            }
            if (mComputingModuleStruct.popViewItem != null) {
                mComputingModuleStruct.popViewItem.diffViewItemComputeSuccess();
            }
            if (mCurrentModuleStruct.popViewItem != null && mComputingModuleStruct.popViewItem == null) {
                mCurrentModuleStruct.popViewItem.dismiss();
            }

            // The order matters. mSectionItemList must point at the new sections before
            // updateAgentCell, because the view cell answers every count and row query from that
            // list.
            mCurrentModuleStruct = mComputingModuleStruct;
            mComputingModuleStruct = null;
            mLoadingMoreStatus = mCurrentModuleStruct.loadingMoreStatus;
            mLoadingStatus = mCurrentModuleStruct.loadingStatus;
            mSectionItemList = mCurrentModuleStruct.sectionItemList;
            updateAgentCell();
            // Success or failure is reported only for paintings with sections, matching where
            // paintingStart was called.
            if (mSectionItemList != null && mSectionItemList.size() > 0) {
                if (mPaintingErrorSet.size() > 0) {
                    mPerformanceMonitor.paintingFail(buildPaintingErrorMessage());
                } else {
                    mPerformanceMonitor.paintingSuccess();
                }
            }
            if (host != null) {
                host.onPaintSuccess();
            }

        }
    }

    /**
     * Handles a debug reload of the main script and ignores other file names. The current struct
     * is replaced by a fresh one, so the next painting compares against that fresh struct rather
     * than items built by the old script. A new host is loaded from the pushed content.
     */
    private void picassoJSFileChanged(PicassoDebugData debugData) {
        Log.i("picassomodule", "pmlog---picassoJSFileChanged:" + debugData.layoutFileName);
        String fileName = debugData.layoutFileName;
        if (!TextUtils.isEmpty(fileName)) {
            String jsData = debugData.content;
            if (mJsName.equals(fileName)) {
                if (host != null) {
                    host.onDestroy();
                }
                mCurrentModuleStruct = new PicassoModuleStruct(mapCellReuseIdentifier, mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType);
                host = new PMHostWrapper(getContext(), PicassoAgent.this, jsData);
                host.setPMExtraInfo(getArguments());
                host.onLoad();
                if (isAgentActive) {
                    onPageAppear();
                }
            }
        }
    }

    /**
     * Recomputes only the view items built from the named script, across the hover view, the pop
     * view and every header, footer and row of the current sections. It refreshes the cell once
     * both computations report. It works on the current struct in place, without a struct swap or
     * painting report.
     */
    @Deprecated
    private void picassoViewJSFileChanged(String fileName) {

        List<PicassoModuleViewItemInterface> diffViewItems = new ArrayList<>();
        if (mCurrentModuleStruct.hoverViewItem != null) {
            diffViewItems.addAll(mCurrentModuleStruct.hoverViewItem.viewItemsForJSName(fileName));
        }
        if (mCurrentModuleStruct.popViewItem != null) {
            diffViewItems.addAll(mCurrentModuleStruct.popViewItem.viewItemsForJSName(fileName));
        }
        if (mSectionItemList != null && mSectionItemList.size() != 0) {
            for (PicassoModuleSectionItem sectionItem : mSectionItemList) {
                if (sectionItem.headerCellItem != null) {
                    diffViewItems.addAll(sectionItem.headerCellItem.viewItemsForJSName(fileName));
                }
                if (sectionItem.footerCellItem != null) {
                    diffViewItems.addAll(sectionItem.footerCellItem.viewItemsForJSName(fileName));
                }
                if (sectionItem.cellItemList != null && sectionItem.cellItemList.size() != 0) {
                    for (PicassoModuleCellItemInterface rowItem : sectionItem.cellItemList) {
                        diffViewItems.addAll(rowItem.viewItemsForJSName(fileName));
                    }
                }
            }
        }

        final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoView = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoView);
        final List<PicassoModuleViewItemInterface> diffViewItemsForPicassoVCView = PMViewUtils.filterViewItemByViewType(diffViewItems, PMConstant.PicassoModuleViewType.PicassoVCView);

        final PicassoInput[] inputArrayNeedCompute = createInputArrayForDiffViewItems(diffViewItemsForPicassoView);
        final PicassoVCInput[] viewInputArrayNeedCompute = createViewInputArrayForDiffViewItems(diffViewItemsForPicassoVCView);

        if (inputArrayNeedCompute == null || inputArrayNeedCompute.length == 0) {
            setFinishComputeInput(true);
        }

        if (viewInputArrayNeedCompute == null || viewInputArrayNeedCompute.length == 0) {
            setFinishComputeViewInput(true);
        }

        if (inputArrayNeedCompute != null && inputArrayNeedCompute.length != 0) {
            setFinishComputeInput(false);
            mSubscribeComputingPicassoModels = PicassoInput.computePicassoInputList(getContext(), inputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoInput>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoInput> picassoInputs) {
                    setFinishComputeInput(true);

                    for (int i = 0; i < picassoInputs.size(); i++) {
                        PicassoModuleViewItemInterface viewItem = diffViewItemsForPicassoView.get(i);
                        viewItem.setPicassoInput(picassoInputs.get(i));
                    }
                    if (isFinishComputeInput && isFinishComputeViewInput) {
                        updateAgentCell();
                    }
                }
            });
        }


        if (viewInputArrayNeedCompute != null && viewInputArrayNeedCompute.length != 0) {
            setFinishComputeViewInput(false);
            mSubscribeComputingVCModels = PicassoVCInput.computeList(getContext(), viewInputArrayNeedCompute).subscribe(new PicassoSubscriber<List<PicassoVCInput>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(List<PicassoVCInput> pvi) {
                    setFinishComputeViewInput(true);

                    for (int i = 0; i < pvi.size(); i++) {
                        PicassoModuleViewItemInterface viewItem = diffViewItemsForPicassoVCView.get(i);
                        viewItem.setPicassoVCInput(pvi.get(i));
                    }

                    if (isFinishComputeInput && isFinishComputeViewInput) {
                        updateAgentCell();
                    }
                }
            });
        }

    }

    /**
     * vcInputList grows with each VC computation until destroy. The two PicassoSubscriptions hold
     * the running computations. mComputingModuleStruct is set only while a painting with content
     * waits.
     */
    private List<PicassoVCInput> vcInputList = new ArrayList<>();
    private PicassoSubscription mSubscribeComputingPicassoModels;
    private PicassoSubscription mSubscribeComputingVCModels;
    private PicassoModuleStruct mComputingModuleStruct;
    private PicassoModuleStruct mCurrentModuleStruct;
    private List<PicassoModuleSectionItem> mSectionItemList;
    private PMPerformanceMonitor mPerformanceMonitor;

    /**
     * Builds the computing struct's sections, pop view and hover view from moduleInfo, and
     * collects every view item that needs computing. A section whose identifier matches one in the
     * current struct starts as a clone of it. Sections without an identifier are always new and
     * are left out of the map, so they cannot be matched next time.
     */
    private List<PicassoModuleViewItemInterface> setupComputingModuleStructAndGetDiffCellItems() {
        List<PicassoModuleViewItemInterface> diffCellItems = new ArrayList<>();

        JSONArray sectionInfos = mComputingModuleStruct.moduleInfo.optJSONArray("sectionInfos");
        if (sectionInfos != null) {
            Map<String, PicassoModuleSectionItem> sectionItemMap = new HashMap<>();
            List<PicassoModuleSectionItem> sectionItemList = new ArrayList<>();
            for (int i = 0; i < sectionInfos.length(); i++) {
                JSONObject sectionInfo = sectionInfos.optJSONObject(i);
                String sectionIdentifier = sectionInfo.optString(("identifier"));
                PicassoModuleSectionItem sectionItem = null;
                if (!TextUtils.isEmpty(sectionIdentifier)) {
                    sectionItem = mCurrentModuleStruct.sectionItemMap.get(sectionIdentifier);
                    if (sectionItem != null) {
                        sectionItem = (PicassoModuleSectionItem) sectionItem.clone();
                    }
                }
                if (sectionItem == null) {
                    sectionItem = new PicassoModuleSectionItem(getContext());
                }
                // The callbacks read mComputingModuleStruct when they run, so reuse identifiers
                // and hover info go into whichever struct is being computed at that moment.
                sectionItem.setReuseIdentifierManager(new PicassoModuleSectionItem.ReuseIdentifierManager() {
                    @Override
                    public int saveFooterReuseIdentifier(String picassoName, String identifier, int cellItemType) {
                        return mComputingModuleStruct.saveFooterReuseIdentifier(picassoName, identifier, cellItemType);
                    }

                    @Override
                    public int saveHeaderReuseIdentifier(String picassoName, String identifier, int cellItemType) {
                        return mComputingModuleStruct.saveHeaderReuseIdentifier(picassoName, identifier, cellItemType);
                    }

                    @Override
                    public int saveCellReuseIdentifier(String picassoName, String identifier, int cellItemType) {
                        return mComputingModuleStruct.saveCellReuseIdentifier(picassoName, identifier, cellItemType);
                    }

                    @Override
                    public void saveHoverInfo(HoverInfo hoverInfo) {
                        mComputingModuleStruct.saveHoverInfo(hoverInfo);
                    }
                });
                if (!TextUtils.isEmpty(sectionIdentifier)) {
                    sectionItemMap.put(sectionIdentifier, sectionItem);
                }
                sectionItem.sectionInfo = sectionInfo;
                sectionItem.sectionIndexTitle = sectionInfo.optString("sectionIndexTitle");
                // Heights and backgrounds come from the section info first and fall back to
                // module-level values with the same key.
                sectionItem.sectionHeaderHeight = getHeaderFooterHeight(sectionInfo, "sectionHeaderHeight");
                sectionItem.sectionFooterHeight = getHeaderFooterHeight(sectionInfo, "sectionFooterHeight");
                sectionItem.headerBackgroundColor = getHeaderFooterBackgroundColor(sectionInfo, "sectionHeaderBackgroundColor");
                sectionItem.footerBackgroundColor = getHeaderFooterBackgroundColor(sectionInfo, "sectionFooterBackgroundColor");


                // A section's linkType takes precedence over the module's. The fallback value
                // below is read bitwise by linkPrevious and linkNext.
                if (sectionInfo.has("linkType") || mComputingModuleStruct.moduleInfo.has("linkType")) {
                    sectionItem.linkType = sectionInfo.has("linkType") ? sectionInfo.optInt("linkType") : mComputingModuleStruct.moduleInfo.optInt("linkType");
                } else {
                    //link previous and next
                    sectionItem.linkType = 3;
                }

                // Takes no arguments, so it works from the fields assigned above. It returns the
                // items of this section that need computing.
                List<PicassoModuleViewItemInterface> diffViewItems = sectionItem.updateSectionItemAndGetDiffViewItems();
                diffCellItems.addAll(diffViewItems);

                sectionItemList.add(sectionItem);
            }

            mComputingModuleStruct.sectionItemList = sectionItemList;
            mComputingModuleStruct.sectionItemMap = sectionItemMap;
        }

        // The pop view is reused as a clone only when its viewInfo identifier equals the current
        // pop view's identifier. Otherwise a new item is built from popViewInfo. In both cases the
        // agent is linked and the item is updated with the new info.
        JSONObject popViewInfo = mComputingModuleStruct.moduleInfo.optJSONObject("popViewInfo");
        if (popViewInfo != null && popViewInfo.optJSONObject("viewInfo") != null) {
            PicassoModulePopViewItem popViewItem = null;
            String popViewIdentifier = popViewInfo.optJSONObject("viewInfo").optString("identifier");
            if (!TextUtils.isEmpty(popViewIdentifier) && mCurrentModuleStruct.popViewItem != null && popViewIdentifier.equals(mCurrentModuleStruct.popViewItem.popViewIdentifier)) {
                popViewItem = (PicassoModulePopViewItem) mCurrentModuleStruct.popViewItem.clone();
            }
            if (popViewItem == null) {
                popViewItem = new PicassoModulePopViewItem();
                popViewItem.picassoAgent = this;
                popViewItem.setViewInfo(popViewInfo);
            } else {
                popViewItem.picassoAgent = this;
            }
            mComputingModuleStruct.popViewItem = popViewItem;
            popViewItem.popViewIdentifier = popViewIdentifier;
            List<PicassoModuleViewItemInterface> diffViewItems = popViewItem.updateSectionItemAndGetDiffViewItems(popViewInfo);

            diffCellItems.addAll(diffViewItems);
        }


        // The hover view follows the same reuse rule as the pop view, matching on
        // hoverViewIdentifier.
        JSONObject hoverViewInfo = mComputingModuleStruct.moduleInfo.optJSONObject("hoverViewInfo");
        if (hoverViewInfo != null && hoverViewInfo.optJSONObject("viewInfo") != null) {
            PicassoModuleHoverViewItem hoverViewItem = null;
            String hoverViewIdentifier = hoverViewInfo.optJSONObject("viewInfo").optString("identifier");
            if (!TextUtils.isEmpty(hoverViewIdentifier) && mCurrentModuleStruct.hoverViewItem != null && hoverViewIdentifier.equals(mCurrentModuleStruct.hoverViewItem.hoverViewIdentifier)) {
                hoverViewItem = (PicassoModuleHoverViewItem) mCurrentModuleStruct.hoverViewItem.clone();
            }
            if (hoverViewItem == null) {
                hoverViewItem = new PicassoModuleHoverViewItem();
                hoverViewItem.picassoAgent = this;
                hoverViewItem.setViewInfo(hoverViewInfo);
            } else {
                hoverViewItem.picassoAgent = this;
            }
            mComputingModuleStruct.hoverViewItem = hoverViewItem;
            hoverViewItem.hoverViewIdentifier = hoverViewIdentifier;
            List<PicassoModuleViewItemInterface> diffViewItems = hoverViewItem.updateSectionItemAndGetDiffViewItems(hoverViewInfo);

            diffCellItems.addAll(diffViewItems);
        }

        return diffCellItems;
    }

    /**
     * String values go through PMUtils.parseColor, and a result of Integer.MAX_VALUE is treated as
     * unparsable and gives null. JSON objects become gradient drawables. Any other type, or a key
     * found in neither object, gives null.
     */
    private Drawable getHeaderFooterBackgroundColor(JSONObject sectionInfo, String sectionKey) {
        Object value = null;
        if (sectionInfo.has(sectionKey)) {
            value = sectionInfo.opt(sectionKey);
        } else if (mComputingModuleStruct.moduleInfo.has(sectionKey)) {
            value = mComputingModuleStruct.moduleInfo.opt(sectionKey);
        }

        if (value != null) {
            if (value instanceof String) {
                int backgroundColorId = PMUtils.parseColor((String) value);
                if (backgroundColorId != Integer.MAX_VALUE) {
                    return new ColorDrawable(backgroundColorId);
                }
            } else if (value instanceof JSONObject) {
                return PMUtils.createGradientDrawable((JSONObject) value);
            }
        }
        return null;
    }

    /**
     * Prefers the section's value, then the module's, and otherwise returns -1.
     * JSONObject.optDouble gives NaN for a value that is not numeric, which the height getters
     * treat like a missing height.
     */
    private float getHeaderFooterHeight(JSONObject sectionInfo, String sectionKey) {
        return sectionInfo.has(sectionKey) ? (float) sectionInfo.optDouble(sectionKey) : mComputingModuleStruct.moduleInfo.has(sectionKey) ? (float) mComputingModuleStruct.moduleInfo.optDouble(sectionKey) : NO_EXIST_FOOTER_HEADER_HEIGHT;
    }


    /**
     * Creates one PicassoInput per item, in list order. The script is looked up in the dictionary
     * by the item's jsName and replaced by a debug script when one exists. The agent is set as
     * each item's listener here. A null or empty list gives null, which painting treats as nothing
     * to compute.
     */
    private PicassoInput[] createInputArrayForDiffViewItems(List<PicassoModuleViewItemInterface> diffViewItems) {
        PicassoInput[] inputList;
        if (diffViewItems != null && diffViewItems.size() != 0) {
            inputList = new PicassoInput[diffViewItems.size()];
            for (int i = 0; i < diffViewItems.size(); i++) {
                PicassoModuleViewItemInterface viewItem = diffViewItems.get(i);
                PicassoInput picassoInput = new PicassoInput();
                picassoInput.name = viewItem.getViewItemData().jsName;
                picassoInput.jsonData = viewItem.getViewItemData().jsonData;
                picassoInput.width = viewItem.getViewItemData().width;
                // A name that is missing from the dictionary leaves layoutString null, and in
                // debug builds it is logged as empty.
                picassoInput.layoutString = mPicassoJsNameContentDic.get(picassoInput.name);
                picassoInput.setDefinedContext(viewItem.getViewItemData().jsContextInject);

                if (PicassoManager.isDebuggable()) {
                    String debugJs = PicassoModuleDebug.getInstance().debugJsForName(picassoInput.name);
                    if (!TextUtils.isEmpty(debugJs)) {
                        picassoInput.layoutString = debugJs;
                    }
                    if (TextUtils.isEmpty(picassoInput.layoutString)) {
                        Log.i("picassomodule", "pmlog---picasso view file:" + picassoInput.name + " is empty");
                    }
                }

                PMViewUtils.setViewItemListener(viewItem, this);


                inputList[i] = picassoInput;
            }
        } else {
            inputList = null;
        }
        return inputList;
    }

    /**
     * The VC counterpart of the method above. Each input also gets a height and the compat flag,
     * and is added to vcInputList so onDestroy can destroy it, including inputs from earlier
     * paintings.
     */
    private PicassoVCInput[] createViewInputArrayForDiffViewItems(List<PicassoModuleViewItemInterface> diffViewItems) {

        PicassoVCInput[] inputList;

        if (diffViewItems != null && diffViewItems.size() != 0) {
            inputList = new PicassoVCInput[diffViewItems.size()];
            for (int i = 0; i < diffViewItems.size(); i++) {
                PicassoModuleViewItemInterface viewItem = diffViewItems.get(i);
                PicassoVCInput picassoVCInput = new PicassoVCInput();
                vcInputList.add(picassoVCInput);

                picassoVCInput.name = viewItem.getViewItemData().jsName;
                picassoVCInput.width = viewItem.getViewItemData().width;
                picassoVCInput.height = viewItem.getViewItemData().height;
                if (picassoCompat) {
                    picassoVCInput.compat = true;
                }
                picassoVCInput.layoutString = mPicassoJsNameContentDic.get(picassoVCInput.name);

                if (PicassoManager.isDebuggable()) {
                    String debugJs = PicassoModuleDebug.getInstance().debugJsForName(picassoVCInput.name);
                    if (!TextUtils.isEmpty(debugJs)) {
                        picassoVCInput.layoutString = debugJs;
                    }
                    if (TextUtils.isEmpty(picassoVCInput.layoutString) && !TextUtils.isEmpty(picassoVCInput.name)) {
                        Log.i("picassomodule", "pmlog---failed to fetch file:" + picassoVCInput.name);
                    }
                }

                JSONObject jsonData = new JSONObject();
                try {
                    // An empty jsonData becomes {}. If jsonData is not valid JSON, the input gets
                    // only "viewContext".
                    jsonData.put("viewContext", viewItem.getViewItemData().jsContextInject);
                    jsonData.put("viewData", TextUtils.isEmpty(viewItem.getViewItemData().jsonData) ? new JSONObject() : new JSONObject(viewItem.getViewItemData().jsonData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                picassoVCInput.jsonData = jsonData.toString();
                PMViewUtils.setViewItemListener(viewItem, PicassoAgent.this);

                inputList[i] = picassoVCInput;
            }
        } else {
            inputList = null;
        }
        return inputList;
    }

    /**
     * Subscriptions handed in through addSubscription. All of them are unsubscribed in onDestroy.
     */
    private List<Subscription> mSubscriptionList = new ArrayList<>();

    public void addSubscription(Subscription subscription) {
        mSubscriptionList.add(subscription);
    }

    /**
     * The cell is created once and reused for the agent's lifetime.
     */
    @Override
    public SectionCellInterface getSectionCellInterface() {
        if (mViewCell == null) {
            mViewCell = new PicassoViewCell(getContext());
        }
        return mViewCell;
    }

    public PMHostWrapper getHost() {
        return this.host;
    }

    public FeatureBridgeInterface getBridge() {
        return this.bridge;
    }

    public void gotoLogin() {
        this.bridge.gotoLogin();
    }

    public PageContainerInterface getPageContainer() {
        return this.pageContainer;
    }

    /**
     * Stores the status and passes its ordinal to the controller method named by the current
     * struct, when a host and a name exist. It also toggles hoverTopView, and any status other
     * than EndHover makes it visible again.
     */
    public void hoverStatusChangedCallBack(PMConstant.HoverStatus status) {
        hoverStatus = status;
        if (host != null && mCurrentModuleStruct != null && !TextUtils.isEmpty(mCurrentModuleStruct.hoverStatusChangedCallBack)) {
            JSONObject params = new JSONObject();
            try {
                params.put("hoverStatus", status.ordinal());
            } catch (JSONException e) {
            }
            host.callControllerMethod(mCurrentModuleStruct.hoverStatusChangedCallBack, params);
        }
        // the hover top view is hidden once hovering has ended
        if (hoverTopView != null) {
            if (status == PMConstant.HoverStatus.EndHover) {
                hoverTopView.setVisibility(View.INVISIBLE);
            } else {
                hoverTopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter between the list framework and the module. Each query reads mSectionItemList or
     * mCurrentModuleStruct at call time, so after updateViewAfterCompute swaps them, the next
     * refresh sees the new content.
     */
    private class PicassoViewCell extends BaseViewCell implements ExposedInterface, CellExposedInterface, SetBottomInterface, ExtraCellBottomInterface, ExtraCellExposedInterface, DividerInfoInterface, MoveStatusInterface, SectionTitleInterface, SectionHeaderFooterDrawableInterface,TopPositionInterface {

        public PicassoViewCell(Context context) {
            super(context);
        }

        @Override
        public String getSectionTitle(int section) {
            // Null when there are no sections.
            String titile = null;
            if (mSectionItemList != null && mSectionItemList.size() > 0) {
                titile = mSectionItemList.get(section).sectionIndexTitle;
            }
            return titile;
        }

        @Override
        public int getSectionCount() {
            return mSectionItemList == null ? 0 : mSectionItemList.size();
        }

        @Override
        public int getRowCount(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            // Zero for a missing section or for a section without a cell list.
            return sectionItem != null && sectionItem.cellItemList != null ? sectionItem.cellItemList.size() : 0;
        }

        @Override
        public int getViewType(int sectionPosition, int rowPosition) {
            return getCellItem(sectionPosition, rowPosition).getCellItemData().viewType;
        }

        @Override
        public int getViewTypeCount() {
            // The count equals the number of entries in the current struct's cell view type map.
            return mCurrentModuleStruct.mapCellReuseIdentifierViewType.size();
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            return createViewByViewType(viewType, PMConstant.DefaultCellType.CELL);
        }

        /**
         * Maps the struct's cell type for this view type and category to a widget class, and
         * unknown types get PMNormalView. Widgets that implement PicassoAgentProvider receive the
         * agent.
         */
        private View createViewByViewType(int viewType, PMConstant.DefaultCellType cellTypeCategory) {
            int cellType = mCurrentModuleStruct.getCellType(viewType, cellTypeCategory);
            View mCellView;
            if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeGrid.ordinal() == cellType) {
                mCellView = new PMGridView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() == cellType) {
                mCellView = new PMTabView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal() == cellType) {
                mCellView = new PMHoverTopView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal() == cellType) {
                mCellView = new PMHoverBottomView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal.ordinal() == cellType) {
                mCellView = new PMScrollView(getContext());
            } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager.ordinal() == cellType) {
                mCellView = new PMPagerView(getContext());
            } else {
                mCellView = new PMNormalView(getContext());
            }
            if (mCellView instanceof PicassoAgentProvider) {
                ((PicassoAgentProvider) mCellView).setHoloAgent(PicassoAgent.this);
            }
            return mCellView;
        }

        @Override
        public void updateView(View view, int sectionPosition, int rowPosition, ViewGroup parent) {
            // Margin views learn their section and row before the content update.
            PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            if (view instanceof PMBaseMarginView) {
                ((PMBaseMarginView) view).setSectionRow(sectionPosition, rowPosition);
            }
            updateCellView(view, sectionItem.cellItemList.get(rowPosition));
        }

        /**
         * Updates a view only when the view class and the cell item class match. A mismatched pair
         * leaves the view as it was.
         */
        private void updateCellView(View convertView, PicassoModuleCellItemInterface cellItem) {
            if (convertView instanceof PMNormalView) {
                PMNormalView normalView = (PMNormalView) convertView;
                if (cellItem instanceof PicassoModuleNormalCellItem) {
                    PicassoModuleNormalCellItem normalCellItem = (PicassoModuleNormalCellItem) cellItem;
                    normalView.update(normalCellItem);
                }
            } else if (convertView instanceof PMGridView) {
                PMGridView gridView = (PMGridView) convertView;
                if (cellItem instanceof PicassoModuleGridCellItem) {
                    PicassoModuleGridCellItem gridCellItem = (PicassoModuleGridCellItem) cellItem;
                    gridView.update(gridCellItem);
                }
            } else if (convertView instanceof PMScrollView) {
                PMScrollView scrollView = (PMScrollView) convertView;
                if (cellItem instanceof PicassoModuleScrollCellItem) {
                    PicassoModuleScrollCellItem scrollCellItem = (PicassoModuleScrollCellItem) cellItem;
                    scrollView.update(scrollCellItem);
                }
            } else if (convertView instanceof PMPagerView) {
                PMPagerView pagerView = (PMPagerView) convertView;
                if (cellItem instanceof PicassoModulePagerCellItem) {
                    PicassoModulePagerCellItem pagerCellItem = (PicassoModulePagerCellItem) cellItem;
                    pagerView.update(pagerCellItem);
                }
            } else if (convertView instanceof PMTabView) {
                final PMTabView tabView = (PMTabView) convertView;
                if (cellItem instanceof PicassoModuleTabCellItem) {
                    final PicassoModuleTabCellItem tabCellItem = (PicassoModuleTabCellItem) cellItem;
                    tabView.update(tabCellItem);
                    // Selecting a tab scrolls the list so the target cell lands just below the
                    // hovering tab, using the tab's hover offset as the scroll offset.
                    tabView.setOnTabChangedListener(new PMTabView.OnTabChangedListener() {
                        @Override
                        public void onScrollToPosition(int section, int row) {
                            CellManagerInterface cellManager = getHostCellManager();
                            if (cellManager instanceof SectionRecyclerCellManager) {
                                SectionRecyclerCellManager rcm = (SectionRecyclerCellManager) cellManager;
                                rcm.smoothScrollToPositionWithOffset(PicassoAgent.this, section, row, tabView.getHoverTabOffset());
                            }
                        }
                    });
                    // A tab marked as an anchor becomes hoverAnchorTab after layout and registers
                    // the hot zone listener. If the listener is already registered, the
                    // registration is skipped.
                    tabView.setOnLayoutListener(new PMTabView.OnLayoutListener() {
                        @Override
                        public void onLayoutFinished() {
                            if (tabCellItem.isAnchorTab()) {
                                hoverAnchorTab = tabView;
                                addTabAnchorListener();
                            }
                        }
                    });
                }
            } else if (convertView instanceof PMHoverTopView) {
                if (cellItem instanceof PicassoModuleHoverTopCellItem) {
                    PMHoverTopView hoverTopView = (PMHoverTopView) convertView;
                    PicassoModuleHoverTopCellItem hoverTopCellItem = (PicassoModuleHoverTopCellItem) cellItem;
                    hoverTopView.update(hoverTopCellItem);
                }
            } else if (convertView instanceof PMHoverBottomView) {
                PMHoverBottomView hoverBottomView = (PMHoverBottomView) convertView;
                if (cellItem instanceof PicassoModuleHoverBottomCellItem) {
                    PicassoModuleHoverBottomCellItem hoverBottomCellItem = (PicassoModuleHoverBottomCellItem) cellItem;
                    hoverBottomView.update(hoverBottomCellItem);
                }
            }
        }

        /**
         * Divider style codes as they appear in separatorLineStyle, which intToStyle maps to
         * DividerStyle. The link constants are bit flags tested against a section's linkType.
         */
        protected static final int DIVIDER_TYPE_AUTO = -1;
        protected static final int DIVIDER_TYPE_NONE = 0;
        protected static final int DIVIDER_TYPE_TOP = 1;
        protected static final int DIVIDER_TYPE_MIDDLE = 2;
        protected static final int DIVIDER_TYPE_BOTTOM = 3;
        protected static final int DIVIDER_TYPE_SINGLE = 4;
        protected static final int LINK_PREVIOUS = 1;
        protected static final int LINK_NEXT = 2;
        protected static final int DISABLE_LINK_PREVIOUS = 1 << 2;
        protected static final int DISABLE_LINK_NEXT = 1 << 3;
        protected static final int AUTO = 0;

        /**
         * True when any bit of condition is set in type.
         */
        protected boolean linkTypeCheck(int type, int condition) {
            return (type & condition) != 0;
        }

        /**
         * Disabling takes precedence over linking. linkType 5 (4|1) gives
         * DISABLE_LINK_TO_PREVIOUS, 3 gives LINK_TO_PREVIOUS, and 0 gives null.
         */
        @Override
        public LinkType.Previous linkPrevious(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            int linkType = sectionItem.linkType;
            return linkTypeCheck(linkType, DISABLE_LINK_PREVIOUS) ? LinkType.Previous.DISABLE_LINK_TO_PREVIOUS : linkTypeCheck(linkType, LINK_PREVIOUS) ? LinkType.Previous.LINK_TO_PREVIOUS : null;
        }

        /**
         * The same rule applies for the next section. 10 (8|2) gives DISABLE_LINK_TO_NEXT, 2 gives
         * LINK_TO_NEXT, and 1 gives null.
         */
        @Override
        public LinkType.Next linkNext(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            int linkType =  sectionItem.linkType;
            return linkTypeCheck(linkType, DISABLE_LINK_NEXT) ? LinkType.Next.DISABLE_LINK_TO_NEXT : linkTypeCheck(linkType, LINK_NEXT) ? LinkType.Next.LINK_TO_NEXT : null;
        }

        /**
         * NaN and negative heights fall back to -1. Any other height is in dp and is converted to
         * px.
         */
        @Override
        public float getSectionHeaderHeight(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return sectionItem != null && !Float.isNaN(sectionItem.sectionHeaderHeight) && !(sectionItem.sectionHeaderHeight < 0) ? ViewUtils.dip2px(getContext(), sectionItem.sectionHeaderHeight) : DEFAULT_HEADER_HEIGHT;
        }

        @Override
        public float getSectionFooterHeight(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return sectionItem != null && !Float.isNaN(sectionItem.sectionFooterHeight) && !(sectionItem.sectionFooterHeight < 0) ? ViewUtils.dip2px(getContext(), sectionItem.sectionFooterHeight) : DEFAULT_FOOTER_HEIGHT;
        }

        @Override
        public Drawable getHeaderDrawable(int section) {
            PicassoModuleSectionItem sectionItem = getSectionItem(section);
            return sectionItem != null ? sectionItem.headerBackgroundColor : null;
        }

        @Override
        public Drawable getFooterDrawable(int section) {
            PicassoModuleSectionItem sectionItem = getSectionItem(section);
            return sectionItem != null ? sectionItem.footerBackgroundColor : null;
        }

        private int getSeparatorLineStyle(int sectionPosition, int rowPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return getSeparatorLineStyle(sectionItem, rowPosition);
        }

        /**
         * Reads separatorLineStyle from the cell info. An out-of-range row, a missing item or a
         * missing key gives AUTO (-1).
         */
        private int getSeparatorLineStyle(PicassoModuleSectionItem sectionItem, int rowPosition) {
            if (rowPosition >= 0 && sectionItem != null && sectionItem.cellItemList != null && !sectionItem.cellItemList.isEmpty() && rowPosition < sectionItem.cellItemList.size()) {
                PicassoModuleCellItemInterface cellItemInterface = sectionItem.cellItemList.get(rowPosition);
                if (cellItemInterface != null && cellItemInterface.getCellInfo() != null && cellItemInterface.getCellInfo().has("separatorLineStyle")) {
                    return cellItemInterface.getCellInfo().optInt("separatorLineStyle");
                }
            }
            return DIVIDER_TYPE_AUTO;
        }

        private int getHeaderSeparatorLineStyle(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return sectionItem != null && sectionItem.headerCellItem != null && sectionItem.headerCellItem.getCellInfo() != null && sectionItem.headerCellItem.getCellInfo().has("separatorLineStyle") ? sectionItem.headerCellItem.getCellInfo().optInt("separatorLineStyle") : DIVIDER_TYPE_AUTO;
        }

        private int getFooterSeparatorLineStyle(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return sectionItem != null && sectionItem.footerCellItem != null && sectionItem.footerCellItem.getCellInfo() != null && sectionItem.footerCellItem.getCellInfo().has("separatorLineStyle") ? sectionItem.footerCellItem.getCellInfo().optInt("separatorLineStyle") : DIVIDER_TYPE_AUTO;
        }

        private int getTopSeparatorLineColor(JSONObject jsonSeparatorLineInfo) {
            return PMUtils.parseColor(jsonSeparatorLineInfo.optString("topLineColor"));
        }

        private int getMiddleSeparatorLineColor(JSONObject jsonSeparatorLineInfo) {
            return PMUtils.parseColor(jsonSeparatorLineInfo.optString("middleLineColor"));
        }

        private int getBottomSeparatorLineColor(JSONObject jsonSeparatorLineInfo) {
            return PMUtils.parseColor(jsonSeparatorLineInfo.optString("bottomLineColor"));
        }

        /**
         * Margins are in dp and are converted to px. Missing info gives -1, the same value as the
         * AUTO constant.
         */
        private int getLeftOffsetBySeparatorLineInfo(JSONObject jsonSeparatorLineInfo) {
            return jsonSeparatorLineInfo != null && jsonSeparatorLineInfo.has("leftSeparatorMargin") ? ViewUtils.dip2px(getContext(), jsonSeparatorLineInfo.optInt("leftSeparatorMargin")) : DIVIDER_TYPE_AUTO;
        }

        private int getRightOffsetBySeparatorLineInfo(JSONObject jsonSeparatorLineInfo) {
            return jsonSeparatorLineInfo != null && jsonSeparatorLineInfo.has("rightSeparatorMargin") ? ViewUtils.dip2px(getContext(), jsonSeparatorLineInfo.optInt("rightSeparatorMargin")) : DIVIDER_TYPE_AUTO;
        }

        /**
         * Translates a framework row that counts the header into the section's own cell index.
         * With a header, a footer and 3 cells, row 0 is the header, rows 1 to 3 are cells 0 to 2,
         * and row 4 is the footer because 4 - 1 >= 3. Without a header, row 3 is the footer and
         * cells keep their index.
         */
        private Pair<JSONObject, Integer> getSeparatorLineInfoForAnyCell(int section, int row) {
            boolean hasHeaderCell = hasHeaderForSection(section);
            boolean hasFooterCell = hasFooterForSection(section);
            boolean isHeaderCell = hasHeaderCell && row == 0;
            int rowCount = getRowCount(section);
            boolean isFooterCell;
            if (hasFooterCell && hasHeaderCell) {
                isFooterCell = row - 1 >= rowCount;
            } else {
                isFooterCell = row >= rowCount;
            }

            Pair<JSONObject, Integer> pair;
            if (isHeaderCell) {
                pair = new Pair<>(getSeparatorLineInfoForHeader(section), getHeaderSeparatorLineStyle(section));
            } else if (isFooterCell) {
                pair = new Pair<>(getSeparatorLineInfoForFooter(section), getFooterSeparatorLineStyle(section));
            } else {
                int r = row;
                if (hasHeaderCell) {
                    r--;
                }
                pair = new Pair<>(getSeparatorLineInfo(section, r), getSeparatorLineStyle(section, r));
            }

            return pair;
        }

        /**
         * The style comes from the cell's own code, or AUTO when there is none. Each color and
         * margin is taken from the cell-level separator info when it has the key, and otherwise
         * from the section's. Keys found in neither leave the DividerInfo default.
         */
        @Override
        public DividerInfo getDividerInfo(int section, int row) {

            JSONObject separatorLineInfo = null;
            int style = DIVIDER_TYPE_AUTO;
            Pair<JSONObject, Integer> sep = getSeparatorLineInfoForAnyCell(section, row);
            if (sep != null) {
                separatorLineInfo = sep.first;
                if (sep.second != null) {
                    style = sep.second;
                } else {
                    style = DIVIDER_TYPE_AUTO;
                }
            }

            JSONObject sectionSeparatorLineInfo = getSectionSeparatorLineInfo(section);
            DividerInfo dividerInfo = new DividerInfo();
            if (separatorLineInfo != null || sectionSeparatorLineInfo != null) {
                if (separatorLineInfo != null && separatorLineInfo.has("topLineColor")) {
                    dividerInfo.setTopDividerColor(getTopSeparatorLineColor(separatorLineInfo));
                } else if (sectionSeparatorLineInfo != null && sectionSeparatorLineInfo.has("topLineColor")) {
                    dividerInfo.setTopDividerColor(getTopSeparatorLineColor(sectionSeparatorLineInfo));
                }
                if (separatorLineInfo != null && separatorLineInfo.has("middleLineColor")) {
                    dividerInfo.setMiddleDividerColor(getMiddleSeparatorLineColor(separatorLineInfo));
                } else if (sectionSeparatorLineInfo != null && sectionSeparatorLineInfo.has("middleLineColor")) {
                    dividerInfo.setMiddleDividerColor(getMiddleSeparatorLineColor(sectionSeparatorLineInfo));
                }
                if (separatorLineInfo != null && separatorLineInfo.has("bottomLineColor")) {
                    dividerInfo.setBottomDividerColor(getBottomSeparatorLineColor(separatorLineInfo));
                } else if (sectionSeparatorLineInfo != null && sectionSeparatorLineInfo.has("bottomLineColor")) {
                    dividerInfo.setBottomDividerColor(getBottomSeparatorLineColor(sectionSeparatorLineInfo));
                }
                if (separatorLineInfo != null && separatorLineInfo.has("leftSeparatorMargin")) {
                    dividerInfo.setLeftOffset(getLeftOffsetBySeparatorLineInfo(separatorLineInfo));
                } else if (sectionSeparatorLineInfo != null && sectionSeparatorLineInfo.has("leftSeparatorMargin")) {
                    dividerInfo.setLeftOffset(getLeftOffsetBySeparatorLineInfo(sectionSeparatorLineInfo));
                }
                if (separatorLineInfo != null && separatorLineInfo.has("rightSeparatorMargin")) {
                    dividerInfo.setRightOffset(getRightOffsetBySeparatorLineInfo(separatorLineInfo));
                } else if (sectionSeparatorLineInfo != null && sectionSeparatorLineInfo.has("rightSeparatorMargin")) {
                    dividerInfo.setRightOffset(getRightOffsetBySeparatorLineInfo(sectionSeparatorLineInfo));
                }
            }
            dividerInfo.setStyle(intToStyle(style));
            return dividerInfo;
        }

        /**
         * Unknown codes map to AUTO, the same as -1.
         */
        private DividerInfo.DividerStyle intToStyle(int styleInt) {
            DividerInfo.DividerStyle style;
            switch (styleInt) {
                case DIVIDER_TYPE_AUTO:
                    style = DividerInfo.DividerStyle.AUTO;
                    break;
                case DIVIDER_TYPE_NONE:
                    style = DividerInfo.DividerStyle.NONE;
                    break;
                case DIVIDER_TYPE_TOP:
                    style = DividerInfo.DividerStyle.TOP;
                    break;
                case DIVIDER_TYPE_MIDDLE:
                    style = DividerInfo.DividerStyle.MIDDLE;
                    break;
                case DIVIDER_TYPE_BOTTOM:
                    style = DividerInfo.DividerStyle.BOTTOM;
                    break;
                case DIVIDER_TYPE_SINGLE:
                    style = DividerInfo.DividerStyle.SINGLE;
                    break;
                default:
                    style = DividerInfo.DividerStyle.AUTO;
                    break;
            }
            return style;
        }

        private JSONObject getSectionSeparatorLineInfo(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return sectionItem != null && sectionItem.sectionInfo != null ? sectionItem.sectionInfo.optJSONObject("separatorLineInfo") : null;
        }

        private JSONObject getSeparatorLineInfo(int sectionPosition, int rowPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            return getSeparatorLineInfo(sectionItem, rowPosition);
        }

        private JSONObject getSeparatorLineInfo(PicassoModuleSectionItem sectionItem, int rowPosition) {
            PicassoModuleCellItemInterface cellItem = getCellItem(sectionItem, rowPosition);
            return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, cellItem);
        }


        private JSONObject getSeparatorLineInfoForHeader(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            PicassoModuleCellItemInterface headerCell = null;
            if (sectionItem != null) {
                headerCell = sectionItem.headerCellItem;
            }

            return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, headerCell);
        }

        private JSONObject getSeparatorLineInfoForFooter(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPosition);
            PicassoModuleCellItemInterface footerCell = null;
            if (sectionItem != null) {
                footerCell = sectionItem.footerCellItem;
            }
            return getJsonSeparatorLineInfoFromSectionItemCellItem(sectionItem, footerCell);
        }

        private PicassoModuleCellItemInterface getCellItem(PicassoModuleSectionItem sectionItem, int rowPosition) {
            PicassoModuleCellItemInterface cellItem = null;
            if (sectionItem != null && sectionItem.cellItemList != null && rowPosition >= 0 && rowPosition < sectionItem.cellItemList.size()) {
                cellItem = sectionItem.cellItemList.get(rowPosition);
            }
            return cellItem;
        }

        /**
         * The cell info's separatorLineInfo takes precedence, and the section's is the fallback.
         */
        private JSONObject getJsonSeparatorLineInfoFromSectionItemCellItem(PicassoModuleSectionItem sectionItem, PicassoModuleCellItemInterface cellItem) {
            JSONObject jsonSeparatorLineInfo = null;
            if (cellItem != null && cellItem.getCellInfo() != null) {
                jsonSeparatorLineInfo = cellItem.getCellInfo().optJSONObject("separatorLineInfo");
            }
            if (jsonSeparatorLineInfo == null) {
                if (sectionItem.sectionInfo != null) {
                    jsonSeparatorLineInfo = sectionItem.sectionInfo.optJSONObject("separatorLineInfo");
                }
            }
            return jsonSeparatorLineInfo;
        }

        /**
         * Returns hover settings only for cells flagged isHover. It returns null for missing
         * cells, for headers or footers without items, for other cell types and for cells without
         * info.
         */
        @Override
        public TopPositionInterface.TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row) {
            final PicassoModuleCellItemInterface cellItem;
            if (cellType == CellType.NORMAL) {
                cellItem = getCellItem(section, row);
            } else if (cellType == CellType.HEADER) {
                PicassoModuleSectionItem sectionItem = getSectionItem(section);
                if (sectionItem != null && sectionItem.headerCellItem != null) {
                    cellItem = sectionItem.headerCellItem;
                } else {
                    return null;
                }
            } else if (cellType == CellType.FOOTER) {
                PicassoModuleSectionItem sectionItem = getSectionItem(section);
                if (sectionItem != null && sectionItem.footerCellItem != null) {
                    cellItem = sectionItem.footerCellItem;
                } else {
                    return null;
                }
            } else {
                return null;
            }

            if (cellItem == null) {
                return null;
            }
            JSONObject cellInfo = cellItem.getCellInfo();
            if (cellInfo == null)
                return null;

            boolean enableHover = cellItem.getCellItemData().isHover;
            boolean alwaysHover = cellInfo.optBoolean("alwaysHover");
            int hoverOffset = ViewUtils.dip2px(getContext(),cellInfo.optInt("hoverOffset"));
            boolean autoStopHover = cellInfo.optBoolean("autoStopHover");
            // The integer indexes AutoStopHoverType.values() directly. The stop type below then
            // shifts it by one into AutoStopTop, so hover type 0 becomes AutoStopTop.values()[1].
            // Without autoStopHover, the stop type is NONE.
            PMConstant.AutoStopHoverType autoStopHoverType = PMConstant.AutoStopHoverType.values()[cellInfo.optInt("autoStopHoverType")];
            int zPosition = cellInfo.optInt("zPosition");
            final String hoverStatusChangedCallBack = cellInfo.optString("hoverStatusChangedCallBack");

            if (enableHover) {
                TopPositionInterface.TopPositionInfo info = new TopPositionInterface.TopPositionInfo();
                if (alwaysHover) {
                    info.startTop = TopPositionInterface.AutoStartTop.ALWAYS;
                } else {
                    info.startTop = TopPositionInterface.AutoStartTop.SELF;
                }
                if(autoStopHover){
                    info.stopTop = TopPositionInterface.AutoStopTop.values()[autoStopHoverType.ordinal()+1];
                }else{
                    info.stopTop = TopPositionInterface.AutoStopTop.NONE;
                }
                info.zPosition = zPosition;
                info.offset = hoverOffset;
                // Each hover state change sends the state's ordinal to the controller method named
                // in the cell info, when a host and a name exist.
                info.onTopStateChangeListener = new TopPositionInterface.OnTopStateChangeListener() {
                    @Override
                    public void onTopStageChanged(CellType cellType, int section, int row, TopLinearLayoutManager.TopState state) {
                        if (host != null && !TextUtils.isEmpty(hoverStatusChangedCallBack)) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("hoverStatus", state.ordinal());
                            } catch (JSONException e) {
                            }
                            host.callControllerMethod(hoverStatusChangedCallBack, params);
                        }

                    }
                };
                return info;
            } else {
                return null;
            }
        }

        /**
         * A view type counts as a bottom view when the struct has BOTTOM hover info for it whose
         * viewType matches.
         */
        @Override
        public boolean isBottomView(int viewType) {
            HoverInfo hoverInfo = mCurrentModuleStruct.getHoverTopInfo(PMConstant.HoverType.BOTTOM, viewType, PMConstant.DefaultCellType.CELL);
            return hoverInfo != null && hoverInfo.viewType == viewType;
        }

        /**
         * This getter and the header and footer versions return the page container only when it
         * implements SetBottomFunctionInterface, and null otherwise.
         */
        @Override
        public SetBottomFunctionInterface getSetBottomFunctionInterface() {
            return pageContainer instanceof SetBottomFunctionInterface ? (SetBottomFunctionInterface) pageContainer : null;
        }

        @Override
        public boolean isHeaderBottomView(int viewType) {
            HoverInfo hoverInfo = mCurrentModuleStruct.getHoverTopInfo(PMConstant.HoverType.BOTTOM, viewType, PMConstant.DefaultCellType.HEADER);
            return hoverInfo != null && hoverInfo.viewType == viewType;
        }

        @Override
        public SetBottomFunctionInterface getHeaderSetBottomFunctionInterface() {
            return pageContainer instanceof SetBottomFunctionInterface ? (SetBottomFunctionInterface) pageContainer : null;
        }

        @Override
        public boolean isFooterBottomView(int viewType) {
            HoverInfo hoverInfo = mCurrentModuleStruct.getHoverTopInfo(PMConstant.HoverType.BOTTOM, viewType, PMConstant.DefaultCellType.FOOTER);
            return hoverInfo != null && hoverInfo.viewType == viewType;
        }

        @Override
        public SetBottomFunctionInterface getFooterSetBottomFunctionInterface() {
            return pageContainer instanceof SetBottomFunctionInterface ? (SetBottomFunctionInterface) pageContainer : null;
        }

        @Override
        public final CellStatus.LoadingMoreStatus loadingMoreStatus() {
            return mLoadingMoreStatus;
        }

        @Override
        public final CellStatus.LoadingStatus loadingStatus() {
            return mLoadingStatus;
        }

        /**
         * A retry marks the on-screen struct LOADING before asking the host to retry.
         */
        @Override
        public View.OnClickListener loadingRetryListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentModuleStruct.loadingStatus = CellStatus.LoadingStatus.LOADING;
                    host.retryForLoadingFail();
                }
            };
        }

        /**
         * Marking the current struct LOADING feeds painting's check, which resets the loading-more
         * footer only when either struct is neither LOADING nor FAILED.
         */
        @Override
        public View.OnClickListener loadingMoreRetryListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
                    host.needLoadMore();
                }
            };
        }

        /**
         * When the framework binds the loading-more cell in the LOADING state, the current struct
         * is marked LOADING and more data is requested from the host.
         */
        @Override
        public void onBindView(CellStatus.LoadingMoreStatus loadingMoreStatus) {
            if (CellStatus.LoadingMoreStatus.LOADING == loadingMoreStatus) {
                mCurrentModuleStruct.loadingMoreStatus = CellStatus.LoadingMoreStatus.LOADING;
                host.needLoadMore();
            }
        }

        @Override
        public int getHeaderViewType(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            return sectionItem.headerCellItem.getCellItemData().viewType;
        }

        /**
         * A fixed header view type count reported to the framework. Footers report their own fixed
         * count.
         */
        @Override
        public int getHeaderViewTypeCount() {
            return 10000;
        }

        @Override
        public boolean hasHeaderForSection(int sectionPostion) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPostion);
            return sectionItem != null && sectionItem.headerCellItem != null;
        }

        /**
         * Headers and footers get full width and wrap-content height when the widget sets no
         * layout params.
         */
        @Override
        public View onCreateHeaderView(ViewGroup parent, int viewType) {
            View mCellView = createViewByViewType(viewType, PMConstant.DefaultCellType.HEADER);
            if (mCellView != null && mCellView.getLayoutParams() == null)
                mCellView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return mCellView;
        }

        /**
         * Header clicks report row -1 through clickCell, and footer clicks use -2.
         */
        @Override
        public void updateHeaderView(final View view, final int sectionPosition, ViewGroup parent) {
            final PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            updateCellView(view, sectionItem.headerCellItem);
            if (view instanceof PMBaseMarginView) {
                ((PMBaseMarginView) view).setSectionRow(sectionPosition, HEADER_FOOTER_ROW_INDEX);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCell(sectionPosition, HEADER_FOOTER_ROW_INDEX, sectionItem.headerCellItem);
                }
            });
        }

        @Override
        public boolean hasFooterForSection(int sectionPostion) {
            PicassoModuleSectionItem sectionItem = getSectionItem(sectionPostion);
            return sectionItem != null && sectionItem.footerCellItem != null;
        }

        @Override
        public int getFooterViewType(int sectionPosition) {
            PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            return sectionItem.footerCellItem.getCellItemData().viewType;
        }

        @Override
        public int getFooterViewTypeCount() {
            return 1000;
        }

        @Override
        public View onCreateFooterView(ViewGroup parent, int viewType) {
            View mCellView = createViewByViewType(viewType, PMConstant.DefaultCellType.FOOTER);
            if (mCellView != null && mCellView.getLayoutParams() == null)
                mCellView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return mCellView;
        }

        @Override
        public void updateFooterView(final View view, final int sectionPosition, ViewGroup parent) {
            final PicassoModuleSectionItem sectionItem = mSectionItemList.get(sectionPosition);
            updateCellView(view, sectionItem.footerCellItem);
            if (view instanceof PMBaseMarginView) {
                ((PMBaseMarginView) view).setSectionRow(sectionPosition, HEADER_FOOTER_ROW_INDEX - 1);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCell(sectionPosition, HEADER_FOOTER_ROW_INDEX - 1, sectionItem.footerCellItem);
                }
            });
        }

        /**
         * A new empty view is built on each call. It shows moduleInfo's emptyMessage when one is
         * present.
         */
        @Override
        public View emptyView() {
            PMEmptyView emptyView = new PMEmptyView(getContext());
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mCurrentModuleStruct != null && mCurrentModuleStruct.moduleInfo != null && !TextUtils.isEmpty(mCurrentModuleStruct.moduleInfo.optString("emptyMessage"))) {
                emptyView.setEmptyText(mCurrentModuleStruct.moduleInfo.optString("emptyMessage"));
            }
            return emptyView;
        }

        @Override
        public ItemClickInterface.OnItemClickListener getOnItemClickListener() {
            return new ItemClickInterface.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int section, int row) {
                    // Rows clicked in the list index cellItemList directly.
                    PicassoModuleSectionItem sectionItem = mSectionItemList.get(section);
                    PicassoModuleCellItemInterface cellItem = sectionItem.cellItemList.get(row);
                    clickCell(section, row, cellItem);
                }
            };
        }

        /**
         * Only normal cell items react to clicks. The listener receives index, row, section, the
         * viewInfo "data" (or {}) and the injected context (or {}).
         */
        private void clickCell(int section, int row, PicassoModuleCellItemInterface cellItem) {
            if (cellItem instanceof PicassoModuleNormalCellItem) {
                PicassoModuleNormalCellItem normalCellItem = (PicassoModuleNormalCellItem) cellItem;
                PicassoModuleViewItemInterface viewItem = normalCellItem;
                PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();
                JSONObject viewInfo = viewItemData.viewInfo;
                JSONObject params = new JSONObject();
                try {
                    params.put("index", PicassoAgent.this.index);
                    params.put("row", row);
                    params.put("section", section);
                    params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                    params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                } catch (JSONException e) {

                }
                viewItem.getViewItemData().clickItemListener.onItemClick(viewItem, viewItemData, params);
            }
        }

        /**
         * Null when there are no sections. Otherwise the list is indexed directly.
         */
        private PicassoModuleSectionItem getSectionItem(int section) {
            return mSectionItemList == null || mSectionItemList.size() == 0 ? null : mSectionItemList.get(section);
        }

        private PicassoModuleCellItemInterface getCellItem(int section, int row) {
            PicassoModuleSectionItem sectionItem = getSectionItem(section);
            return sectionItem == null || sectionItem.cellItemList == null || sectionItem.cellItemList.size() == 0 ? null : sectionItem.cellItemList.get(row);
        }

        private Object getCellValue(int section, int row, String key) {
            PicassoModuleCellItemInterface cellItem = getCellItem(section, row);
            return cellItem != null && cellItem.getCellInfo() != null ? cellItem.getCellInfo().opt(key) : null;
        }

        /**
         * Module appear notices need PX scope, and disappear notices need COMPLETE scope. Both
         * also need a host and enableOnScreenNotice. DOWN maps to ScrollInFromTop, and UP maps to
         * ScrollInFromBottom.
         */
        @Override
        public void onAppear(ExposeScope exposeScope, ScrollDirection direction) {
            if (exposeScope == ExposeScope.PX && host != null && enableOnScreenNotice) {
                PMConstant.ModuleOnAppearType type;
                if (ScrollDirection.DOWN == direction) {
                    type = PMConstant.ModuleOnAppearType.ScrollInFromTop;
                } else if (ScrollDirection.UP == direction) {
                    type = PMConstant.ModuleOnAppearType.ScrollInFromBottom;
                } else if (ScrollDirection.PAGE_RESUME == direction) {
                    type = PMConstant.ModuleOnAppearType.PageBack;
                } else {
                    type = PMConstant.ModuleOnAppearType.Appear;
                }
                host.onAppear(type);
            }
        }

        /**
         * UP maps to ScrollOutFromTop and DOWN to ScrollOutFromBottom. Page moves map to Goahead
         * and Goback.
         */
        @Override
        public void onDisappear(ExposeScope exposeScope, ScrollDirection direction) {
            if (exposeScope == ExposeScope.COMPLETE && host != null && enableOnScreenNotice) {
                PMConstant.ModuleOnDisappearType type;
                if (ScrollDirection.UP == direction) {
                    type = PMConstant.ModuleOnDisappearType.ScrollOutFromTop;
                } else if (ScrollDirection.DOWN == direction) {
                    type = PMConstant.ModuleOnDisappearType.ScrollOutFromBottom;
                } else if (ScrollDirection.PAGE_AHEAD == direction) {
                    type = PMConstant.ModuleOnDisappearType.Goahead;
                } else if (ScrollDirection.PAGE_BACK == direction) {
                    type = PMConstant.ModuleOnDisappearType.Goback;
                } else {
                    type = PMConstant.ModuleOnDisappearType.Disappear;
                }
                host.onDisappear(type);
            }
        }

        /**
         * Module and cell exposure both use PX scope, count at most once, and have no minimum
         * exposure or stay time.
         */
        @Override
        public ExposeScope getExposeScope() {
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

        /**
         * Writes a model-view statistic from moduleInfo's viewMgeInfo, on the channel named by its
         * category, with its bid and cid and the lab values that PMUtils builds.
         */
        @Override
        public void onExposed(int exposeCount) {
            if (mCurrentModuleStruct != null && mCurrentModuleStruct.moduleInfo != null) {
                JSONObject jsonViewMgeInfo = mCurrentModuleStruct.moduleInfo.optJSONObject("viewMgeInfo");
                if (jsonViewMgeInfo != null) {
                    Map<String, Object> valLab = PMUtils.getMgeInfoLab(jsonViewMgeInfo);
                    String page_info_key = AppUtil.generatePageInfoKey(getHostFragment().getActivity());
                    Statistics.getChannel(jsonViewMgeInfo.optString("category")).writeModelView(page_info_key, jsonViewMgeInfo.optString("bid"), valLab, jsonViewMgeInfo.optString("cid"));
                }
            }
        }

        @Override
        public ExposeScope getExposeScope(int section, int row) {
            return ExposeScope.PX;
        }

        @Override
        public int maxExposeCount(int section, int row) {
            return 1;
        }

        @Override
        public long exposeDuration(int section, int row) {
            return 0;
        }

        @Override
        public long stayDuration(int section, int row) {
            return 0;
        }

        /**
         * The cell item is first told its position, and then its viewMgeInfo is logged.
         */
        @Override
        public void onExposed(int section, int row, int exposeCount) {
            PicassoModuleCellItemInterface cellItem = getCellItem(section, row);
            if (cellItem != null) {
                cellItem.onExpose(section, row);
            }
            if (cellItem != null && cellItem.getCellInfo() != null) {
                JSONObject jsonViewMgeInfo = cellItem.getCellInfo().optJSONObject("viewMgeInfo");
                exposeView(jsonViewMgeInfo);
            }
        }

        private void exposeView(JSONObject jsonViewMgeInfo) {
            PMViewUtils.exposeView(jsonViewMgeInfo, getHostFragment().getActivity());
        }

        @Override
        public ExposeScope getExtraCellExposeScope(int section, CellType cellType) {
            return ExposeScope.PX;
        }

        @Override
        public int maxExtraExposeCount(int section, CellType cellType) {
            return 1;
        }

        @Override
        public long extraCellExposeDuration(int section, CellType cellType) {
            return 0;
        }

        @Override
        public long extraCellStayDuration(int section, CellType cellType) {
            return 0;
        }

        /**
         * The header item is told row -1 and the footer item row -2, matching the click indices.
         */
        @Override
        public void onExtraCellExposed(int section, CellType cellType, int exposeCount) {
            if (cellType == CellType.HEADER || cellType == CellType.FOOTER) {
                PicassoModuleSectionItem sectionItem = getSectionItem(section);
                if (sectionItem != null && sectionItem.headerCellItem != null && cellType == CellType.HEADER) {
                    sectionItem.headerCellItem.onExpose(section, HEADER_FOOTER_ROW_INDEX);
                    JSONObject jsonViewMgeInfo = sectionItem.headerCellItem.getCellInfo().optJSONObject("viewMgeInfo");
                    exposeView(jsonViewMgeInfo);
                } else if (sectionItem != null && sectionItem.footerCellItem != null && cellType == CellType.FOOTER) {
                    sectionItem.footerCellItem.onExpose(section, HEADER_FOOTER_ROW_INDEX - 1);
                    JSONObject jsonViewMgeInfo = sectionItem.footerCellItem.getCellInfo().optJSONObject("viewMgeInfo");
                    exposeView(jsonViewMgeInfo);
                }
            }
        }


    }

    /**
     * Dialog owned by the agent. It is destroyed and cleared in onDestroy.
     */
    public PMDialog pmDialog;

}
