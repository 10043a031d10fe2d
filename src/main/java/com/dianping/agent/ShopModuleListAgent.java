package com.dianping.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.apimodel.LoadmodulesinfoBin;
import com.dianping.base.widget.MeasuredGridView;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.model.WedModuleInfoDo;
import com.dianping.model.WorkbenchModuleInfoDo;
import com.dianping.shield.viewcell.BaseViewCell;
import com.dianping.utils.ShopModuleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The module grid of the home page: the modules open to the shop (loadmodulesinfo.bin), four a
 * row; a tap opens the module's url (ShopModuleAdapter). Fetched on create and on each resume.
 */
public class ShopModuleListAgent extends HoloAgent {

    private static final int COLUMNS = 4;

    private final List<WedModuleInfoDo> openModules = new ArrayList<WedModuleInfoDo>();
    private MApiRequest request;

    public ShopModuleListAgent(Fragment fragment, FeatureBridgeInterface featureBridgeInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, featureBridgeInterface, pageContainerInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendModulesRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendModulesRequest();
    }

    private void sendModulesRequest() {
        if (request != null) {
            return;
        }
        LoadmodulesinfoBin bin = new LoadmodulesinfoBin();
        bin.cacheType = CacheType.DISABLED;
        request = bin.getRequest();
        mapiService().exec(request, new ModelRequestHandler<WorkbenchModuleInfoDo>() {
            @Override
            public void onRequestFinish(MApiRequest<WorkbenchModuleInfoDo> req, WorkbenchModuleInfoDo result) {
                request = null;
                if (result != null && result.isPresent) {
                    openModules.clear();
                    if (result.openModules != null) {
                        openModules.addAll(Arrays.asList(result.openModules));
                    }
                    updateAgentCell();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<WorkbenchModuleInfoDo> req, SimpleMsg simpleMsg) {
                request = null;
            }
        });
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        return new ModuleListViewCell(getContext());
    }

    private class ModuleListViewCell extends BaseViewCell {

        private ShopModuleAdapter adapter;

        ModuleListViewCell(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return openModules.isEmpty() ? 0 : 1;
        }

        @Override
        public int getRowCount(int section) {
            return openModules.isEmpty() ? 0 : 1;
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            MeasuredGridView gridView = new MeasuredGridView(getContext());
            gridView.setNumColumns(COLUMNS);
            gridView.setBackgroundColor(0xFFFFFFFF);
            adapter = new ShopModuleAdapter(getContext(), openModules);
            gridView.setAdapter(adapter);
            return gridView;
        }

        @Override
        public void updateView(View view, int section, int row, ViewGroup parent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
