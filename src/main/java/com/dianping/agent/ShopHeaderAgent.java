package com.dianping.agent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.apimodel.GetshopaccountinfoBin;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.model.ShopAccountInfoDo;
import com.dianping.model.SimpleMsg;
import com.dianping.shield.viewcell.BaseViewCell;

/**
 * The head of the home page: the logo and name of the signed-in account's shop, how many shops it
 * manages and its categories (getshopaccountinfo.bin), fetched on create and on each resume.
 */
public class ShopHeaderAgent extends HoloAgent {

    private ShopAccountInfoDo shopAccountInfo;
    private MApiRequest request;

    public ShopHeaderAgent(Fragment fragment, FeatureBridgeInterface featureBridgeInterface, PageContainerInterface pageContainerInterface) {
        super(fragment, featureBridgeInterface, pageContainerInterface);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendShopInfoRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendShopInfoRequest();
    }

    private void sendShopInfoRequest() {
        if (request != null) {
            return;
        }
        GetshopaccountinfoBin bin = new GetshopaccountinfoBin();
        bin.cacheType = CacheType.DISABLED;
        request = bin.getRequest();
        mapiService().exec(request, new ModelRequestHandler<ShopAccountInfoDo>() {
            @Override
            public void onRequestFinish(MApiRequest<ShopAccountInfoDo> req, ShopAccountInfoDo result) {
                request = null;
                if (result != null && result.isPresent) {
                    shopAccountInfo = result;
                    updateAgentCell();
                }
            }

            @Override
            public void onRequestFailed(MApiRequest<ShopAccountInfoDo> req, SimpleMsg simpleMsg) {
                request = null;
            }
        });
    }

    @Override
    public SectionCellInterface getSectionCellInterface() {
        return new ShopHeaderViewCell(getContext());
    }

    private class ShopHeaderViewCell extends BaseViewCell {

        private DPNetworkImageView logoView;
        private TextView nameView;
        private TextView infoView;

        ShopHeaderViewCell(Context context) {
            super(context);
        }

        @Override
        public int getSectionCount() {
            return shopAccountInfo == null ? 0 : 1;
        }

        @Override
        public int getRowCount(int section) {
            return shopAccountInfo == null ? 0 : 1;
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
            Context context = getContext();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xFFFFFFFF);
            int padding = (int) (15 * density);
            layout.setPadding(padding, padding, padding, padding);
            logoView = new DPNetworkImageView(context);
            int size = (int) (56 * density);
            layout.addView(logoView, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            nameView = new TextView(context);
            nameView.setTextColor(0xFF333333);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            texts.addView(nameView);
            infoView = new TextView(context);
            infoView.setTextColor(0xFF999999);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(infoView);
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return layout;
        }

        @Override
        public void updateView(View view, int section, int row, ViewGroup parent) {
            if (shopAccountInfo == null) {
                return;
            }
            logoView.setImage(shopAccountInfo.logoPath);
            nameView.setText(shopAccountInfo.shopName);
            StringBuilder info = new StringBuilder();
            if (shopAccountInfo.shopNum > 1) {
                info.append("共").append(shopAccountInfo.shopNum).append("家门店");
            }
            if (shopAccountInfo.categoryTags != null && shopAccountInfo.categoryTags.length > 0) {
                if (info.length() > 0) {
                    info.append("  ");
                }
                info.append(TextUtils.join(" | ", shopAccountInfo.categoryTags));
            }
            infoView.setText(info);
            infoView.setVisibility(info.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
