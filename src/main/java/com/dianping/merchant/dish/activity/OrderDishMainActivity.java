/*
 * Supplies three web tabs for order handling to the MerchantTabActivity base: orders, order
 * reconciliation and menu management. Each tab is a MerchantZeusFragment that receives a page URL
 * carrying the account's edper value as a query parameter, plus a "tabrefresh" flag set to true.
 * The edper value is read once and shared by all three URLs.
 */
package com.dianping.merchant.dish.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.dppos.R;
import com.dianping.web.zeus.component.MerchantZeusFragment;

import java.util.ArrayList;

public class OrderDishMainActivity extends MerchantTabActivity {

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        ArrayList<FragmentPage> mainPages = new ArrayList<>();
        // TextUtils.isEmpty also returns true for null, so a missing edper becomes "" and never
        // appears as "null" in the URLs below. The value is appended as-is, without URL encoding.
        final String edper = TextUtils.isEmpty(accountService().edper()) ? "" : accountService().edper();

        //点单订单
        TabItem item1 = new TabItem("点单订单",false, R.drawable.dpgj_order_icon_order_click, R.drawable.dpgj_order_icon_order);
        Bundle args1 = new Bundle();
        // The first two tabs load the same page and differ only in tabtype, 1 for orders and 2 for
        // reconciliation.
        args1.putString("url", "https://e.merchant-portal.example/mhobbit/page/queryorders?tabtype=1&edper=" + edper);
        args1.putBoolean("tabrefresh", true);
        mainPages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item1, args1));

        //订单对账
        TabItem item2 = new TabItem("订单对账", false, R.drawable.dpgj_order_icon_duizhang_click, R.drawable.dpgj_order_icon_duizhang);
        Bundle args2 = new Bundle();
        args2.putString("url", "https://e.merchant-portal.example/mhobbit/page/queryorders?tabtype=2&edper=" + edper);
        args2.putBoolean("tabrefresh", true);
        mainPages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item2, args2));

        //菜单管理
        TabItem item3 = new TabItem("菜单管理", false, R.drawable.dpgj_order_icon_list_click, R.drawable.dpgj_order_icon_list);
        Bundle args3 = new Bundle();
        // The menu page takes only edper, with no tabtype.
        args3.putString("url", "https://e.merchant-portal.example/mhobbit/shopmenu?edper=" + edper);
        args3.putBoolean("tabrefresh", true);
        mainPages.add(new FragmentPage(MerchantZeusFragment.class.getName(), item3, args3));

        return mainPages;
    }
}
