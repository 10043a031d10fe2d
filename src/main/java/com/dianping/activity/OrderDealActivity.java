/*
 * Shows a translucent dialog for updating one order. It reads the serialized order and its list
 * position from the launching intent, lets the user pick one of four status buttons and type a
 * note, then posts both to the booking-log operation endpoint. The saving flag and the saveRequest
 * field together allow only one request at a time, and the finish or failed callback clears both.
 * On success the order and position go back to the caller with RESULT_OK. Keyboard changes
 * reported by the root layout hide the note area and save button, and a Handler message then
 * refocuses the note and shows the scroll view again.
 */
package com.dianping.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.app.DPActivity;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.OrderListItemEntity;
import com.dianping.networklog.Logan;
import com.dianping.util.BitmapUtils;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.utils.WedTextUtils;
import com.dianping.wedmer.widget.CustomLinearLayout;
import com.dianping.wedmer.widget.EditTextLengthIndicate;
import com.dianping.widget.view.NovaButton;

/**
 * 处理订单的页面
 *
 */
public class OrderDealActivity extends DPActivity implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse> {
  /**
   * Set once in onCreate from the "order" extra. onCreate closes early when it is null or lacks a
   * shop name or customer phone, so later methods read its fields without checks.
   */
  private OrderListItemEntity order; // 这个订单
  private RadioButton RadioButton6001;
  private RadioButton RadioButton6002;
  private RadioButton RadioButton6003;
  private RadioButton RadioButton6004;
  private RelativeLayout rtl_blacklist;
  private ScrollView scrollView;
  /**
   * Defaults to 0 when the caller passes no "position". It is only echoed back in the result
   * intent so the caller can find the matching row.
   */
  private int position;

