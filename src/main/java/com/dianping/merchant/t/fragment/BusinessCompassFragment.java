/*
 * Shows a pull-to-refresh list of sales figures that switches between a per-deal list (listType 0)
 * and a per-shop list (listType 1) through a tab in the list header. The adapter asks for pages
 * through loadNextData, which sends one of two POST requests carrying the start index.
 * onRequestFinish and onRequestFailed act only on the request currently outstanding for the active
 * list type, passing either the result or the error message to the adapter. Switching tabs or
 * pulling to refresh replaces the adapter with a fresh one, and tapping a row opens a detail
 * screen that carries the tapped record.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.BusinessCompassHeader;
import com.dianping.merchant.t.widget.CompassTitleTab;
import com.dianping.utils.DSUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.PullToRefreshBase;

/**
 * Business Compass
 *
 */
public class BusinessCompassFragment extends BasePtrListFragment {
	//data
	MApiRequest getDeallistReq, getShoplistReq;
	//tuandan 0, shangjia 1
	int listType;

	/**
	 * Inner ListView of the pull-to-refresh wrapper; the header view is added to it rather than to
	 * the wrapper.
	 */
	ListView mListView;
	//ui
	BaseDPAdapter adapter;
	BusinessCompassHeader businessCompassHeader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GAHelper.instance().statisticsEvent(getActivity(), "businesscompass", "tap");
		// listView comes from the base class; when it is null, the header, the adapter and the
		// pull mode are all skipped.
		if(listView != null){
			mListView = listView.getRefreshableView();
			// setHeader adds the header to mListView, so mListView must be assigned on the line
			// above first.
			setHeader();
			adapter = new BusinessCompassListAdapter();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			listView.setAdapter(adapter);
		}
		setHasActionBar(true);
		setTitle("业务营收");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both the current listType and the record's type must match, so a tap on any other kind
		// of row does nothing.
		DPObject obj = (DPObject) parent.getItemAtPosition(position);
		if(listType == 1 && DSUtils.isDPObjectof(obj, "ShopSaleDo")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shopconsumedetail"));
			intent.putExtra("detail", obj);
			startActivity(intent);
		}else if(listType == 0 && DSUtils.isDPObjectof(obj, "DealGroupSaleDo")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuandandealdetail"));
			intent.putExtra("detail", obj);
			startActivity(intent);
		}
	}
	
	void setHeader(){
		businessCompassHeader = new BusinessCompassHeader(getActivity());
		// The header tab starts at the current listType, which is 0 (the deal list) on first
		// creation.
		businessCompassHeader.setTitleTabIndex(listType);
		mListView.addHeaderView(businessCompassHeader);
		//tab
		businessCompassHeader.setCommentbOnTabChangeListener(new CompassTitleTab.OnTabClickListener() {
			@Override
			public void onTabClick(CompassTitleTab titleTab, View view,  int currentTabIndex, int lastTabIndex) {
				// A fresh adapter drops the rows of the previous type, and pending responses for
				// the old type are ignored because the callbacks also check listType.
				listType = currentTabIndex;
				adapter = new BusinessCompassListAdapter();
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
	protected void onPullToRefresh() {
		// refresh header
		if (businessCompassHeader != null) {
			businessCompassHeader.refresh();
		}
		// refresh listview
		if (listView != null) {
			// Replacing the adapter empties the list, so paging restarts under the current
			// listType.
			adapter = new BusinessCompassListAdapter();
			listView.setAdapter(adapter);
			// The pull indicator is closed after 200 ms whether or not a response has arrived; the
			// request callbacks also close it.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 200L);
		}

	}

	class BusinessCompassListAdapter extends BaseDPAdapter {

		public class BasicViewHolder {
			public TextView title;
			public TextView online;
			public TextView price;
			public TextView yesterday;
			public TextView totle;
			public ImageView icon;
		}

		/**
		 * One buffer shared by every row and cleared before each use, so text from a recycled row
		 * never carries over.
		 */
		StringBuilder sb = new StringBuilder();

		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			BasicViewHolder basicViewHolder;
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.business_compass_list_item, parent, false);
				basicViewHolder = new BasicViewHolder();
				basicViewHolder.title = (TextView) convertView.findViewById(R.id.title);
				basicViewHolder.price = (TextView) convertView.findViewById(R.id.price);
				basicViewHolder.online = (TextView) convertView.findViewById(R.id.online);
				basicViewHolder.yesterday = (TextView) convertView.findViewById(R.id.yesterday);
				basicViewHolder.totle = (TextView) convertView.findViewById(R.id.totle);
				basicViewHolder.icon = (ImageView) convertView.findViewById(R.id.deal_icon);
				convertView.setTag(basicViewHolder);
			}else{
				basicViewHolder = (BasicViewHolder) convertView.getTag();
			}
			DPObject obj = (DPObject) getItem(position);
			// The title field depends on the list type: DealGroupName for deals and ShopName for
			// shops.
			String title = obj.getString(listType == 0 ? "DealGroupName" : "ShopName");
			basicViewHolder.title.setText(title);
			if(listType == 1){
				basicViewHolder.icon.setVisibility(View.GONE);
				basicViewHolder.price.setVisibility(View.GONE);

				int OnlineDealGroupCount = obj.getInt("OnlineDealGroupCount");
				int OnlineSanHuiCount = obj.getInt("OnlineSanHuiCount");
				// Example: a shop with 0 flash offers and 3 online deals gets only the deal-count
				// text. If both counts are 0, the buffer stays empty and the line is hidden.
				sb.delete(0, sb.length());
				if (OnlineSanHuiCount != 0){
					sb.append("在线闪惠：" + StringConvertUtils.setCount(OnlineSanHuiCount));
					sb.append("     ");
				}
				if(OnlineDealGroupCount != 0){
					sb.append("在线团单：" + StringConvertUtils.setCount(OnlineDealGroupCount));
				}
				if (sb.length() == 0) {
					basicViewHolder.online.setVisibility(View.GONE);
				} else {
					// Set back to VISIBLE because a recycled view may have been hidden by an
					// earlier row.
					basicViewHolder.online.setVisibility(View.VISIBLE);
					basicViewHolder.online.setText(sb.toString());
				}
			}else{
				// 1-团购 2-优惠
				if(obj.getInt("Type") == 1){
					// 0-下线 1-在线
					if(obj.getInt("IsOnline") != 1){
						basicViewHolder.icon.setImageResource(R.drawable.tuan_hui);
					}else{
						basicViewHolder.icon.setImageResource(R.drawable.tuan);
					}
					String price = obj.getString("Price");
					// Price is checked for both an empty value and the literal text "null" before
					// it is parsed as a double.
					if(!TextUtils.isEmpty(price) && !price.equals("null"))
						basicViewHolder.price.setText("¥ " + StringConvertUtils.setCount(Double.parseDouble(obj.getString("Price"))));
					else
						basicViewHolder.price.setText("");
					// Deals of Type 1 show their price and days online. Deals of Type 2 hide the
					// online line and show their discount text in the price slot.
					String online = "在线时长：" + StringConvertUtils.setCount(obj.getInt("OnlineDays")) + "天";
					basicViewHolder.online.setVisibility(View.VISIBLE);
					basicViewHolder.online.setText(online);
				}else if(obj.getInt("Type") == 2){
					// 0-下线 1-在线
					if(obj.getInt("IsOnline") != 1){
						basicViewHolder.icon.setImageResource(R.drawable.hui_hui);
					}else{
						basicViewHolder.icon.setImageResource(R.drawable.hui);
					}
					basicViewHolder.online.setVisibility(View.GONE);
					basicViewHolder.price.setText(obj.getString("DiscountInfo"));
				}
			}
			// Yesterday's and total amounts are read as strings, parsed to double, formatted, and
			// wrapped in a red font tag that Html.fromHtml renders.
			basicViewHolder.yesterday.setText(Html.fromHtml("昨日:<font color=\"#FF0000\">" + StringConvertUtils.setCount(Double.parseDouble(obj.getString("ConsumeAmount"))) + "</font>"));
			basicViewHolder.totle.setText(Html.fromHtml("累计:<font color=\"#FF0000\">" + StringConvertUtils.setCount(Double.parseDouble(obj.getString("TotalConsumeAmount"))) + "</font>"));
			return convertView;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			// The page request follows the current tab. A listType other than 0 or 1 sends no
			// request.
			if(listType == 0){
				getDeallistReqList(nextStartIndex);
			}else if(listType == 1){
				getShoplistReqList(nextStartIndex);
			}
		}

	}

	/**
	 * get Merchant list
	 * @param nextStartIndex 开始条数
	 */
	private void getShoplistReqList (int nextStartIndex){
		// The request is kept in a field so that onRequestFinish can match the response by
		// identity.
		getShoplistReq = BusinessCompassFragment.this
				.mapiPost("http://api.merchant.example/transaction/shopcompare.mp", BusinessCompassFragment.this, "edper",
						accountService().edper(), "start", nextStartIndex + "");
		mapiService().exec(getShoplistReq, BusinessCompassFragment.this);
	}
	/**
	 * get Deal list
	 * @param nextStartIndex 开始条数
	 */
	private void getDeallistReqList (int nextStartIndex){
		getDeallistReq = BusinessCompassFragment.this
				.mapiPost("http://api.merchant.example/transaction/productcompare.mp", BusinessCompassFragment.this, "edper",
						accountService().edper(), "start", nextStartIndex + "");
		mapiService().exec(getDeallistReq, BusinessCompassFragment.this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, final MApiResponse response) {
		// A response is used only if it is the outstanding request and the tab is still the same
		// type, so a late reply from another tab is not appended.
		if (request == getDeallistReq && listType == 0) {
			getDeallistReq = null;
			// The result object goes to the adapter with no error text.
			DPObject dpCommentListResult = (DPObject) response.result();
			adapter.appendList(dpCommentListResult, null);
			if (listView != null) {
				listView.onRefreshComplete();
			}
		} else if (request == getShoplistReq && listType == 1) {
			getShoplistReq = null;
			DPObject dpCommentListResult = (DPObject) response.result();
			adapter.appendList(dpCommentListResult, null);
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, final MApiResponse response) {
		if (request == getDeallistReq && listType == 0) {
			getDeallistReq = null;
			// On failure the adapter gets no result, only the server's message text.
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		} else if (request == getShoplistReq && listType == 1) {
			getShoplistReq = null;
			adapter.appendList(null, response.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public void fragmentPause() {
		super.fragmentPause();
		// The action bar is hidden while paused and restored in fragmentResume.
		setHasActionBar(false);
	}

	@Override
	public void fragmentResume() {
		super.fragmentResume();
		setHasActionBar(true);
	}

}
