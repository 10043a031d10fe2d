/*
 * Shows a screen with three tabs, each a web page fragment opened at its own address. The tab
 * activity base builds the tabs from the pages this class returns. onCreate can choose the
 * starting tab from an int parameter.
 */
package com.dianping.merchant.peerrank;

import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class PeerRankMainActivity extends MerchantTabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parameter is applied only on a fresh start while the index is still 0, so a tab
        // restored from saved state is kept.
        if (this.currentIndex == 0 && savedInstanceState == null) {
            this.currentIndex = this.getIntParam("selectedIndex", 0);
        }
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        ArrayList<FragmentPage> list = new ArrayList<FragmentPage>();
        TabItem tabItem = new TabItem("\u95e8\u5e97\u6392\u540d", R.drawable.dpgj_typm_toolbar_icon_paiming_click, R.drawable.dpgj_typm_toolbar_icon_paiming);
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://merchant.example/product/app/shoppeerrank");
        // Each tab uses the same fragment class, which receives its page address in the bundle
        // under the key url.
        list.add(new FragmentPage(MerchantZeusFragment.class.getName(), tabItem, bundle));
        tabItem = new TabItem("\u7ade\u5bf9\u5173\u6ce8", R.drawable.dpgj_typm_toolbar_icon_guanzhu_click, R.drawable.dpgj_typm_toolbar_icon_guanzhu);
        bundle = new Bundle();
        bundle.putString("url", "https://merchant.example/product/app/compshoprank");
        list.add(new FragmentPage(MerchantZeusFragment.class.getName(), tabItem, bundle));
        tabItem = new TabItem("\u5f00\u5e97\u53c2\u8003", R.drawable.dpgj_typm_toolbar_icon_biaogan_click, R.drawable.dpgj_typm_toolbar_icon_biaogan);
        bundle = new Bundle();
        bundle.putString("url", "https://merchant.example/product/app/shopreference");
        list.add(new FragmentPage(MerchantZeusFragment.class.getName(), tabItem, bundle));
        return list;
    }
}
