/*
 * Binds one shop summary row. The row shows the shop name, an arrow only when HasDetail is set,
 * and a line made of a label, TotalAmountStr and OrderQuantity. The label depends on type, and for
 * type 1 also on product_code.
 */
package com.dianping.merchant.t.bill.shanhui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.merchant.t.adpter.CommonAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;

/**
 * 闪惠商户Adapter
 */
public class ShanhuiShopAdapter extends CommonAdapter {

    private int type;
    /**
     * The four-argument constructor leaves this at 0. No branch matches 0, so type 1 rows then get
     * an empty label prefix.
     */
    private int product_code;

    public ShanhuiShopAdapter(Context context, int itemLayoutId, TuanCommonDataLoader commonDataLoader, int type) {
        super(context, itemLayoutId, commonDataLoader);
        this.type = type;
    }

    public ShanhuiShopAdapter(Context context, int itemLayoutId, TuanCommonDataLoader commonDataLoader, int type, int product_code) {
        super(context, itemLayoutId, commonDataLoader);
        this.type = type;
        this.product_code = product_code;
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, Object item) {
        DPObject shopDo = (DPObject) item;

        viewHolder.setText(R.id.shanhui_shopname, (shopDo.getString("ShopName") == null) ? "" : shopDo.getString("ShopName"));
        viewHolder.setVisible(R.id.next, shopDo.getBoolean("HasDetail"));

        // An empty or null total shows the fixed no-income text for every type, and the order
        // count is skipped.
        if (TextUtils.isEmpty(shopDo.getString("TotalAmountStr"))) {
            viewHolder.setText(R.id.shanhui_shop_item,"暂无收入");
        } else {
            if (type == 1) {
                String tmp = "";
                if (product_code == 3){
                    tmp = "闪惠收入";
                }else if (product_code == 7){
                    tmp = "KTV 收入";
                }else if (product_code == 11){
                    tmp = "预定收入";
                } else if(product_code == 8){
                    tmp = "收入";
                }

                // For example, code 3 with a total of 12.00 and 4 orders gives the code-3 label,
                // then 12.00, then the order-count text with 4.
                viewHolder.setText(R.id.shanhui_shop_item, tmp + shopDo.getString("TotalAmountStr") + "，订单数" + shopDo.getInt("OrderQuantity") + "张");
            } else if (type == 2) {
                viewHolder.setText(R.id.shanhui_shop_item, "退款" + shopDo.getString("TotalAmountStr")+ "，订单数" + shopDo.getInt("OrderQuantity") + "张");
            } else if (type == 3) {
                viewHolder.setText(R.id.shanhui_shop_item, "已归还" + shopDo.getString("TotalAmountStr")+ "，订单数" + shopDo.getInt("OrderQuantity") + "张");
            }
        }
    }

}
