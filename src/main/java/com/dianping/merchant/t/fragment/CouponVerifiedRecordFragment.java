/*
 * Shows a pull-to-refresh list of the coupons verified on one day, filtered by shop and deal,
 * under a header that holds the two filter pickers, a date calendar and a tip text. The shop id,
 * deal id, product type and day-start `time` fields are shared state: the picker results, the
 * calendar and the list request all read or write them, and each filter change calls
 * onPullToRefresh to reset the adapter. Requests are issued from the adapter's loadNextData
 * through getCouponVerifiedList, and only a response matching `getListReq` is passed back to the
 * adapter. Each row can offer a confirmed refund when RefundStatus is 1, and a confirmed receipt
 * print when a printer environment was ready.
 */
package com.dianping.merchant.t.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptPrinterHelper;
import com.dianping.merchant.t.impl.DateSelectImpl;
import com.dianping.merchant.t.widget.VerifyRecordCalendarLayout;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 验证记录页面
 * 
 */

public class CouponVerifiedRecordFragment extends BasePtrListFragment implements View.OnClickListener, DateSelectImpl {
	/**
	 * These two codes tell onActivityResult which picker a result comes from: the deal picker or
	 * the shop picker.
	 */
	private final int REQUEST_CODE_DEAL_SELECT = 0;
	private final int REQUEST_CODE_SHOP_SELECT = 1;

	private MyAdapter adapter;
	private MApiRequest getListReq;

