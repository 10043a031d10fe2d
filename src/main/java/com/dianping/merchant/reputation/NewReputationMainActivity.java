/*
 * Reputation main screen, built as a tabbed activity with three fixed pages in order. The pages
 * are shop reviews (ShopReputationFragment), deal reviews (DealCommentListFragment) and branch
 * ranking (a NovaTitansFragment that loads the URL passed in its arguments). On every resume it
 * checks two stored preference flags. If the user is a merchant and has not dismissed the guide,
 * it overlays a guide view near the bottom-left of the root layout. Tapping the guide saves the
 * dismissal and hides it.
 */
package com.dianping.merchant.reputation;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.utils.PreferencesUtils;

import java.util.ArrayList;

/**
 * @fun: 口碑主页
 */

public class NewReputationMainActivity extends MerchantTabActivity {
    /**
     * The guide overlay. It is inflated and attached at most once per activity instance; while
     * non-null it blocks repeated resumes from adding a second copy.
     */
    private LinearLayout mLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // The capacity of 3 matches the tabs added below, and insertion order is tab order.
        ArrayList<FragmentPage> tabFragmentPages = new ArrayList<>(3);
        TabItem dianpingTabItem = new TabItem("门店评价", false, R.drawable.koubei_icon_dianping_click,
                R.drawable.koubei_icon_dianping_normal);
        Bundle args1 = new Bundle();
        dianpingTabItem.elementId = "mendianreview";
        // The shop review page gets an empty Bundle, while the deal page below gets null
        // arguments.
        tabFragmentPages.add(new FragmentPage(ShopReputationFragment.class.getName(), dianpingTabItem, args1));


        TabItem tuandanTabItem = new TabItem("团单评价", false, R.drawable.koubei_icon_tuandan_click,
                R.drawable.koubei_icon_tuandan_normal);
        tuandanTabItem.elementId = "tuandanreview";

        tabFragmentPages.add(new FragmentPage(DealCommentListFragment.class.getName(), tuandanTabItem, null));

        TabItem paimingTabItem = new TabItem("分店排名", false, R.drawable.koubei_icon_paiming_click,
                R.drawable.koubei_icon_paiming_normal);
        paimingTabItem.elementId = "fendianreview";
        Bundle args3 = new Bundle();
        // The web fragment reads this url argument to know which page to load.
        args3.putString("url", "https://merchant.example/product/app/branchrank");
        tabFragmentPages.add(new FragmentPage(NovaTitansFragment.class.getName(), paimingTabItem, args3));

        return tabFragmentPages;
    }


    @Override
    protected void onResume() {
        super.onResume();
        showGuideView();
    }

    private void showGuideView() {
        // Both flags default to false. The guide appears only when HasMerchant is true and
        // HasMerchant_done is still false.
        boolean done = PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant_done", false);
        boolean has = PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant", false);
        if (!done && has) {
            addGuideView();
        }
    }

    private void addGuideView() {
        if (mLayout == null) {
            mLayout = (LinearLayout) View.inflate(getBaseContext(), R.layout.main_guide_icon, null);
            View tocuView = mLayout.findViewById(R.id.toast_click);
            // Made clickable so that taps on it reach the listener set below.
            tocuView.setClickable(true);
            int width = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The left margin is a tenth of the screen width, e.g. 1080 px gives 108 px.
            int margin = width / 10;
            // getDimension returns pixels, and the cast truncates them. With a 150 px tab host,
            // the bottom margin is 145 px, so the guide sits just over the tab bar's top edge.
            int bottomMargin = (int) getResources().getDimension(R.dimen.tab_host_widget_height) - 5;
            lp.setMargins(margin, 0, 0, bottomMargin);
            // The root view has to be a RelativeLayout for the alignment rules in lp to apply.
            RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.rootView);
            frameLayout.addView(mLayout, lp);
            tocuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving the done flag makes later resumes skip the guide. The view is only
                    // hidden, and mLayout stays set, so it is not added again in this instance.
                    PreferencesUtils.putBoolean(v.getContext(), "HasMerchant_done", true);
                    mLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
