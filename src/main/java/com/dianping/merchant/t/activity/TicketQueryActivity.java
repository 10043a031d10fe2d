/*
 * Looks up a ticket by its number and, when the reply allows it, asks the server to refund that
 * ticket. The title-bar search button clears the previous result and posts the query. dealResponse
 * fills the status widget and detail rows from the reply and stores receiptId and productType,
 * which reverseTicket sends once the user confirms. Each callback matches its request field to
 * tell the two calls apart, then sets that field to null. Each request shows a progress dialog,
 * and both callbacks dismiss it.
 */
package com.dianping.merchant.t.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.utils.TicketStatusEnum;
import com.dianping.merchant.t.utils.TuanKeyboardUtils;
import com.dianping.merchant.t.widget.TicketStatusWidget;
import com.dianping.model.SimpleMsg;
import com.dianping.tuan_dppos.R;
import com.dianping.widget.view.NovaButton;

public class TicketQueryActivity extends MerchantActivity {
	private TicketStatusWidget ticketStatusWidget;
	/**
	 * ticketStatusLayout and ticketInfoArea receive rows built by getView and are emptied by
	 * clearSearchResult before each new search. rootView wraps these detail rows.
	 */
	private LinearLayout ticketInfoLayout, ticketStatusLayout, ticketInfoArea,
			rootView;
	private View errorView;
	private TextView errorTextView;
	/**
	 * The callbacks compare these by identity; a non-null value means that call's reply is still
	 * awaited.
	 */
	private MApiRequest ticketQueryRequest, ticketReverseRequest;
	private NovaButton reverseButton;
	/**
	 * Set from the last successful query and sent with the refund request, so a refund always
	 * applies to the ticket shown last.
	 */
	private String receiptId;
	private EditText searchEditView;
	/**
	 * Row labels picked by index in generateFollows: 0 or 1 labels LastDate depending on status, 3
	 * SaleBeginDate, 4 ConsumeShop, 5 TicketDisplayName and 6 SalePrice.
	 */
	private String[] keyItems = { "验证时间：", "退款时间：", "消费时间：", "上线时间：", "消费门店：",
			"项目名称：", "售价：" };
	private int productType;