	/**
	 * Sent unchanged as the dealid parameter until a deal is picked, and compared against picked
	 * deals so that reselecting the same deal does not reload.
	 */
	private String deal_id = "-1";
	/**
	 * Stays null unless shopConfig reports a shop id other than -1 or a shop is picked; it goes
	 * into both the list request and each refund request.
	 */
	private String shop_id;
	private DPObject current_selected_deal;
	private DPObject current_selected_shop;
	private int productType;
	private String shop_name;
	/**
	 * Cached because rows read it while binding; it is refreshed on every resume and cleared when
	 * a print confirmation finds no printer.
	 */
	private boolean hasPrinter = false;
	/**
	 * Local midnight of the selected day, in epoch millis, sent as the date parameter.
	 */
	private long time;
	VerifyRecordCalendarLayout verCalendar;

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on each resume, so a printer connected while the screen was away shows print
		// buttons on rows bound after this point.
		hasPrinter = hasPrinter();
	}

	private boolean hasPrinter() {
		return PrinterUtils.ifPrintEnvReady();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Refresh is triggered only by pulling from the top; paging goes through the adapter
		// instead.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView lv = listView.getRefreshableView();
		lv.setDivider(null);
		View header_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_coupon_verified_record, null);
		// The header is added before the adapter is set below, which older ListView
		// implementations require.
		lv.addHeaderView(header_view);
		header_view.findViewById(R.id.vg_deal_select).setOnClickListener(this);
		header_view.findViewById(R.id.vg_shop_select).setOnClickListener(this);
		header_view.findViewById(R.id.iv_dismiss).setOnClickListener(this);

		verCalendar = (VerifyRecordCalendarLayout) header_view.findViewById(R.id.vrDate);
		// The calendar reports each picked day back through dateChange.
		verCalendar.setDateSelectImpl(this);
		// 设置说明文字
		TextView tv_new_feature = (TextView) header_view.findViewById(R.id.tv_new_feature);
		String str_tip = "10分钟内误验证的团购券可自助退款\n如超出自助退款时间,请引导会员联系客服10100107";
		SpannableString ss = new SpannableString(str_tip);
		// Colors the first five characters of the tip (indexes 0 to 4).
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Makes the span from the start of the phone number to the end of the tip tappable; a tap
		// opens the dialer with a tel: URI.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("tel:10100107"));
				startActivity(intent);

			}
		}, str_tip.indexOf("10100107"), str_tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
		tv_new_feature.setMovementMethod(LinkMovementMethod.getInstance());
		tv_new_feature.setText(ss);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);

		// -1 means no preset shop; otherwise the configured shop becomes the initial filter and
		// its full name is shown.
		if (shopConfig().shopId() != -1) {
			((TextView) view.findViewById(R.id.shop_select)).setText(shopConfig().shopFullName());
			shop_id = shopConfig().shopId() + "";
			shop_name = shopConfig().shopFullName();
		}
		// Truncates now to local midnight, so 14:35:20.123 becomes 00:00:00.000 of the same day;
		// dateChange truncates the same way, so the two values can be compared directly.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(new Date().getTime());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		time = cal.getTimeInMillis();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers return no data and are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_DEAL_SELECT) {
				DPObject obj = data.getParcelableExtra("TuandanDetail");
				// A null result or the already-selected deal returns early with no reload. The
				// fields below are set before the getActivity check, so a detached fragment still
				// keeps the new selection.
				if (obj == null || obj.getString("DealId").equals(deal_id)) {
					return;
				}
				current_selected_deal = obj;
				String title = obj.getString("Title");
				deal_id = obj.getString("DealId");
				productType = obj.getInt("ProductType");
				if (getActivity() == null) {
					return;
				}
				TextView btn_deal_select = (TextView) getActivity().findViewById(R.id.deal_select);
				if (btn_deal_select != null) {
					btn_deal_select.setText(title);
				}
				onPullToRefresh();
			} else if (requestCode == REQUEST_CODE_SHOP_SELECT) {
				DPObject obj = data.getParcelableExtra("MPShop");
				// ShopId is an int, so it is turned into a string before the comparison with
				// shop_id.
				if (obj == null || ("" + obj.getInt("ShopId")).equals(shop_id)) {
					return;
				}
				current_selected_shop = obj;

				String shopName = obj.getString("ShopName");
				String branchName = obj.getString("BranchName");

				// Appends the branch in parentheses: ShopName "A" with BranchName "B" becomes
				// "A(B)"; an empty branch leaves the name unchanged.
				if (!TextUtils.isEmpty(branchName)) {
					shopName = shopName + "(" + branchName + ")";
				}
				shop_name = shopName;

				shop_id = obj.getInt("ShopId") + "";
				if (getActivity() == null) {
					return;
				}
				TextView btn_shop_select = (TextView) getActivity().findViewById(R.id.shop_select);
				if (btn_shop_select != null) {
					btn_shop_select.setText(shop_name);
				}
				onPullToRefresh();
			}
		}
	}

	@Override
	public void dateChange(Calendar selectedDate) {
		// Changes the caller's Calendar in place. Only a different day triggers a reload, so
		// picking the day already shown does nothing.
		selectedDate.set(Calendar.HOUR_OF_DAY, 0);
		selectedDate.set(Calendar.SECOND, 0);
		selectedDate.set(Calendar.MINUTE, 0);
		selectedDate.set(Calendar.MILLISECOND, 0);
		if (selectedDate.getTimeInMillis() != time) {
			time = selectedDate.getTimeInMillis();
			onPullToRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vg_deal_select) {
			// Each picker receives the current selection, when one exists, so that it can mark it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecorddealselect"));
			if (current_selected_deal != null) {
				intent.putExtra("TuandanDetail", current_selected_deal);
			}
			startActivityForResult(intent, REQUEST_CODE_DEAL_SELECT);
			getActivity().overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out);
		} else if (v.getId() == R.id.vg_shop_select) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://verifyrecordshopselect"));
			if (current_selected_shop != null) {
				intent.putExtra("MPShop", current_selected_shop);
			}
			startActivityForResult(intent, REQUEST_CODE_SHOP_SELECT);
			getActivity().overridePendingTransition(R.anim.activity_up_in, R.anim.activity_up_out);
		} else if (v.getId() == R.id.iv_dismiss) {
			// Hides the tip area for this view only; nothing records that it was dismissed.
			if (getActivity() != null) {
				getActivity().findViewById(R.id.vg_new_feature).setVisibility(View.GONE);
			}
		}
	}

	private void getCouponVerifiedList(int nextStartIndex) {
		// nextStartIndex is the paging offset supplied by the adapter. Storing the request in
		// getListReq lets the callbacks ignore responses from any other request.
		getListReq = mapiPost(this, "https://apie.dianping.com/mtuangou/transaction/mgetcouponverifylist.mp", "edper",
				accountService().edper(), "shopid", shop_id, "dealid", deal_id, "nextstartindex", nextStartIndex + "", "date",
				time + "", "producttype", productType + "");

		mapiService().exec(getListReq, this);
	}

	@Override
	protected void onPullToRefresh() {
		// Only resets the adapter; the new data is fetched through the adapter's loadNextData.
		adapter.reset();
	}

	@Override
	public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
		if (mApiRequest == getListReq) {
			getListReq = null;
			// The server message is shown in the list as error text and also as a toast.
			adapter.appendList(null, mApiResponse.message().content());
			if (listView != null) {
				listView.onRefreshComplete();
			}
			showToast(mApiResponse.message().content());
		}
	}

	@Override
	public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
		if (mApiRequest == getListReq) {
			getListReq = null;
			DPObject dpResult = (DPObject) mApiResponse.result();
			adapter.appendList(dpResult, null);
			if (listView != null) {
				TextView tv_total_count = (TextView) listView.findViewById(R.id.tv_total_count);
				if (tv_total_count != null && dpResult != null) {
					// For TotalCount 12, des is "共验券12张" and the orange span covers indexes 3 to
					// 4. The prefix has no digits, so indexOf finds the count itself.
					String totalCount = dpResult.getInt("TotalCount") + "";
					String des = "共验券" + totalCount + "张";
					SpannableString builder = new SpannableString(des);
					builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), des.indexOf(totalCount),
							des.indexOf(totalCount) + totalCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					tv_total_count.setText(builder);
				}
				listView.onRefreshComplete();
			}
		}
	}

	/**
	 * Binds each verified-coupon DPObject to a recycled row view through a ViewHolder.
	 */
	class MyAdapter extends BaseDPAdapter {

		/**
		 * This formatter shows only the time of day, because the day is fixed by the calendar
		 * filter.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {

			final DPObject dpItem = (DPObject) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DPApplication.instance()).inflate(R.layout.lv_verify_coupon_item, null);
				holder = new ViewHolder();
				holder.tv_coupon_num = (TextView) convertView.findViewById(R.id.tv_coupon_num);
				holder.tv_verified_time = (TextView) convertView.findViewById(R.id.tv_verified_time);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				holder.btn_print = (Button) convertView.findViewById(R.id.btn_print);

				holder.btn_refund = (Button) convertView.findViewById(R.id.btn_refund);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_coupon_num.setText(dpItem.getString("CouponNum"));
			// VerifiedTime arrives as a string of epoch millis; a value that is not numeric makes
			// parseLong throw.
			long time = Long.parseLong(dpItem.getString("VerifiedTime"));

			holder.tv_verified_time.setText(dateFormat.format(new Date(time)));

			// The price is shown only when it is non-empty and not the literal text "null". For
			// CouponDes "X" and price 50, the text is "X ¥50", with indexes 2 to 4 colored.
			if (!TextUtils.isEmpty(dpItem.getString("CouponPrice")) && !"null".equals(dpItem.getString("CouponPrice"))) {
				String price = "¥" + dpItem.getString("CouponPrice");
				String des = dpItem.getString("CouponDes") + " " + price;
				SpannableString builder = new SpannableString(des);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), des.indexOf(price), des.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_des.setText(builder);
			} else {
				holder.tv_des.setText(dpItem.getString("CouponDes"));
			}

			if (dpItem.getInt("RefundStatus") == 1) {
				holder.btn_refund.setVisibility(View.VISIBLE);
				// The refund request is built while the row is bound and captured by the
				// listeners. The response handler compares against this exact request object, so
				// replies to other requests are ignored.
				final MApiRequest ticketReverseRequest = mapiPost("https://apie.dianping.com/mtuangou/app/mreceiptreverse.mp", holder.requestHandler,
						"shopid", shop_id, "edper", accountService().edper(), "receiptid", dpItem.getString("ReceiptId"), "producttype", dpItem.getInt("ProductType") + "");
				final ViewHolder holder1 = holder;
				holder.btn_refund.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSimpleAlertDialog("退款提示", "确认要进行退款操作吗？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A new handler is installed on the holder each time the refund is
								// confirmed; it handles only this row's reverse request.
								holder1.requestHandler = new FullRequestHandle<MApiRequest, MApiResponse>() {
									@Override
									public void onRequestStart(MApiRequest mApiRequest) {}

									@Override
									public void onRequestProgress(MApiRequest mApiRequest, int current, int total) {}

									@Override
									public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
										if (mApiRequest == ticketReverseRequest) {
											DPObject dpObject = (DPObject) mApiResponse.result();
											showAlertDialog(dpObject.getString("Content"));
											// After a refund succeeds, the server's Content text
											// is shown and the list reloads to pick up the new
											// status.
											onPullToRefresh();
										}
									}

									@Override
									public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
										if (mApiRequest == ticketReverseRequest) {
											showToast(mApiResponse.message().content());
										}
									}
								};
								mapiService().exec(ticketReverseRequest, holder1.requestHandler);
							}
						}, "取消", null);
					}
				});
			} else {
				holder.btn_refund.setVisibility(View.GONE);
			}

			// Visibility follows the cached flag at bind time. The printer is checked again when
			// printing is confirmed, and a missing printer clears the flag, so rows hide the
			// button once they are rebound.
			if (hasPrinter) {
				holder.btn_print.setVisibility(View.VISIBLE);
				holder.btn_print.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						showSimpleAlertDialog("打印提示", "确认要进行打印吗？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!hasPrinter()) {
									showToast("没有连接打印机");
									hasPrinter = false;
									return;
								}
								// The receipt uses the full date and time, unlike the time-only
								// format in the list.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								ConsumeReceiptPrinterHelper.printConsumeHistory(getActivity(), shop_name,
										dateFormat.format(new Date(Long.parseLong(dpItem.getString("VerifiedTime")))), dpItem.getString("CouponNum"),
										dpItem.getString("CouponPrice"), dpItem.getString("DealTitle"), new DPPosPrintCallback() {
											@Override
											public void onPrintFailed(String msg) {
												showToast("打印失败");
											}

											@Override
											public void onPrintSuccess(String msg) {
												showToast("打印成功");
												GAHelper.instance().contextStatisticsEvent(getActivity(), "print_button", null, "tap");
											}
										});
							}
						}, "取消", null);

					}
				});
			} else {
				holder.btn_print.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches one row's views. It also keeps the handler for that row's refund request.
		 */
		class ViewHolder {
			TextView tv_coupon_num;
			TextView tv_verified_time;
			TextView tv_des;
			Button btn_print;
			Button btn_refund;

			FullRequestHandle<MApiRequest, MApiResponse> requestHandler;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			getCouponVerifiedList(nextStartIndex);
		}

	}

}
