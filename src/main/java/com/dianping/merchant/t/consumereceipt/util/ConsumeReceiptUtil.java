/*
 * Checks a coupon serial number that was typed in or scanned. It sorts the number by length and
 * prefix, then either opens another screen or posts one of three server requests through a shared
 * request handle. That handle sends every response to requestFinish or requestFailed, which find
 * out which call returned by comparing the request with the stored request fields and then clear
 * the matching field. The serial number, the verify type and the input widget to reset are held in
 * fields set before each request, so a response is read against the most recent call. Results
 * appear in modal dialogs that restart the camera preview when the host is a CaptureActivity.
 */
package com.dianping.merchant.t.consumereceipt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.ShopConfig;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.merchant.t.consumereceipt.impl.DigitalEditTextImpl;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.TextUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.WifiInfoUploadUtils;
import com.google.zxing.client.android.CaptureActivity;

public class ConsumeReceiptUtil {

	/**
	 * Categories chosen by setSerialNumberType; each one picks a different path in verify and
	 * verifyForQrcode.
	 */
	enum SerialNumberType{
		TUAN,
		MEITUAN,
		HUI,
		VIP
	}
	/**
	 * TUAN is the fallback used when no length or prefix rule matches.
	 */
	private SerialNumberType serialNumberType=SerialNumberType.TUAN;
	public Context mContext;
	/**
	 * Serial number of the current verification, starting empty; it is sent as a request
	 * parameter, written into logs, passed in intents and placed in the wifi upload payload.
	 */
	String serialnumber="";
	/**
	 * Widget cleared after a success; only verify assigns it, so it stays null until a manual
	 * verification runs.
	 */
	DigitalEditTextImpl digitalEditText;
	/**
	 * Holds -1 until a verification starts; verify sets 1, verifyForQrcode sets 0, and
	 * requestFinish passes the value as the "verifytype" extra.
	 */
	int verifyType=-1;

	public ConsumeReceiptUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Matches by identity (==) against the stored request fields, so only the latest request of
	 * each kind is handled and a response matching none is ignored; each branch nulls its own
	 * field.
	 */
	public void requestFinish(MApiRequest request, MApiResponse response) {

		if (mContext != null) {
			if (request == verifyReq) {
				dismissDialog();
				verifyReq = null;

				// A DealReceiptInfo object in the response means the serial was found: the detail
				// screen opens with it, the serial and the verify type, and the input is reset;
				// without it the failure is logged with the request URL.
				DPObject dpObject_deal = ((DPObject) response.result()).getObject("DealReceiptInfo");
				if (dpObject_deal != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
					intent.putExtra("dealreceiptinfo", dpObject_deal);
					intent.putExtra("serialno", serialnumber);
					intent.putExtra("verifytype", verifyType);
					mContext.startActivity(intent);
					resetSerialNumber();
				} else {
					logan(request.url() , "未收到套餐查询信息");
					showAlertDialog("验券失败",false);
				}
			}
			else if (request == checkVipReq) {
				checkVipReq = null;
				DPObject result = (DPObject)response.result();
				// The server's Message is shown with the success icon whatever it says.
				showAlertDialog(result.getString("Message"),true);
			}
			else if (request == verifyVipReq) {
				dismissDialog();
				verifyVipReq = null;
				DPObject result = (DPObject)response.result();
				// Any finished VIP response counts as a success: the wifi info is uploaded, the
				// message is shown with the success icon and the input is cleared.
				checkAndUploadWifiInfo();
				showAlertDialog(result.getString("Message"),true);
				resetSerialNumber();
			}
			else if (request == verifyHuiReq) {
				dismissDialog();
				verifyHuiReq = null;
				DPObject result = (DPObject)response.result();
				// These responses carry a Verified flag; the upload and reset run only when it is
				// true, and on false the server Message is preferred, with generic failure text
				// used when it is empty.
				if(result.getBoolean("Verified")){
					showAlertDialog(result.getString("Message"),true);
					checkAndUploadWifiInfo();
					resetSerialNumber();
				}else{
					if(!TextUtils.isEmpty(result.getString("Message"))){
						showAlertDialog(result.getString("Message"),false);
					}else
						showAlertDialog("验券失败",false);
				}
			}

		}
	}

	/**
	 * Dismisses progress for every kind of request, clears the matching field, then logs and shows
	 * the error text from the response message.
	 */
	public void requestFailed(MApiRequest request, MApiResponse response) {
		if (mContext != null) {
			dismissDialog();
			String errorInfo = response.message().content();

			if (request == verifyReq) {
				verifyReq = null;
			}
			else if (request == checkVipReq) {
				checkVipReq = null;
			}
			else if (request == verifyVipReq) {
				verifyVipReq = null;
			}
			else if (request == verifyHuiReq) {
				verifyHuiReq = null;
			}

			logan(request.url() , errorInfo);
			showAlertDialog(errorInfo,false);
		}
	}

	/**
	 * The context string joins edper, shop id and the current serial, e.g. "edper:X shopid:42
	 * serialnumber:12345678".
	 */
	private void logan(String method,String errorInfo){
		ConsumeReceiptLoganUtil.logan(method
				, "edper:"+accountService().edper()+" shopid:"+shopConfig().shopId()+" serialnumber:"+serialnumber
				, errorInfo);
	}

