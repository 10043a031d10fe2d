/*
 * Runs a Shield fragment whose agents are module names saved in shared preferences, one per
 * section, falling back to a demo welcome module when none are saved. onCreate first connects to a
 * debug server when the token or serverip parameter is set, forwarding each live-load JSON message
 * to PicassoModuleDebug. It then seeds the whiteboard and module list from preferences. reset
 * rereads both and then calls resetAgents(null). onDestroy ends the live-load subscription.
 */
package com.dianping.picassomodule.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassomodule.objects.PicassoDebugData;
import com.dianping.picassomodule.utils.PicassoModuleDebug;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.framework.ShieldConfig;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.voyager.fragment.CommonShieldFragment;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class PMPlaygroundFragment extends CommonShieldFragment {

    /**
     * One row per section, each holding one module name; null means nothing was saved.
     */
    private String[][] agents;
    private Subscription mDebugSubscription;
    private List<PMSettingFragment.WhiteBoardInfo> listWhiteboard = new ArrayList<>();
    private List<String> listModules = new ArrayList<>();

    private String server;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServer();
        initWhiteboard();
        initModules();
        // Shows a centered snackbar when PicassoManager is not debuggable; the setup above has
        // already run.
        if (!PicassoManager.isDebuggable()) {
            new SnackbarBuilder(getActivity(), "请使用debug包进行调试", 0).setGravity
                    (Gravity.CENTER).show();
        }
    }

    public void startServer(){
        server  = debugServer();
        // Without a server address nothing is started or subscribed, so mDebugSubscription stays
        // null.
        if (!TextUtils.isEmpty(server)) {
            PicassoManager.startDebugServiceDomain(server);
            // Each message is parsed into PicassoDebugData and passed on. The subscription is kept
            // so onDestroy can end it.
            mDebugSubscription = LiveLoadOldClient.instance().liveLoadSignal().subscribe(new Action1<JSONObject>() {
                @Override
                public void call(JSONObject picassoData) {
                    PicassoDebugData debugData = PicassoDebugData.parseFromJson(picassoData);
                    PicassoModuleDebug.getInstance().picassoJSFileChanged(debugData);
                }
            });
            LiveLoadOldClient.instance().sendMessage("newconnection", 2);
        }
    }

    protected String debugServer() {
        String portStr = getStringParam("token");
        String ip = getStringParam("serverip");
        if (TextUtils.isEmpty(portStr) && !TextUtils.isEmpty(ip)) {
            portStr = "http://" + ip;
        }

        if (!TextUtils.isEmpty(portStr)) {
            return portStr;
        }
        return null;
    }

    public void reset() {
        // 重新读取白板和模块配置，并重置 agents。
        initWhiteboard();
        initModules();
        resetAgents(null);
    }

    private void initWhiteboard() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        // An empty value splits into one empty string, which the isEmpty check below skips.
        String wbStr = prefs.getString("picasso_modules_playground_whiteboard", "");
        List<String> listWithKey = Arrays.asList(wbStr.split(","));
        listWhiteboard = new ArrayList<>();
        for (String withKey : listWithKey) {
            if (!TextUtils.isEmpty(withKey)) {
                // Entries need exactly one slash, e.g. "city/1" stores "1" under "city", while
                // "a/b/c" or "a" are ignored. Values go in as strings.
                String[] listStr = withKey.split("/");
                if (listStr.length == 2) {
                    getWhiteBoard().putString(listStr[0], listStr[1]);
                }
            }
        }
    }

    private void initModules() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        String wbStr = prefs.getString("picasso_modules_playground_modules", "");
        // Example: "A/x,B/y" gives agents {{"A/x"},{"B/y"}}, putting each module in its own
        // section.
        if (!TextUtils.isEmpty(wbStr)) {
            listModules = new ArrayList<>(Arrays.asList(wbStr.split(",")));
        } else {
            listModules = new ArrayList<>();
        }
        if (listModules.size() == 0) {
            agents = null;
        } else {
            agents = new String[listModules.size()][1];
            for (int i = 0; i < listModules.size(); i++) {
                agents[i] = new String[]{listModules.get(i)};
            }
        }
    }

    @Override
    protected ArrayList<AgentListConfig> generaterDefaultConfigAgentList() {
        List<ArrayList<String>> agentInfoList;
        String[] sectionAgents;

        agentInfoList = new ArrayList<>();
        // The fallback is written back into agents, so later calls reuse it until initModules runs
        // again.
        if (agents == null) {
            agents = new String[][]{{"PicassoModuleDemo/picasso_module_demo_welcome_module"}};
        }
        // Copies each row into an ArrayList, since AgentConfigParser.getShieldConfig takes a list
        // of lists.
        for (int i = 0; i < agents.length; i++) {
            sectionAgents = agents[i];
            ArrayList<String> sectionAgentList = new ArrayList<String>();
            for (int j = 0; j < sectionAgents.length; j++) {
                sectionAgentList.add(sectionAgents[j]);
            }
            agentInfoList.add(sectionAgentList);
        }

        ArrayList<AgentListConfig> agentListConfigs = new ArrayList<>();
        if (agentInfoList != null) {
            // A single config that is always shown; its group config is parsed from agentInfoList
            // each time it is requested.
            agentListConfigs.add(new ShieldConfig() {
                @Override
                public boolean shouldShow() {
                    return true;
                }

                @Override
                public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                    return AgentConfigParser.getShieldConfig(agentInfoList);
                }
            });
        }
        return agentListConfigs;
    }


    @Override
    public void onDestroy() {
        // Stops forwarding live-load messages once the fragment is destroyed. Nulling the field
        // avoids a second unsubscribe.
        if (mDebugSubscription != null) {
            mDebugSubscription.unsubscribe();
            mDebugSubscription = null;
        }
        super.onDestroy();
    }

}