	public void onCreateActionBar() {
		View searchBar = getLayoutInflater().inflate(
				R.layout.search_bar_layout, null);
		getTitleBar().setCustomContentView(searchBar);
		searchEditView = (EditText) searchBar.findViewById(R.id.search_text);
		searchEditView.setHint("请输入团购券号");
		setTitleButton("查找", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing comes first because generateFollows only adds views, so rows from the
				// previous ticket would pile up otherwise.
				clearSearchResult();
				queryTicket(searchEditView.getText().toString());

			}
		});
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_ticket_query);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ticketStatusWidget = (TicketStatusWidget) findViewById(R.id.ticket_status_widget);
		ticketStatusLayout = (LinearLayout) findViewById(R.id.ticket_status_layout);
		ticketInfoLayout = (LinearLayout) findViewById(R.id.ticket_info_layout);
		ticketInfoArea = (LinearLayout) findViewById(R.id.ticket_info_area);
		rootView = (LinearLayout) findViewById(R.id.root_view);
		reverseButton = (NovaButton) findViewById(R.id.reverse_button);
		reverseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refund only starts from this dialog's confirm button; the other button does
				// nothing.
				showAlert("提示", "确认执行退款操作？", true,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								reverseTicket();
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
		});
		onCreateActionBar();
	}

	@Override
	public void onRequestFinish(MApiRequest mApiRequest,
			MApiResponse mApiResponse) {
		dealResponse(mApiRequest, mApiResponse);
	}

	@Override
	public void onRequestFailed(MApiRequest mApiRequest,
			MApiResponse mApiResponse) {
		// Both failure paths close the progress dialog opened by queryTicket or reverseTicket.
		dismissDialog();
		if (mApiRequest == ticketQueryRequest) {
			ticketQueryRequest = null;
			SimpleMsg simpleMsg = mApiResponse.message();
			// A failed query shows the server message in the error view rather than in a dialog.
			showErrorView(simpleMsg.content());
		} else if (mApiRequest == ticketReverseRequest) {
			ticketReverseRequest = null;
			showAlert("提示", mApiResponse.message().content(), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	}

	private void dealResponse(MApiRequest mApiRequest,
			MApiResponse mApiResponse) {
		dismissDialog();
		if (mApiRequest == ticketQueryRequest) {
			ticketQueryRequest = null;

			DPObject ticketResult = (DPObject) mApiResponse.result();
			int status = ticketResult.getInt("TicketStatus");
			// Kept as text because reverseTicket posts all its parameters as strings.
			receiptId = ticketResult.getInt("ReceiptId") + "";
			productType = ticketResult.getInt("ProductType");
			// The status code is mapped through TicketStatusEnum, and the ticket number is spaced
			// by formatTicketNumber.
			ticketStatusWidget.setView(
					TicketStatusEnum.getTicketStatusByEnum(status),
					formatTicketNumber(ticketResult.getString("TicketNumber")));
			ticketStatusWidget.setVisibility(View.VISIBLE);
			generateFollows(status, ticketResult);
		} else if (mApiRequest == ticketReverseRequest) {
			ticketReverseRequest = null;
			final DPObject dpObject = (DPObject) mApiResponse.result();
			showAlert("提示", dpObject.getString("Content"), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The refund button is hidden only after the positive button is
							// pressed and only when StatusCode is 200; otherwise it stays as it
							// was.
							if (dpObject.getInt("StatusCode") == 200) {
								reverseButton.setVisibility(View.GONE);
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
	}

	private void generateFollows(int status, DPObject ticketResult) {
		// For statuses 5 and 6 only the status widget is shown: rootView stays hidden and no rows
		// are added.
		if (status == 5 || status == 6) {
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		// Status 0 puts name, price and SaleBeginDate in the dark status rows and leaves the light
		// info section hidden.
		if (status == 0) {
			ticketStatusLayout.addView(getView(1, keyItems[5],
					ticketResult.getString("TicketDisplayName")));
			ticketStatusLayout.addView(getView(1, keyItems[6], "￥"
					+ ticketResult.getString("SalePrice")));
			ticketStatusLayout.addView(getView(1, keyItems[3],
					ticketResult.getString("SaleBeginDate")));
		} else {
			// The refund button appears only for status 1 with CanReverse equal to 1;
			// clearSearchResult hides it again on the next search.
			if (status == 1) {
				int canReverse = ticketResult.getInt("CanReverse");
				if (canReverse == 1) {
					reverseButton.setVisibility(View.VISIBLE);
				}
			}
			// LastDate gets the label at index 1 for statuses 2 and 4 and the one at index 0
			// otherwise. The product details then go in light rows in the info area.
			if (status == 2 || status == 4) {
				ticketStatusLayout.addView(getView(1, keyItems[1],
						ticketResult.getString("LastDate")));
			} else {
				ticketStatusLayout.addView(getView(1, keyItems[0],
						ticketResult.getString("LastDate")));
			}
			ticketStatusLayout.addView(getView(1, keyItems[4],
					ticketResult.getString("ConsumeShop")));
			ticketInfoArea.addView(getView(2, keyItems[5],
					ticketResult.getString("TicketDisplayName")));
			ticketInfoArea.addView(getView(2, keyItems[6], "￥"
					+ ticketResult.getString("SalePrice")));
			ticketInfoArea.addView(getView(2, keyItems[3],
					ticketResult.getString("SaleBeginDate")));
			ticketInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	private void clearSearchResult() {
		hideErrorView();
		ticketStatusLayout.removeAllViews();
		ticketInfoArea.removeAllViews();
		ticketInfoLayout.setVisibility(View.GONE);
		rootView.setVisibility(View.GONE);
		ticketStatusWidget.setVisibility(View.GONE);
		reverseButton.setVisibility(View.GONE);
	}

	/**
	 * Uses receiptId and productType from the last query reply. The button that leads here only
	 * becomes visible after a reply with status 1 and CanReverse 1.
	 */
	private void reverseTicket() {
		ticketReverseRequest = mapiPost(
				"https://api.merchant.example/mtuangou/app/mreceiptreverse.mp",
				this, "shopid", shopConfig().shopId() + "", "edper",
				accountService().edper(), "receiptid", receiptId, "producttype",
				productType + "");
		mapiService().exec(ticketReverseRequest, this);
		showProgressDialog("退款中...");
	}

	private void queryTicket(String ticket) {
		// Blank or whitespace-only input is rejected here with an alert, and no request is sent.
		if ("".equals(ticket.trim())) {
			showAlert("券号不可以为空！");
			return;
		}
		ticketQueryRequest = mapiPost(
				"https://api.merchant.example/mtuangou/app/mgetreceiptstatus.mp",
				this, "shopid", shopConfig().shopId() + "", "edper",
				accountService().edper(), "serialnumber", ticket);
		mapiService().exec(ticketQueryRequest, this);
		showProgressDialog("正在查询...");

	}

	/**
	 * 
	 * @param type
	 *            :1表示深色文字，其他表示浅色文字
	 * @param key
	 * @param value
	 */
	private View getView(int type, String key, String value) {
		View view = LayoutInflater
				.from(this)
				.inflate(
						type == 1 ? R.layout.ui_ticket_query_item
								: R.layout.ui_ticket_query_light_item, null);
		TextView titleView = (TextView) view.findViewById(R.id.item_title);
		TextView contentView = (TextView) view.findViewById(R.id.item_content);
		titleView.setTextColor(type == 1 ? getResources().getColor(
				R.color.text_color_black) : getResources().getColor(
				R.color.text_color_gray));
		contentView.setTextColor(type == 1 ? getResources().getColor(
				R.color.text_color_black) : getResources().getColor(
				R.color.text_color_gray));
		titleView.setText(key);
		// A fixed width of 5 ems keeps the value column lined up across rows.
		titleView.setEms(5);
		contentView.setText(value);
		return view;
	}

	private void showErrorView(String msg) {
		dismissDialog();
		// The ViewStub is inflated on the first error only; later calls reuse errorView and just
		// change its text.
		if (errorView == null) {
			ViewStub errorViewStub = (ViewStub) findViewById(R.id.error_view);
			errorView = errorViewStub.inflate();
			errorTextView = (TextView) errorView
					.findViewById(R.id.error_default_textview);
		}

		errorTextView.setText(msg);
		errorView.setVisibility(View.VISIBLE);
	}

	protected void hideErrorView() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	private String formatTicketNumber(String number) {
		// A null or blank number gives an empty string.
		if (number == null || "".equals(number.trim())) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		char[] numberArray = number.toCharArray();
		for (int i = 0; i < numberArray.length; i++) {
			sb.append(numberArray[i]);
			// A space follows indexes 3, 6, 9 and so on, so the first group has four characters
			// and later groups three: 1234567890 becomes "1234 567 890 " with a trailing space.
			if (i != 0 && i % 3 == 0) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down the keyboard is hidden when TuanKeyboardUtils says it should be. The
		// event is always passed on, so taps still reach the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (TuanKeyboardUtils.isShouldHideKeyboard(view, ev)) {
				TuanKeyboardUtils.hideSoftKeyboard(view);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