	/**
	 * Runs only inside a MerchantActivity; the serial is placed raw into a JSON array, so 12345678
	 * gives {"couponIDs": [12345678]}.
	 */
	private void checkAndUploadWifiInfo() {
		if (mContext instanceof MerchantActivity) {
			WifiInfoUploadUtils.checkAndUploadWifiInfo((MerchantActivity)mContext, "{\"couponIDs\": ["+serialnumber+"]}");
		}
	}

	/**
	 * Has no effect unless the context is a NovaActivity; dismissDialog follows the same rule.
	 */
	private void showProgressDialog(String message) {
		if (mContext instanceof NovaActivity) {
			((NovaActivity) mContext).showProgressDialog(message);
		}
	}

	private void dismissDialog() {
		if (mContext instanceof NovaActivity) {
			((NovaActivity) mContext).dismissDialog();
		}
	}

	private void resetSerialNumber(){
		if(digitalEditText!=null){
			digitalEditText.resetSerialNumber();
		}
	}

	// FullRequestHandle
	FullRequestHandle<MApiRequest, MApiResponse> handle = new FullRequestHandle<MApiRequest, MApiResponse>() {

		// Only the finish and failure callbacks do work; start and progress are ignored.
		@Override
		public void onRequestStart(MApiRequest request) {

		}

		@Override
		public void onRequestProgress(MApiRequest request, int currentSize,
									  int totalSize) {

		}

		@Override
		public void onRequestFinish(MApiRequest request, MApiResponse response) {
			requestFinish(request, response);
		}

		@Override
		public void onRequestFailed(MApiRequest request, MApiResponse response) {
			requestFailed(request, response);
		}

	};

	/**
	 * Services are looked up by name from the application singleton, and the typed accessors below
	 * cast the result.
	 */
	private Object getService(String serviceName){
		return MerBaseApplication.instance().getService(serviceName);
	}

	private DefaultAccountService accountService(){
		return (DefaultAccountService)getService("account");
	}

	private MApiService mapiService(){
		return (MApiService)getService("mapi");
	}

	private ShopConfig shopConfig(){
		return MerBaseApplication.instance().shopConfig();
	}

	/**
	 * Params are alternating key and value strings.
	 */
	private MApiRequest mapiPost(String path, FullRequestHandle<MApiRequest, MApiResponse> handle, String... params){
		return MApiRequestUtils.mapiPost(path, handle, params);
	}

	// mapi request checkvipserialnostatus
	private MApiRequest checkVipReq;
	/**
	 * The stored request object is the key that requestFinish uses to recognise this response.
	 */
	private void checkVip(){
		checkVipReq = mapiPost("https://api.merchant.example/tuangou/app/checkvipserialnostatus.mp", handle,
											  "edper", accountService().edper(),
											  "shopid", shopConfig().shopId() + "",
											  "serialnumber", serialnumber);

		mapiService().exec(checkVipReq, handle);
	}

	// mapi request verifyvipreceipt
	private MApiRequest verifyVipReq;
	private void verifyVip(){
		verifyVipReq = mapiPost("https://api.merchant.example/tuangou/app/verifyvipreceipt.mp", handle,
											"edper", accountService().edper(),
											"shopid", shopConfig().shopId() + "",
											"serialnumber", serialnumber);

		mapiService().exec(verifyVipReq, handle);
	}

