// Stand-in for the agent SDK's agent: one section of an agent page, with its cells, lifecycle and
// access to the host's white board and cell manager. An agent may hold child agents of its own configs.
package com.dianping.agentsdk.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.agentsdk.framework.AgentHostInterface;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.shield.framework.ShieldAgentManager;

import java.util.ArrayList;
import java.util.HashMap;

public class HoloAgent {

    protected Fragment fragment;
    protected FeatureBridgeInterface bridge;
    protected PageContainerInterface pageContainer;
    protected String hostName;
    protected HashMap arguments;
    /** The agent's place on its page, in config order. */
    public int index;
    private WhiteBoard ownWhiteBoard;
    private final ArrayList<HoloAgent> childAgents = new ArrayList<>();

    public HoloAgent(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        this.fragment = fragment;
        this.bridge = bridge;
        this.pageContainer = pageContainer;
    }

    public Context getContext() {
        return fragment == null ? null : fragment.getActivity();
    }

    public Fragment getHostFragment() {
        return fragment;
    }

    public FeatureBridgeInterface getFeatureBridge() {
        return bridge;
    }

    public PageContainerInterface getPageContainer() {
        return pageContainer;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public HashMap getArguments() {
        return arguments;
    }

    public void setArguments(HashMap arguments) {
        this.arguments = arguments;
    }

    public WhiteBoard getWhiteBoard() {
        if (fragment instanceof AgentHostInterface) {
            return ((AgentHostInterface) fragment).getWhiteBoard();
        }
        if (ownWhiteBoard == null) {
            ownWhiteBoard = new WhiteBoard();
        }
        return ownWhiteBoard;
    }

    public CellManagerInterface getHostCellManager() {
        return fragment instanceof AgentHostInterface ? ((AgentHostInterface) fragment).getHostCellManager() : null;
    }

    public MApiService mapiService() {
        return DPApplication.instance().mapiService();
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(DPApplication.instance().accountService().token());
    }

    /** The device fingerprint sent with risk-checked requests; none on this build. */
    public String fingerPrint() {
        return "";
    }

    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The cells this agent shows; null for an agent without cells. */
    public SectionCellInterface getSectionCellInterface() {
        return null;
    }

    /** Redraws this agent's cells. */
    public void updateAgentCell() {
        CellManagerInterface cellManager = getHostCellManager();
        if (cellManager != null) {
            cellManager.updateAgentCell(this);
        }
    }

    /** Configs of the child agents; null for an agent without children. */
    public ArrayList<AgentListConfig> generaterConfigs() {
        return null;
    }

    public ArrayList<HoloAgent> getChildAgents() {
        return childAgents;
    }

    /** Rebuilds the child agents from generaterConfigs and lays the page out anew. */
    public void resetAgents(Bundle savedInstanceState) {
        for (HoloAgent child : childAgents) {
            child.onDestroy();
        }
        childAgents.clear();
        childAgents.addAll(ShieldAgentManager.createAgents(generaterConfigs(), fragment, bridge, pageContainer));
        for (HoloAgent child : childAgents) {
            child.onCreate(savedInstanceState);
        }
        if (fragment instanceof AgentHostInterface) {
            ((AgentHostInterface) fragment).resetAgents();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        for (HoloAgent child : childAgents) {
            child.onResume();
        }
    }

    public void onPause() {
        for (HoloAgent child : childAgents) {
            child.onPause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        for (HoloAgent child : childAgents) {
            child.onDestroy();
        }
        childAgents.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (HoloAgent child : childAgents) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Bundle saveInstanceState() {
        return null;
    }
}
