/*
 * Binds one deal-group record per row: score, review count, short title, price and sale start date
 * go into text views, and an arrow shows only for groups that have reviews.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.view.View;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.merchant.t.utils.CommonViewHolder;

public class DealGroupAdapter extends CommonAdapter {
	

	public DealGroupAdapter(Context context, int itemLayoutId,
			TuanCommonDataLoader commonDataLoader) {
		super(context, itemLayoutId, commonDataLoader);
	}
	@Override
	protected void convert(CommonViewHolder helper, Object item) {
		// Items must be DPObject; any other type fails this cast.
		DPObject dpitem=(DPObject)item;
		helper.setText(R.id.score_textView, dpitem.getString("AvgScore"))
		    .setText(R.id.comment_count_textView, dpitem.getInt("ReviewAmount")+"条评价")
		    .setText(R.id.comment_quan_title, dpitem.getString("DealGroupShortTitle"))
		    .setText(R.id.comment_quan_price, "￥"+ dpitem.getString("Price"))
		    .setText(R.id.comment_quan_date, dpitem.getString("SaleBeginDate"));
		// INVISIBLE rather than GONE keeps the arrow's space, so rows stay aligned; both branches
		// set visibility so no earlier state carries over.
		if(dpitem.getInt("ReviewAmount")>0){
		helper.getView(R.id.arrow_imageview).setVisibility(View.VISIBLE);
		}
		else{
		helper.getView(R.id.arrow_imageview).setVisibility(View.INVISIBLE);
		}

	}

}
