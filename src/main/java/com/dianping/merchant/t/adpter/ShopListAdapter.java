/*
 * Lists shops as single text rows and marks the shop whose id equals the one given at construction
 * with a check image. Rows use the view-holder pattern: a fresh inflate stores a BasicViewHolder
 * as the view's tag, and a passed-in convertView has its holder read back from that tag. Paging is
 * handed to ShopListAdapterImpl.getShopList with the next start index.
 */
package com.dianping.merchant.t.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPActivity;
import com.dianping.archive.DPObject;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.widget.view.BaseDPAdapter;

public class ShopListAdapter extends BaseDPAdapter {
	ShopListAdapterImpl shopListAdapter;
	public Context context;
	public int shopId;
	public ShopListAdapter(ShopListAdapterImpl shopListAdapter,int shopId,Context context) {
		this.shopListAdapter=shopListAdapter;
		this.shopId=shopId;
		this.context=context;
	}

	public class BasicViewHolder{
		public TextView textView;
		private ImageView imageView;
	}

	@Override
	public View getDPItemView(int position, View convertView, ViewGroup parent) {
		BasicViewHolder viewHolder;
		if(convertView==null){
			// The context must be a DPActivity, since its inflater is reached through this cast.
			convertView = ((DPActivity)context).getLayoutInflater().inflate(R.layout.base_list_item, parent,false);
			viewHolder=new BasicViewHolder();
			viewHolder.textView=(TextView)convertView.findViewById(R.id.title);
			viewHolder.imageView=(ImageView)convertView.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(BasicViewHolder)convertView.getTag();
		}
		DPObject obj=(DPObject)getItem(position);
		String shopName=obj.getString("ShopName");
		String branchName=obj.getString("BranchName");
		// A non-empty branch name is appended in brackets, e.g. ShopName A and BranchName B give
		// "A(B)".
		if(!TextUtils.isEmpty(branchName)){
			shopName = shopName+ "("+branchName+")";
		}
		// Hidden first so a reused row never keeps the mark from an earlier shop.
		viewHolder.imageView.setVisibility(View.GONE);
		if(shopId==obj.getInt("ShopId")){
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageResource(R.drawable.list_item_selected_new);
		}
		viewHolder.textView.setText(shopName);

		return convertView;
	}

	@Override
	public void loadNextData(int nextStartIndex) {
		shopListAdapter.getShopList(nextStartIndex);
	}

}
