/*
 * Shows a card with two order figures and opens the order list when either figure is tapped. The
 * agent fetches shop data with caching disabled, on create and again on every resume. It stores a
 * usable reply in moduleListDo and asks the framework to refresh its cell. The inner view cell
 * reads that shared field to decide whether to show anything and which names and numbers to show.
 * Until a reply with a list arrives, the cell reports no sections. A failed request leaves
 * whatever was stored before.
 */
package com.dianping.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.andriod_wedmer_home.R;
import com.dianping.apimodel.GetshopdataBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.ShopDataModuleListDo;
import com.dianping.model.SimpleMsg;
import com.dianping.shield.viewcell.BaseViewCell;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.widget.view.NovaLinearLayout;

public class ShopOrderRemindAgent extends HoloAgent {

    /**
     * Sent as the frommodule query value of the order list scheme: 1 from the first dashboard
     * block and 2 from the second.
     */
    public final int ORDER_LIST_SOURCE_FROM_NEW_ORDER = 1;
    public final int ORDER_LIST_SOURCE_FROM_MISSED_CALL = 2;

    /**
     * Last stored reply, and null until the first reply that carries a list. The view cell reads
     * it on every count and update, so each later reply with a list replaces what the card shows.
     */
    ShopDataModuleListDo moduleListDo;

    public ShopOrderRemindAgent(Fragment fragment, FeatureBridgeInterface featureBridgeInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, featureBridgeInterface, pageContainerInterface);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendOrderNumberRequest();
    }

    private void sendOrderNumberRequest() {
        GetshopdataBin getshopdataBin = new GetshopdataBin();
        // Caching is turned off so each call goes to the server rather than returning an earlier
        // stored reply.
        getshopdataBin.cacheType = CacheType.DISABLED;
        mapiService().exec(getshopdataBin.getRequest(), new ModelRequestHandler<ShopDataModuleListDo>() {
            @Override
            public void onRequestFinish(MApiRequest<ShopDataModuleListDo> shopDataModuleListDoMApiRequest, ShopDataModuleListDo result) {
                // Only a reply flagged present is considered; otherwise the stored data stays as
                // it was.
                if (result.isPresent) {
                    // A missing list keeps the stored data. An empty one is stored before the
                    // empty check, so it still counts as data for getSectionCount; only the
                    // refresh is skipped.
                    if (result.shopDataModuleList == null) {
                        return;
                    }
                    moduleListDo = result;
                    if (moduleListDo.shopDataModuleList.length <= 0) {
                        return;
                    }
                    // Asks the framework to rebuild the cell, so the card is drawn again from the
                    // new data.
                    updateAgentCell();
                }
            }

            // Failures are ignored: there is no retry here, and the previous numbers stay on
            // screen.
            @Override
            public void onRequestFailed(MApiRequest<ShopDataModuleListDo> shopDataModuleListDoMApiRequest, SimpleMsg simpleMsg) {
            }
        });
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        return new ShopOrderRemindView(getContext());
    }

    @Override
    public void onResume() {
        // Refetches on each resume so the figures are refreshed whenever the page comes back; the
        // request is issued before the superclass resume runs.
        sendOrderNumberRequest();
        super.onResume();
    }

    private class ShopOrderRemindView extends BaseViewCell {

        private TextView orderNumberNewView;
        private TextView orderNumberPhoneView;
        private TextView orderNumberNewText;
        private TextView orderNumberPhoneText;
        private NovaLinearLayout bookDashboardLayout;
        private NovaLinearLayout phoneDashboardLayout;
        private LinearLayout workbenchDashbord;

        public ShopOrderRemindView(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            // One section with one row once any data is stored and none before, which keeps the
            // card hidden until data exists.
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
            // Inflated without a parent. The looked-up views are kept in fields and used later by
            // updateView, so updateView depends on this method having run first.
            View createView = LayoutInflater.from(getContext()).inflate(R.layout.wedmer_layout_order_remind, null, false);
            workbenchDashbord = (LinearLayout) createView.findViewById(R.id.dashbord);
            orderNumberNewView = (TextView) createView.findViewById(R.id.order_number_new);
            orderNumberPhoneView = (TextView) createView.findViewById(R.id.order_number_phone);
            orderNumberNewText = (TextView) createView.findViewById(R.id.book_dashboardTitle);
            orderNumberPhoneText = (TextView) createView.findViewById(R.id.phone_dashboardTitle);
            return createView;

        }

        @Override
        public void updateView(View createView, int section, int row, ViewGroup parent) {
            // Entry 0 feeds the first (book) block and entry 1 the second (phone) block. With a
            // one-entry list the first block is filled, then reading index 1 throws and is caught,
            // leaving the second block's texts unchanged; click handlers are still attached below.
            try {
                orderNumberNewText.setText(moduleListDo.shopDataModuleList[0].dataModuleName);
                // Concatenating with an empty string turns the data value into its text form
                // before it is set on the view.
                orderNumberNewView.setText("" + moduleListDo.shopDataModuleList[0].data);
                orderNumberPhoneText.setText(moduleListDo.shopDataModuleList[1].dataModuleName);
                orderNumberPhoneView.setText("" + moduleListDo.shopDataModuleList[1].data);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            bookDashboardLayout = (NovaLinearLayout) workbenchDashbord.findViewById(R.id.book_dashboardLayout);

            bookDashboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target is built from the base scheme, the order-list path string
                    // resource and the query frommodule=1, so the URL ends in ?frommodule=1.
                    SchemeUtils.start(getContext(), SchemeUtils.scheme() + getContext().getString(R.string.wedmer_scheme_orderlist) + "?frommodule=" + ORDER_LIST_SOURCE_FROM_NEW_ORDER);
                }
            });

            phoneDashboardLayout = (NovaLinearLayout) workbenchDashbord.findViewById(R.id.phone_dashboardLayout);

            phoneDashboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchemeUtils.start(getContext(), SchemeUtils.scheme() + getContext().getString(R.string.wedmer_scheme_orderlist) + "?frommodule=" + ORDER_LIST_SOURCE_FROM_MISSED_CALL);
                }
            });

        }
    }
}
