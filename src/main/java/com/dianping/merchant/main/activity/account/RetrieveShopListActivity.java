/*
 * Searches shops by keyword in one city so the user can pick one, then passes the chosen shop id
 * to the next retrieval screen. City and the first key come from intent extras, and the search bar
 * in the action bar edits key. Paging runs through ShopListAdapter.loadNextData, which calls
 * getShopList with the next start index. Each result page or error message is appended to the
 * adapter when the request returns. getShopListReq tracks the single search that may be in flight.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.model.City;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.ShopPower;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

import java.math.BigDecimal;

public class RetrieveShopListActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener
{
	BaseDPAdapter adapter;
	MApiRequest getShopListReq;
	City city;
	String key;
	EditText searchEditView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();

		city = getIntent().getParcelableExtra("city");
		key = getIntent().getStringExtra("key");
		// Both extras are required because every search sends the key and the city's id, longitude
		// and latitude.
		if (city != null && key != null)
		{
			// Pull-to-refresh is off, so new pages arrive only through the adapter's loadNextData.
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			adapter = new ShopListAdapter();
			listView.setAdapter(adapter);
		}
		else
		{
			showShortToast("缺少必要参数");
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreateActionBar(final DSActionBar actionBar) {
		searchEditView = (EditText) actionBar().setCustomTitleView(R.layout.search_bar_layout).findViewById(R.id.search_text);
		// Pre-fills the bar with the incoming key and puts the cursor at its end.
		searchEditView.setText(key);
		searchEditView.setSelection(searchEditView.getText().length());
		actionBar().addAction("搜索", "search_shop", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAHelper.instance().statisticsEvent(v, "tap");
				// The adapter is reset before key is read from the bar and the first page, start
				// 0, is requested.
				onPullToRefresh();
				key = searchEditView.getText().toString();
				getShopList(0);
			}
		});
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		final Object obj = parent.getItemAtPosition(position);
		// Only items that are MPShop DPObjects respond to a tap; taps on any other item do
		// nothing.
		if (DSUtils.isDPObjectof(obj, "MPShop"))
		{
			chooseFinish((DPObject) obj);
		}
	}

	private void initView()
	{
		((PullToRefreshListView) findViewById(R.id.list)).setOnItemClickListener(this);
	}

	@Override
	protected void onPullToRefresh()
	{
		adapter.reset(true);
	}

	private void getShopList(final int startIndex)
	{
		// While a request is pending, further calls are dropped, including page requests from the
		// adapter, so two searches never run at once.
		if (getShopListReq == null)
		{
			// City id, coordinates and start index are all sent as strings built by concatenation.
			getShopListReq = mapiPost("https://api.merchant.example/mapi/searchshop.mp", this, "key", key, "cityid", "" + city.id(), "longtitude", ""
					+ city.longitude(), "latitude", "" + city.latitude(), "start", startIndex + "");
			mapiService().exec(getShopListReq, this);
			showProgressDialog("正在搜索门店...");
		}
	}

	@Override
	public void onRequestFinish(final MApiRequest request, final MApiResponse response)
	{
		if (request == getShopListReq)
		{
			dismissProgressDialog();
			final DPObject dpShopListResult = (DPObject) response.result();
			// Appends the page with no error message, then drops this request's entry from
			// mapiCacheService before clearing the field.
			adapter.appendList(dpShopListResult, null);
			mapiCacheService().remove(getShopListReq);
			getShopListReq = null;
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestFailed(final MApiRequest request, final MApiResponse response)
	{
		if (request == getShopListReq)
		{
			dismissProgressDialog();
			getShopListReq = null;
			// On failure the adapter gets a null page together with the server's message to show.
			adapter.appendList(null, response.message().content());
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onProgressDialogCancel()
	{
		if (getShopListReq != null)
		{
			mapiService().abort(getShopListReq, this, true);
			getShopListReq = null;
		}
	}

	private void chooseFinish(final DPObject newShop)
	{
		// Opens the next screen by its dpmer URI with the integer ShopId and request code 1; its
		// OK result also closes this screen through onActivityResult.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://retrievebyshopaccountlist"));
		intent.putExtra("shopid", newShop.getInt("ShopId"));
		startActivityForResult(intent, 1);
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	class ShopListAdapter extends BaseDPAdapter
	{
		@Override
		public View getDPItemView(final int position, View convertView, final ViewGroup parent)
		{
			BasicViewHolder viewHolder;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.shop_search_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.shopNameTextView = (TextView) convertView.findViewById(R.id.shop_name_textview);
				viewHolder.regionTextView = (TextView) convertView.findViewById(R.id.region_textview);
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.address_textview);
				viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_textview);
				viewHolder.shopPower = (ShopPower) convertView.findViewById(R.id.shop_power);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (BasicViewHolder) convertView.getTag();
			}
			final DPObject obj = (DPObject) getItem(position);
			String shopName = obj.getString("ShopName");
			String branchName = obj.getString("BranchName");
			if (!TextUtils.isEmpty(branchName))
			{
				shopName += "(" + branchName + ")";
			}
			// Score is parsed as an int, divided by 10 with integer division and then multiplied
			// by 5: "45" gives 4 * 5 = 20, so every score from 40 to 49 shows as 20.
			int starValue = Integer.parseInt(obj.getString("Score")) / 10 * 5;
			viewHolder.shopPower.setPower(starValue);
			viewHolder.shopNameTextView.setText(shopName);
			viewHolder.regionTextView.setText(obj.getString("MainRegionName"));
			viewHolder.addressTextView.setText(obj.getString("Address"));
			// Distance arrives as a string and is parsed to a double before formatting.
			viewHolder.distanceTextView.setText(distanceDescription(Double.parseDouble(obj.getString("Distance"))));
			return convertView;
		}

		/**
		 * Takes metres: below 100 gives "<100m", below 1000 rounds up to one decimal (456.72 gives
		 * "456.8m"), above 100000 gives ">100km", and anything else is divided by 1000 and rounded
		 * up (1520 gives "1.6km", exactly 100000 gives "100.0km").
		 */
		public String distanceDescription(double distance) {
			if (distance < 100) {
				return "<100m";
			} else if (distance < 1000) {
				BigDecimal b = new  BigDecimal(distance);
				float rounded = b.setScale(1, BigDecimal.ROUND_UP).floatValue();
				return rounded + "m";
			} else if (distance > 100000) {
				return ">100km";
			} else {
				distance /= 1000;
				BigDecimal b = new  BigDecimal(distance);
				float rounded = b.setScale(1, BigDecimal.ROUND_UP).floatValue();
				return rounded + "km";
			}
		}
		/**
		 * Held in the tag of a reused convertView, so findViewById runs only when a row is first
		 * inflated.
		 */
		public class BasicViewHolder
		{
			 public TextView shopNameTextView;
			 public TextView regionTextView;
			 public TextView addressTextView;
			 public ShopPower shopPower;
			 public TextView distanceTextView;
		}

		@Override
		public void loadNextData(int nextStartIndex)
		{
			// Called by BaseDPAdapter with the next start index, which is passed on unchanged as
			// the start parameter.
			getShopList(nextStartIndex);
		}
	}
}