  @Override
  protected int activityTheme() {
    return R.style.Theme_Translucent_DianpingNoTitle_NoWindowAnimation;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The transparent theme is set before super.onCreate and setContentView so that it applies to
    // the window and the inflated layout.
    setTheme(R.style.WedmerTransparent);
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    order = (OrderListItemEntity) intent.getSerializableExtra("order");
    // Both the shop name and the customer phone are shown below, so missing either shows a toast
    // and closes the page before any layout or listener is set up.
    if (order == null || TextUtils.isEmpty(order.shopName) || TextUtils.isEmpty(order.customerPhone)) {
      JlaShowToastUtil.showShortToast(this, "缺少订单参数");
      finish();
      return;
    }
    position = intent.getIntExtra("position", 0);

    setContentView(R.layout.wedmer_activity_orderdeal);

    FrameLayout rootFrame = (FrameLayout) findViewById(android.R.id.content);
    // Clearing the content frame's background keeps it from painting over the translucent window
    // behind the dialog.
    rootFrame.setBackgroundResource(R.color.transparent);
    BitmapUtils.fixBackgroundRepeat(rootFrame);

    findViewById(R.id.close_btn).setOnClickListener(this);
    // Tapping the mask around the dialog closes it the same way as the close button.
    findViewById(R.id.mask).setOnClickListener(this);

    NovaButton btn = (NovaButton) findViewById(R.id.save);
    btn.setGAString("c_ddgl_ztgx");
    btn.setOnClickListener(this);

    EditText noteText = (EditText) findViewById(R.id.note_text);
    // Enter in the note is handled by noteOnKeyListener. The length indicator on the next line is
    // bound to this field with a limit of 50.
    noteText.setOnKeyListener(noteOnKeyListener);
    ((EditTextLengthIndicate) findViewById(R.id.note_text_count)).bindEditText(noteText, 50);
    // 添加键盘弹出的监听
    CustomLinearLayout customLinearLayout = (CustomLinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    // The first child of the content frame is cast to CustomLinearLayout, so the layout must have
    // that view at its root. It reports keyboard show and hide to
    // linearLayoutKeyboardChangedListener.
    customLinearLayout.setOnKeyboardChangedListener(linearLayoutKeyboardChangedListener);
    scrollView = (ScrollView) findViewById(R.id.scrollview);

    try {
      if (order != null) ((TextView) findViewById(R.id.shop_full_name_text)).setText(order.shopName);
    } catch (NullPointerException e) {
      Logan.w(e.getMessage(), 7);
    }
    TextView customerText = (TextView) findViewById(R.id.customer_text);
    // Without a customer name only the formatted phone is shown. Otherwise the text reads
    // name（phone）, with full-width brackets around the formatted phone.
    if (WedTextUtils.isEmpty(order.customerName)) {
      customerText.setText(WedTextUtils.formatPhone(order.customerPhone));
    } else {
      customerText.setText(order.customerName + "（" + WedTextUtils.formatPhone(order.customerPhone) + "）");
    }

    RadioButton6001 = (RadioButton) findViewById(R.id.order_status_6001);
    RadioButton6002 = (RadioButton) findViewById(R.id.order_status_6002);
    RadioButton6003 = (RadioButton) findViewById(R.id.order_status_6003);
    RadioButton6004 = (RadioButton) findViewById(R.id.order_status_6004);

    // The status buttons also go through onClick, so clicking 6004 can show the blacklist row and
    // clicking any other status hides it.
    RadioButton6001.setOnClickListener(this);
    RadioButton6002.setOnClickListener(this);
    RadioButton6003.setOnClickListener(this);
    RadioButton6004.setOnClickListener(this);
    rtl_blacklist = (RelativeLayout) findViewById(R.id.rtl_blacklist);
  }

  @Override
  public void onClick(View v) {
    // The four checks test disjoint view ids, so each click triggers at most one action even
    // though they are separate ifs.
    if (v.getId() == R.id.mask || v.getId() == R.id.close_btn) finish();
    if (v.getId() == R.id.save) save();
    if (v.getId() == R.id.order_status_6004) {
      rtl_blacklist.setVisibility(View.VISIBLE);
    }
    if (v.getId() == R.id.order_status_6003 || v.getId() == R.id.order_status_6001 || v.getId() == R.id.order_status_6002) {
      rtl_blacklist.setVisibility(View.GONE);
    }
  }

  private void save() {
    // Maps the checked radio id to a numeric status code. If nothing is checked,
    // getCheckedRadioButtonId returns -1, no branch matches, and 0 is sent as the status.
    int orderStatusSelectedId = ((RadioGroup) findViewById(R.id.order_status_radio)).getCheckedRadioButtonId();
    int orderStatus = 0;
    if (orderStatusSelectedId == R.id.order_status_6001) orderStatus = 6001;
    if (orderStatusSelectedId == R.id.order_status_6002) orderStatus = 6002;
    if (orderStatusSelectedId == R.id.order_status_6003) orderStatus = 6003;
    if (orderStatusSelectedId == R.id.order_status_6004) orderStatus = 6004;
    String note = ((EditText) findViewById(R.id.note_text)).getText().toString().trim();
    if (note == null) {
      note = "";
    }
    // 发请求
    if (!saving) {
      saving = true;
      // Numeric fields are turned into strings by concatenation. The order id is sent under the
      // name bookinguserid.
      saveRequest = BasicMApiRequest.mapiPost(
          "https://mapi.example/mapi/dpwedmer/bookinglogoperation.bin",
          "customername", order.customerName,
          "shopid", "" + order.shopId,
          "remark", note,
          "orderstatusid", "" + orderStatus,
          "bookinguserid", "" + order.orderId
      );
      // 执行请求
      mapiService().exec(saveRequest, this);
    }
  }

  @Override
  public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    // The identity comparison makes sure only the callback for the current saveRequest is handled.
    if (saveRequest == mApiRequest) {
      saveRequest = null;
      saving = false;
      JlaShowToastUtil.showShortToast(this, "保存成功");

      // Returns the same order object and the original position so the caller can refresh that
      // row. The order's own fields are not updated with the new status here.
      Intent data = new Intent();
      data.putExtra("order", order);
      data.putExtra("position", position);
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
    if (saveRequest == mApiRequest) {
      saveRequest = null;
      saving = false;
      // The server's message becomes the toast text. The dialog stays open and saving is cleared,
      // so the user can tap save again.
      JlaShowToastUtil.showShortToast(this, mApiResponse.message().content());
    }
  }

  private boolean saving = false;
  private MApiRequest saveRequest;
  /**
   * Receives one message after each keyboard change, queued after that change's visibility
   * updates. It re-lays out the note area, refocuses the note, and shows the scroll view that
   * onKeyboardChanged hid.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      findViewById(R.id.note_editing_gone).requestLayout();
      findViewById(R.id.note_text).requestFocus();
      scrollView.setVisibility(View.VISIBLE);
    }
  };

  private View.OnKeyListener noteOnKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Only the key-up of Enter hides the keyboard and clears focus, and returning true consumes
      // that event. Every other key or action passes through.
      if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        // 隐藏键盘后清除EditText的焦点
        v.clearFocus();
        return true;
      }
      return false;
    }
  };

  private CustomLinearLayout.OnKeyboardChangedListener linearLayoutKeyboardChangedListener = new CustomLinearLayout.OnKeyboardChangedListener() {
    @Override
    public void onKeyboardChanged(boolean shown) {
      // The scroll view stays hidden until the queued Handler message runs, so it reappears only
      // after the new layout has been requested.
      scrollView.setVisibility(View.GONE);
      View noteEditingGoneView = findViewById(R.id.note_editing_gone);
      View saveBtn = findViewById(R.id.save);
      // While the keyboard is up, the note_editing_gone area and the save button are hidden. Both
      // come back when the keyboard closes.
      if (shown) {
        noteEditingGoneView.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
      } else {
        noteEditingGoneView.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
      }
      handler.sendEmptyMessage(0);
    }
  };

  @Override
  public void finish() {
    // Overriding finish covers every exit (mask, close button, success), so each one closes
    // without a transition animation.
    super.finish();
    overridePendingTransition(0, 0);
  }

}
