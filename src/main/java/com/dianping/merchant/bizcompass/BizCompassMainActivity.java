/*
 * Supplies the tab pages for a business-compass screen to the MerchantTabActivity base. The first
 * tab hosts the native BusinessCompassFragment with an empty argument bundle. The other three host
 * MerchantZeusFragment, each receiving the page to load under the "url" key. Pages are returned in
 * the order they are added.
 */
package com.dianping.merchant.bizcompass;

import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.merchant.t.fragment.BusinessCompassFragment;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class BizCompassMainActivity extends MerchantTabActivity {

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        
        ArrayList<FragmentPage> pages = new ArrayList<>();
        
        //业务营收
        TabItem item1 = new TabItem("业务营收", R.drawable.dpgj_icon_selected_yewuyingshou, R.drawable.dpgj_icon_normal_yewuyingshou);
        // Only this first tab gets an elementId; the three web tabs leave it unset.
        item1.elementId = "businesscompass";
        Bundle args1 = new Bundle();
        FragmentPage page1 = new FragmentPage(BusinessCompassFragment.class.getName(),item1,args1);
        pages.add(page1);
        

        //门店粉丝
        TabItem item2 = new TabItem("门店粉丝", R.drawable.dpgj_icon_selected_mendianfensi, R.drawable.dpgj_icon_normal_mendianfensi);
        Bundle args2 = new Bundle();
        // MerchantZeusFragment reads this "url" argument, so each web tab differs only by this
        // value, its title and its icons.
        args2.putString("url", "http://e.merchant-portal.example/product/staff/potential");
        FragmentPage page2 = new FragmentPage(MerchantZeusFragment.class.getName(),item2,args2);
        pages.add(page2);


        //门店浏览
        TabItem item3 = new TabItem("门店浏览", R.drawable.dpgj_icon_selected_mendianliulan, R.drawable.dpgj_icon_normal_mendianliulan);
        Bundle args3 = new Bundle();
        args3.putString("url", "http://e.merchant-portal.example/product/staff/expose");
        FragmentPage page3 = new FragmentPage(MerchantZeusFragment.class.getName(),item3,args3);
        pages.add(page3);


        //经营建议
        TabItem item4 = new TabItem("经营建议", R.drawable.dpgj_icon_selected_jingyingjianyi, R.drawable.dpgj_icon_normal_jingyingjianyi);
        Bundle args4 = new Bundle();
        args4.putString("url", "http://e.merchant-portal.example/product/staff/advice");
        FragmentPage page4 = new FragmentPage(MerchantZeusFragment.class.getName(),item4,args4);
        pages.add(page4);
        
        return pages;
    }

}
