/*
 * Binds one order row of a shop's detail list, choosing which views and fields to fill from type
 * and product_code. Type 1 rows show the arrow, the paid amount, the settled amount and the trade
 * time. All other types hide those two amounts and the arrow and show a single amount instead. For
 * product code 8, the order number comes from OrderId; for other codes it comes from SerialNumber.
 */
package com.dianping.merchant.t.bill.shanhui.adapter;

import android.content.Context;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.merchant.t.adpter.CommonAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;

public class ShanhuiDetailAdapter extends CommonAdapter {

    /**
     * Only 1 selects the first branch of convert. Any other value, not just 2 or 3, takes the
     * second.
     */
    private int type;
    private int product_code;

    public ShanhuiDetailAdapter(Context context, int itemLayoutId, TuanCommonDataLoader commonDataLoader, int type, int product_code) {
        super(context, itemLayoutId, commonDataLoader);
        this.type = type;
        this.product_code = product_code;
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, Object item) {
        // type and product_code are fixed for the adapter's lifetime, so every row takes the same
        // branch. A view that one branch hides or relabels is never left over for the other
        // branch.
        DPObject shopDo = (DPObject) item;
        if (type == 1) {
            viewHolder.setVisible(R.id.arrow, true);
            viewHolder.setVisible(R.id.amount, false);
            // Code 8 relabels the shop row and fills it with OrderDesc instead of ShopName.
            if(product_code == 8){
                viewHolder.setText(R.id.dingdan, shopDo.getString("OrderId"));
                viewHolder.setTextShanhuiTitle(R.id.shop,"消费内容");
                viewHolder.setTextShanhui(R.id.shop, shopDo.getString("OrderDesc"));
            }else{
                viewHolder.setText(R.id.dingdan, shopDo.getString("SerialNumber"));
                viewHolder.setTextShanhui(R.id.shop, shopDo.getString("ShopName"));
            }
            viewHolder.setTextShanhui(R.id.shifu, shopDo.getString("UserPayAmountStr"));
            viewHolder.setTextShanhui(R.id.yingshou, shopDo.getString("SettleAmountStr"));
            viewHolder.setTextShanhui(R.id.consume_time, shopDo.getString("TradeTimeStr"));
        } else {
            // The single amount view stands in for the two type-1 amount rows. Code 8 fills it
            // from SettleAmountStr, and other codes use AmountComment.
            viewHolder.setVisible(R.id.arrow, false);
            viewHolder.setVisible(R.id.amount, true);
            viewHolder.setVisible(R.id.shifu, false);
            viewHolder.setVisible(R.id.yingshou, false);
            if(product_code == 8){
                viewHolder.setText(R.id.amount, shopDo.getString("SettleAmountStr"));
                viewHolder.setText(R.id.dingdan, shopDo.getString("OrderId"));
            }else{
                viewHolder.setText(R.id.amount, shopDo.getString("AmountComment"));
                viewHolder.setText(R.id.dingdan, shopDo.getString("SerialNumber"));
            }
            viewHolder.setTextShanhui(R.id.shop, shopDo.getString("ShopName"));
            // Only this branch sets the label of the time row.
            viewHolder.setTextShanhuiTitle(R.id.consume_time,"退款时间");
            viewHolder.setTextShanhui(R.id.consume_time, shopDo.getString("TradeTimeStr"));
        }
    }
}
