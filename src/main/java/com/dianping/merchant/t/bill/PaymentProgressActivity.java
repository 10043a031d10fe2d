/*
 * Shows the steps of one pay plan as a vertical timeline. onCreate reads the plan ids from the
 * intent extra, shows a progress dialog and sends one uncached request; onRequestFinish turns each
 * returned log entry into a row and highlights the step matching the plan status. A failed
 * request, a null result or any exception while building rows all end in the same error text,
 * shown from a lazily inflated stub.
 */
package com.dianping.merchant.t.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class PaymentProgressActivity extends MerchantActivity {
	private int isOld;
	private int payPlanId;
	private int productCode;
	private LinearLayout contentLayout;
	private LinearLayout rootView;
	private View errorView;
	private TextView errorTextView;
	private MApiRequest paymentProgressRequest;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_progress);
		DPObject payPlanDO = (DPObject) getIntent().getParcelableExtra(
				"PayPlanDo");
		// With no extra the three ids stay 0 and are still sent in the query.
		if (payPlanDO != null) {
			this.isOld = payPlanDO.getInt("IsOld");
			this.payPlanId = payPlanDO.getInt("PayPlanId");
			this.productCode = payPlanDO.getInt("ProductCode");
		}
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		rootView=(LinearLayout)findViewById(R.id.root_view);
		showProgressDialog("请稍候...");
		loadDataFromMAPI();
	}

	private void loadDataFromMAPI() {
		paymentProgressRequest = mapiGet("https://api.merchant.example/billapp/payplanlog.mp?" + "isold=" + this.isOld
				+ "&payplanid=" + this.payPlanId + "&productcode="
				+ this.productCode, this, CacheType.DISABLED);
		mapiService().exec(paymentProgressRequest, this);
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		super.onRequestFailed(request, response);
		showErrorView("暂无支付进度信息!");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Only responses to the stored request are handled; the field is cleared at the end.
		if (request == paymentProgressRequest) {
			DPObject galileoapi = (DPObject) response.result();
			try {
				if (galileoapi != null) {
					String[] payPlanLog = galileoapi
							.getStringArray("PayPlanLog");
					int payPlanStatus = galileoapi.getInt("PayPlanStatus");

					// Steps are numbered from 1 so i can be compared with PayPlanStatus directly:
					// a status of 2 draws the second entry as current, and a status of 0 or above
					// the entry count highlights nothing.
					for (int i = 1; i <= payPlanLog.length; i++) {
						boolean isCurrent = false;
						if (payPlanStatus == i) {
							isCurrent = true;
						}
						// Each entry is "title|time"; the pipe is escaped because split takes a
						// regex. An entry with no pipe, or with three or more parts, gets an empty
						// time.
						String[] payPlanLogs = payPlanLog[i - 1].split("\\|");
						String progressTitle = payPlanLogs[0];
						String progressTime = "";
						if (payPlanLogs.length == 2) {
							progressTime = payPlanLogs[1];
						}
						// The first row hides its upper connector and the last its lower one, so
						// the line starts and ends at the outer dots; a single entry hides both.
						View layout = getDynamicLayout(progressTitle,
								progressTime, isCurrent, i == 1,
								i == payPlanLog.length);
						contentLayout.addView(layout, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, dip2px(70)));
					}
					rootView.setVisibility(View.VISIBLE);
				} else {
					showErrorView("暂无支付进度信息!");
				}
			} catch (Exception e) {
				showErrorView("暂无支付进度信息!");
			}
			dismissDialog();
			paymentProgressRequest = null;
		}
	}


	private View getDynamicLayout(String progressTitleText,
			String progressTimeText, boolean isCurrent, boolean isStart,
			boolean isEnd) {
		// Inflated without a parent; the caller supplies width and height when adding it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.payment_progress_item, null);
		int textColor = getResources().getColor(
				isCurrent ? R.color.text_color_progress_orange
						: R.color.text_color_gray);
		LinearLayout topLayout = (LinearLayout) view
				.findViewById(R.id.top_line);
		LinearLayout floorLayout = (LinearLayout) view
				.findViewById(R.id.floor_line);
		TextView progressTitle = (TextView) view
				.findViewById(R.id.progress_text);
		TextView progressTime = (TextView) view
				.findViewById(R.id.progress_time);
		progressTitle.setTextColor(textColor);
		progressTitle.setText(progressTitleText);
		progressTime.setTextColor(textColor);
		progressTime.setText(progressTimeText);
		ImageView img = (ImageView) view.findViewById(R.id.progress_img);
		img.setImageResource(isCurrent ? R.drawable.progress_ico
				: R.drawable.progress_gary_ioc);
		if (isStart) {
			topLayout.setVisibility(View.GONE);
		}
		if (isEnd) {
			floorLayout.setVisibility(View.GONE);
		}
		return view;
	}

	private void showErrorView(String msg) {
		dismissDialog();
		// A ViewStub can be inflated only once and then leaves the hierarchy, so the inflated view
		// and its text view are cached for later errors.
		if (errorView == null) {
			ViewStub errorViewStub = (ViewStub) findViewById(R.id.error_view);
			errorView = errorViewStub.inflate();
			errorTextView = (TextView) errorView
					.findViewById(R.id.error_default_textview);
		}
		errorTextView.setText(msg);
		errorView.setVisibility(View.VISIBLE);
	}

	private int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 70 dp at density 1.5 gives 105.5, which
		// becomes 105; at 0.75 it gives 53.
		return (int) (dipValue * scale + 0.5f);
	}

}