	//verifyHuiReq
	private MApiRequest verifyHuiReq;
	/**
	 * Unlike the VIP calls, this request also sends the customer id and user type, converted to
	 * strings.
	 */
	private void verifyHui(){
		verifyHuiReq = mapiPost("https://api.merchant.example/mtuangou/app/mverifyshanhuino.mp", handle,
											  "edper", accountService().edper(),
											  "shopid", shopConfig().shopId() + "",
											  "serialnumber", serialnumber,
											  "customerid", accountService().customerId()+"",
											  "usertype", accountService().userType()+"");

		mapiService().exec(verifyHuiReq, handle);
	}
	private void goToMeiTuan(){
		// The build flavour is read from app-private preferences named after the package,
		// defaulting to "common"; "wangpos" gets a one-button notice, and other flavours get a
		// second button that opens a deep link carrying the serial.
		String buildFlavor = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("buildFlavor", "common");
		if("wangpos".equals(buildFlavor)) {
			showAlertDialog("当前券序列号为12位\n请前往美团开店宝验证", false);
		} else{
			showTwoButtonAlertDialog("当前券序列号为12位\n请前往美团开店宝验证", "前往开店宝", new OnClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmt://partner.example/verify/inputVerify?coupon=" + serialnumber));
					mContext.startActivity(intent);
				}
			});
		}
	}
	//mcheckserialnostatus
	private MApiRequest verifyReq;
	private void verifyTuan(){
		verifyReq = mapiPost("https://api.merchant.example/mtuangou/app/mcheckserialnostatus.mp", handle,
											   "edper", accountService().edper(),
											   "customerid", accountService().customerId()+"",
											   "shopid", shopConfig().shopId() + "",
											   "usertype", accountService().userType()+"",
											   "serialnumber", serialnumber);

		mapiService().exec(verifyReq, handle);
	}

	// Classifies the serial number by its length and prefix
	public void setSerialNumberType(String serialNumber){
		// Rules are checked in order, using character count only: 12 gives MEITUAN; 8, 9, or 11
		// starting "800" gives HUI; 11 starting "900" gives VIP; anything else gives TUAN. For
		// example "90012345678" is VIP and "70012345678" is TUAN.
		serialnumber = serialNumber;
		int len = serialnumber.length();
		if(len == 12){
			serialNumberType = SerialNumberType.MEITUAN;
		}
		else if(len == 8 || len == 9 || (len == 11 && serialnumber.startsWith("800"))){
			serialNumberType = SerialNumberType.HUI;
		}
		else if(len == 11 && serialnumber.startsWith("900")){
			serialNumberType = SerialNumberType.VIP;
		}
		else{
			serialNumberType = SerialNumberType.TUAN;
		}
	}
	/**
	 * Manual-entry path; null or empty input shows an alert and sends nothing, otherwise the
	 * number is classified, verify type 1 and the widget are recorded, and the matching route
	 * runs.
	 */
	public void verify(String serialNumber,DigitalEditTextImpl digitalEditText){
		if(android.text.TextUtils.isEmpty(serialNumber))
			showAlertDialog("不能为空",false);
		else{
			setSerialNumberType(serialNumber);
			verifyType=1;
			this.digitalEditText=digitalEditText;
			if( serialNumberType == SerialNumberType.MEITUAN){
				goToMeiTuan();
			}
			else {
				if(serialNumberType==SerialNumberType.HUI){
					verifyHui();
				}
				else if(serialNumberType==SerialNumberType.VIP){
					verifyVip();
				}
				else {
					verifyTuan();
				}
				// Shown after the request is queued; the response handlers dismiss it.
				showProgressDialog("正在验证序列号...");
			}
		}
	}

	/**
	 * Scan path with verify type 0; HUI and VIP numbers open the tuan verify screen instead of
	 * sending a request, so only TUAN numbers are posted here.
	 */
	public void verifyForQrcode(String serialNumber){
		if(android.text.TextUtils.isEmpty(serialNumber))
			showAlertDialog("不能为空",false);
		else{
			setSerialNumberType(serialNumber);
			verifyType=0;
			if( serialNumberType == SerialNumberType.MEITUAN ){
				goToMeiTuan();
			}
			else {
				if (serialNumberType == SerialNumberType.HUI) {
					goToTuanVerify();
				} else if (serialNumberType == SerialNumberType.VIP) {
					goToTuanVerify();
				} else {
					verifyTuan();
					showProgressDialog("正在验证序列号...");
				}
			}
		}
	}

	public void goToTuanVerify(){
		// The serial is appended to the query without encoding.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify?serialnumber="+serialnumber));
		mContext.startActivity(intent);
	}

	/**
	 * Plain system dialog with a title, a message and two labelled buttons; the dialog is not
	 * returned, so the caller cannot dismiss it.
	 */
	public void showSimpleAlertDialog(String title, String message, String positiveTitle, DialogInterface.OnClickListener positiveListener, String negativeTitle, DialogInterface.OnClickListener negativeListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title).setMessage(message).setPositiveButton(positiveTitle, positiveListener).setNegativeButton(negativeTitle, negativeListener);
		final AlertDialog dlg = builder.create();
		dlg.show();
	}

	public void showAlertDialog(String message,boolean isSuccess){
		//显示dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(false);
		final AlertDialog dlg = builder.create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_content_view_success);
		TextView tv_title = (TextView) window.findViewById(R.id.title_text_view);
		tv_title.setText(message);
		// The icon changes only on success; failures keep the layout's default image.
		if(isSuccess){
			ImageView statusImageView = (ImageView) window.findViewById(R.id.status);
			statusImageView.setImageResource(R.drawable.dpgj_icon_successful);
		}
		window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Dismissing inside the scanner resumes scanning at once.
				if(mContext instanceof CaptureActivity){
					((CaptureActivity)mContext).restartPreviewAfterDelay(0L);
				}
			}
		});
	}

	public interface OnClickListener{
		void onClick();
	}

	/**
	 * The cancel button closes the dialog and restarts the preview as in showAlertDialog; the
	 * right button, labelled rightText, closes the dialog and then runs the listener.
	 */
	public void showTwoButtonAlertDialog(String message, String rightText, final OnClickListener listener){
		//显示dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(false);
		final AlertDialog dlg = builder.create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_two_button_content_view);
		TextView tv_title = (TextView) window.findViewById(R.id.title_text_view);
		tv_title.setText(message);


		window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if(mContext instanceof CaptureActivity){
					((CaptureActivity)mContext).restartPreviewAfterDelay(0L);
				}
			}
		});

		Button button = (Button) window.findViewById(R.id.submit);
		button.setText(rightText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				listener.onClick();
			}
		});
	}
}
