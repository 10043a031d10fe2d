/*
 * Web fragment for shop reviews, showing either one page or a two-page title tab depending on a
 * server flag. onCreate registers on the default EventBus and requests the business-tab flags.
 * When the response's ReputationMt is exactly 1, onCreateActionBar places a ReputationTitleTab in
 * the title container whose tab index picks the URL to load. Otherwise it sets a plain title and
 * loads the first URL, which is also what happens on failure. Red-dot updates arrive as
 * unsubscribed TitleRedDotResult events and show only in the two-tab layout.
 */
package com.dianping.merchant.reputation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.merchant.widget.ReputationTitleTab;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

/**
 * @fun: 门店评价fragment
 */

public class ShopReputationFragment extends NovaTitansFragment implements FullRequestHandle<MApiRequest,
        MApiResponse> {

    /**
     * Starts false and becomes true only when a successful response has ReputationMt equal to 1.
     */
    private boolean hasMT = false;
    /**
     * The business-tab request in flight. Responses are matched by identity and it is cleared on
     * both finish and failure.
     */
    private MApiRequest getBusinessTabReq;
    private ReputationTitleTab reputationTitleTab;
    /**
     * The requested title tab index, default 0. It is applied at once if the tab exists, otherwise
     * when onCreateActionBar creates it.
     */
    private int currentTopIndex;

    /**
     * Set in onViewCreated. onCreateActionBar uses it in the two-tab branch, and that method is
     * called only from the request callbacks after onCreate has sent the request.
     */
    ViewGroup textContainer;

    /**
     * Index 0 is loaded in single-page mode. In two-tab mode the title tab index selects the
     * entry, so tab indexes must be 0 or 1.
     */
    private final String[] REPUTATION_URL = {"https://merchant.example/product/app/dpppm",
            "https://merchant.example/product/app/mtppm"
    };

    public void onCreateActionBar() {
        if (hasMT) {
            reputationTitleTab = new ReputationTitleTab(getContext());
            reputationTitleTab.setTitleTabChangeListener(new ReputationTitleTab.TitleTabChangeListener() {
                @Override
                public void onTitleTabChanged(View view, int index) {
                    loadUrl(REPUTATION_URL[index]);
                }
            });
            textContainer.removeAllViews();
            textContainer.addView(reputationTitleTab);
            reputationTitleTab.setCurrentTabByIndex(currentTopIndex);
        } else {
            setTitle("门店评价");
            loadUrl(REPUTATION_URL[0]);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textContainer = (ViewGroup) view.findViewById(R.id.text_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive events. It is undone in onDestroy.
        EventBus.getDefault().register(this);

        getBusinessTabReq();
    }

    private MApiService mapiService() {
        // Assumes the host activity is a MerchantActivity, since the mapi service is looked up
        // through it.
        return (MApiService) ((MerchantActivity) getActivity()).getService("mapi");
    }

    private void getBusinessTabReq() {
        getBusinessTabReq = ((MerchantActivity) getActivity()).mapiGet("https://api.example/merchant/common/businesstab.mp", this, CacheType.DISABLED);
        mapiService().exec(getBusinessTabReq, this);
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestProgress(MApiRequest req, int curr, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {

        // If the fragment is no longer attached, the request is dropped and no UI is touched.
        if (getActivity() == null) {
            getBusinessTabReq = null;
            return;
        }

        if (mApiRequest == getBusinessTabReq) {
            if (getActivity() != null) {

                DPObject result = (DPObject) mApiResponse.result();
                // Only an exact 1 turns on the two-tab layout; 0 or any other value leaves it off.
                hasMT = result.getInt("ReputationMt") != 1 ? false : true;
            }
            // Runs after hasMT is set so the right title layout is built.
            onCreateActionBar();
            getBusinessTabReq = null;
        }


    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        if (req == getBusinessTabReq) {
            getBusinessTabReq = null;
            if (getActivity() != null) {
                // The request failed, so hasMT is still false and the single-page title and first
                // URL are used.
                onCreateActionBar();
            }
        }
    }

    public void setTitleRedDot(int index, int type, String context) {
        if (hasMT) {
            if (reputationTitleTab != null) {
                // Any type above 0 shows the dot, e.g. type 2 shows it and 0 hides it. Calls are
                // ignored in single-page mode or before the tab exists.
                reputationTitleTab.setRedDot(index, context, type > 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(NoSubscriberEvent event) {
        // EventBus posts a NoSubscriberEvent when no subscriber takes an event, and originalEvent
        // holds that unclaimed event. Only TitleRedDotResult is acted on here.
        if (event.originalEvent instanceof TitleRedDotResult) {
            TitleRedDotResult result = (TitleRedDotResult) event.originalEvent;
            setTitleRedDot(result.index, result.type, result.context);
        }
    }

    public void setTopIndex(int index) {
        currentTopIndex = index;
        // Before the title tab exists, the index is only stored.
        if (reputationTitleTab != null) {
            reputationTitleTab.setCurrentTabByIndex(currentTopIndex);
        }
    }

    /**
     * Carries the tab index, the dot type and the text passed to setTitleRedDot.
     */
    public static class TitleRedDotResult {

        int index;
        int type;
        String context;

        public TitleRedDotResult(int index, int type, String context) {
            this.index = index;
            this.type = type;
            this.context = context;
        }
    }
}
