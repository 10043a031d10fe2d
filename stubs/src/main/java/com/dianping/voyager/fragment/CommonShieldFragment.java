// Stand-in for the shield page fragment of the vendor page library (voyager): hosts a page's
// agents in a RecyclerView cell manager inside the page container, as the shield framework does.
package com.dianping.voyager.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.AgentHostInterface;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.framework.ShieldAgentManager;
import com.dianping.shield.framework.ShieldConfig;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;

/**
 * A page of agents: the groups given to setShieldConfigInfo (or, without them, the first shown
 * config of generaterDefaultConfigAgentList) become agents whose cells fill the page container's
 * RecyclerView (a plain one without a container). The page's lifecycle reaches the agents.
 */
public class CommonShieldFragment extends Fragment implements AgentHostInterface, FeatureBridgeInterface {

    private final WhiteBoard whiteBoard = new WhiteBoard();
    private SectionRecyclerCellManager cellManager;
    private ShieldAgentManager agentManager;
    protected CommonPageContainer pageContainer;
    private ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfo;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cellManager = new SectionRecyclerCellManager(getContext());
        pageContainer = (CommonPageContainer) getPageContainer();
        if (pageContainer != null) {
            pageContainer.onCreate(savedInstanceState);
        }
        agentManager = new ShieldAgentManager(this, this, pageContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (pageContainer != null) {
            view = pageContainer.onCreateView(inflater, container, savedInstanceState);
        }
        if (pageContainer != null && pageContainer.getAgentContainerView() instanceof RecyclerView) {
            recyclerView = (RecyclerView) pageContainer.getAgentContainerView();
        }
        if (recyclerView == null) {
            recyclerView = new RecyclerView(inflater.getContext());
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        }
        cellManager.setAgentContainerView(recyclerView);
        return view != null ? view : recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageContainer != null) {
            pageContainer.onActivityCreated(savedInstanceState);
        }
        resetAgents(savedInstanceState);
        agentManager.startAgents();
    }

    /**
     * The container the agents are shown in: a page container with loading, error and success
     * states unless a page gives its own.
     */
    public PageContainerInterface<?> getPageContainer() {
        return new CommonPageContainer(getContext());
    }

    /**
     * The agent configs used when no groups were set; the first one that shows is taken.
     */
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        return null;
    }

    public void setShieldConfigInfo(ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfo) {
        this.shieldConfigInfo = shieldConfigInfo;
    }

    @Override
    public void resetAgents() {
        resetAgents(null);
    }

    /**
     * Makes the agents again from the current configs.
     */
    public void resetAgents(Bundle savedInstanceState) {
        if (agentManager == null) {
            return;
        }
        if (shieldConfigInfo == null) {
            ArrayList<AgentListConfig> configs = generaterDefaultConfigAgentList();
            if (configs != null) {
                for (AgentListConfig config : configs) {
                    if (config instanceof ShieldConfig && config.shouldShow()) {
                        shieldConfigInfo = ((ShieldConfig) config).getAgentGroupConfig();
                        break;
                    }
                }
            }
        }
        agentManager.setupAgents(shieldConfigInfo == null ? new ArrayList<ArrayList<ShieldConfigInfo>>() : shieldConfigInfo,
                cellManager, savedInstanceState);
    }

    public CellManagerInterface getCellManager() {
        return cellManager;
    }

    @Override
    public CellManagerInterface getHostCellManager() {
        return cellManager;
    }

    @Override
    public WhiteBoard getWhiteBoard() {
        return whiteBoard;
    }

    public MApiService mapiService() {
        return DPApplication.instance().mapiService();
    }

    /**
     * A parameter of the page: the fragment arguments, then the activity's url query and extras.
     */
    public String getStringParam(String name) {
        if (getArguments() != null && getArguments().get(name) != null) {
            return String.valueOf(getArguments().get(name));
        }
        if (getActivity() == null || getActivity().getIntent() == null) {
            return null;
        }
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter(name) != null) {
            return uri.getQueryParameter(name);
        }
        return intent.getStringExtra(name);
    }

    /**
     * An int parameter of the page, found as getStringParam finds it; defaultValue when it is
     * missing or no number.
     */
    public int getIntParam(String name, int defaultValue) {
        if (getArguments() != null && getArguments().get(name) instanceof Integer) {
            return getArguments().getInt(name);
        }
        if (getActivity() != null && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().get(name) instanceof Integer) {
            return getActivity().getIntent().getIntExtra(name, defaultValue);
        }
        String value = getStringParam(name);
        try {
            return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Whether a merchant is signed in: the account holds an edper. */
    public boolean isLogin() {
        return !TextUtils.isEmpty(DPApplication.instance().accountService().edper());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageContainer != null) {
            pageContainer.onResume();
        }
        agentManager.resumeAgents();
    }

    @Override
    public void onPause() {
        agentManager.pauseAgents();
        if (pageContainer != null) {
            pageContainer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        agentManager.stopAgents();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        agentManager.destroyAgents();
        if (pageContainer != null) {
            pageContainer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agentManager.onActivityResult(requestCode, resultCode, data);
    }

    // FeatureBridgeInterface: the page's title bar belongs to its activity, so these do nothing
    // here but the sign-in.

    @Override
    public void gotoLogin() {
        DPApplication.instance().accountService().login(null);
    }

    @Override
    public void hideTitlebar() {
    }

    @Override
    public void showTitlebar() {
    }

    @Override
    public void setTitleCustomView(View view) {
    }

    @Override
    public void addRightViewItem(View view, String tag, View.OnClickListener listener) {
    }

    @Override
    public void removeAllRightViewItem() {
    }

    @Override
    public void setTitlebarBackground(Drawable drawable) {
    }
}
