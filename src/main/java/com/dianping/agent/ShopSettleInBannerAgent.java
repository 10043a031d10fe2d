/*
 * Shows a shop settle-in progress banner with a step line, a title, a description and a tap
 * target, fed by a server reply read as a generic DPObject. The agent starts a request on create
 * and on each resume, but only when none is pending. shopSettleinRequest doubles as the in-flight
 * marker and is cleared on both success and failure. A successful reply is stored in moduleListDo
 * and the cell is refreshed. The inner view cell shows one row once that field is set and reads
 * Stage, Title, Content and ActionUrl from it.
 */
package com.dianping.agent;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.andriod_wedmer_home.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.shield.viewcell.BaseViewCell;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.StateLineView;

public class ShopSettleInBannerAgent extends HoloAgent implements RequestHandler<MApiRequest, MApiResponse>{

    /**
     * Raw reply object, null until the first success. Each later success replaces it, and failures
     * keep it.
     */
    private DPObject moduleListDo;
    private MApiRequest shopSettleinRequest;

    public ShopSettleInBannerAgent(Fragment fragment, FeatureBridgeInterface featureBridgeInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, featureBridgeInterface, pageContainerInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendShopSettleInRequest();
    }

    private void sendShopSettleInRequest(){
        // Skips the call while an earlier one is still pending, so overlapping create and resume
        // calls do not start duplicate requests.
        if (shopSettleinRequest == null) {
            Uri.Builder builder = Uri.parse("https://api.example/gmop/sales/merchantclaimcbanner.mp").buildUpon();
            shopSettleinRequest = BasicMApiRequest.mapiGet(builder.toString(), CacheType.DISABLED);
            mapiService().exec(shopSettleinRequest, this);

        }
    }

    @Override
    public void onResume() {
        sendShopSettleInRequest();
        super.onResume();
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        moduleListDo = (DPObject)mApiResponse.result();
        // Clearing the pending marker lets the next resume start a new fetch.
        shopSettleinRequest = null;
        updateAgentCell();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only the pending marker is cleared, so the old banner stays on screen and the next
        // resume tries again.
        shopSettleinRequest = null;
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        return new ShopSettleInBannerView(getContext());
    }

    private class ShopSettleInBannerView extends BaseViewCell{

        public ShopSettleInBannerView(Context context) {
            super(context);
        }

        private View settlenView;
        private StateLineView stateLineView;
        private TextView progressDesc;
        private TextView progressAction;

        @Override
        public int getSectionCount() {
            // The banner stays hidden until the first successful reply is stored.
            return moduleListDo == null ? 0 : 1;
        }

        @Override
        public int getRowCount(int section) {
            return moduleListDo == null ? 0 : 1;
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 0;
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            settlenView = LayoutInflater.from(getContext()).inflate(R.layout.wedmer_layout_shop_settlein, null, false);
            stateLineView = (StateLineView) settlenView.findViewById(R.id.settlein_state);
            progressDesc = (TextView) settlenView.findViewById(R.id.progress_desc);
            progressAction = (TextView) settlenView.findViewById(R.id.progress_action);
            return settlenView;
        }

        @Override
        public void updateView(View view, int section, int row, ViewGroup parent) {
            int stage = moduleListDo.getInt("Stage");
            progressDesc.setText(moduleListDo.getString("Title"));
            progressAction.setText(moduleListDo.getString("Content"));
            stateLineView.setMoreDetails(7f, 14f, 2f, 2f, 7f, true);
            stateLineView.setTextColor(R.color.actionbar_title_color, R.color.actionbar_title_color);
            // The server's Stage is lowered by one before being passed as the step, so Stage 1
            // selects step 0 and Stage 3 selects step 2.
            stateLineView.setStep(stage - 1, true);
            settlenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at tap time, so it follows the latest stored reply.
                    // source=wed_app is appended with & when the URL already has a query and with
                    // ? otherwise. For example, page?id=5 becomes page?id=5&source=wed_app and
                    // page becomes page?source=wed_app. An empty or null URL makes the tap do
                    // nothing.
                    String actionUrl = moduleListDo.getString("ActionUrl");
                    if (!TextUtils.isEmpty(actionUrl)){
                        SchemeUtils.start(getContext(), actionUrl + (actionUrl.contains("?") ? "&" : "?") + "source=wed_app");
                    }
                }
            });
        }
    }
}
