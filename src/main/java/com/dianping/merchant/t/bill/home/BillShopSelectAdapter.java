/*
 * Draws one row of the settlement shop picker. Each row shows the shop's name and a check image
 * only when its SettleShopId equals the adapter's shopId. Loading, paging and searching come from
 * ShopListAdapter and the ShopListAdapterImpl handed to it.
 */
package com.dianping.merchant.t.bill.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;

public class BillShopSelectAdapter extends ShopListAdapter {

    /**
     * The context must be a DPActivity, because getDPItemView casts it to get a layout inflater.
     */
    public BillShopSelectAdapter(ShopListAdapterImpl shopListAdapter, int selServiceShopId, Context con) {
        super(shopListAdapter, selServiceShopId, con);
    }

    @Override
    public View getDPItemView(int position, View convertView, ViewGroup parent) {
        BasicViewHolder viewHolder;
        // Only new rows inflate base_list_item and store a holder in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = ((DPActivity) context).getLayoutInflater().inflate(R.layout.base_list_item, parent, false);
            viewHolder = new BasicViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BasicViewHolder) convertView.getTag();
        }

        DPObject obj = (DPObject) getItem(position);
        // The image is hidden first so a recycled row that once held the selected shop drops its
        // check.
        viewHolder.imageView.setVisibility(View.GONE);
        if (shopId == obj.getInt("SettleShopId")) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageResource(R.drawable.shop_list_item_selected);
        }
        viewHolder.textView.setText(obj.getString("SettleShopName"));
        return convertView;
    }

    /**
     * Caches a row's title and image views so each bind avoids findViewById.
     */
    public class BasicViewHolder {
        public TextView textView;
        private ImageView imageView;
    }
}
