/*
 * Shows a form for the order passed in the "order" intent extra, where the user picks one of three
 * status codes and types a note, then posts them with the order's customer name, shop id and order
 * id. onCreate reads the extras and wires the views. onClick sends the close button and the mask
 * to finish and the save button to save, which keeps one request in flight using the saving flag
 * and saveRequest. On success the same order and position go back to the caller with RESULT_OK; on
 * failure only the server message is shown and the form stays open.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantActivity;
import com.dianping.merchant.wed.common.utils.BitmapUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.CustomLinearLayout;
import com.dianping.merchant.wed.common.widget.EditTextLengthIndicate;
import com.dianping.merchant.wed.workbench.entity.OrderListItemEntity;
import com.dianping.widget.view.NovaButton;

/**
 * 订单处理
 */
public class OrderDealActivity extends WedMerchantActivity implements View.OnClickListener, RequestHandler<MApiRequest, MApiResponse> {

    /**
     * Read from the "order" extra; onCreate finishes before any view setup when it is absent, so
     * later methods rely on it being non-null.
     */
    private OrderListItemEntity order;
    /**
     * Taken from the "position" extra, 0 when absent; it is only echoed back in the result intent
     * so the caller can find its row.
     */
    private int position;
    /**
     * The callbacks compare against this by reference, so responses for any other request are
     * ignored; it is cleared on both success and failure.
     */
    private MApiRequest saveRequest;

    /**
     * Set when a save request is sent and cleared in both callbacks, so taps on save while waiting
     * send nothing more.
     */
    private boolean saving = false;

    private ScrollView scrollView;

    /**
     * The work runs when the keyboard listener's message is handled, after that listener's
     * visibility changes, and ends by making the hidden scroll view visible again.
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

    /**
     * On release of Enter, hides the soft keyboard, drops focus from the note and consumes the
     * event; other keys and the Enter key-down return false, so the field still handles them.
     */
    private View.OnKeyListener noteOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                //隐藏键盘
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                v.clearFocus();
                return true;
            }
            return false;
        }
    };

    /**
     * While the keyboard is up, the note_editing_gone section and the save button are hidden; when
     * it goes away they are shown again. The scroll view is hidden in both cases until the handler
     * message restores it.
     */
    private CustomLinearLayout.OnKeyboardChangedListener linearLayoutKeyboardChangedListener = new CustomLinearLayout.OnKeyboardChangedListener() {

        @Override
        public void onKeyboardChanged(boolean shown) {
            scrollView.setVisibility(View.GONE);
            View noteEditingGoneView = findViewById(R.id.note_editing_gone);
            View saveBtn = findViewById(R.id.save);

            if (shown) {
                noteEditingGoneView.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
            } else {
                noteEditingGoneView.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
            }

            // Defers the relayout, refocus and re-showing of the scroll view to the handler
            // instead of doing them inside this callback.
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        order = (OrderListItemEntity) intent.getSerializableExtra("order");
        if (order == null) {
            showShortToast("缺少订单参数");
            finish();
            return;
        }
        position = intent.getIntExtra("position", 0);

        setContentView(R.layout.wedmer_activity_orderdeal);
        FrameLayout rootFrame = (FrameLayout) findViewById(android.R.id.content);
        // Makes the window content background transparent so the form is drawn over whatever lies
        // behind it.
        rootFrame.setBackgroundResource(com.dianping.zeus.R.color.transparent);
        BitmapUtils.fixBackgroundRepeat(rootFrame);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.mask).setOnClickListener(this);
        NovaButton btn = (NovaButton) findViewById(R.id.save);
        btn.setGAString("c_ddgl_ztgx");
        btn.setOnClickListener(this);

        EditText noteText = (EditText) findViewById(R.id.note_text);
        noteText.setOnKeyListener(noteOnKeyListener);

        EditTextLengthIndicate textCount = (EditTextLengthIndicate) findViewById(R.id.note_text_count);
        // Binds the counter view to the note field with 50 as its length.
        textCount.bindEditText(noteText, 50);

        // The first child of android.R.id.content is cast to CustomLinearLayout, so the layout's
        // root must be that type or this line throws ClassCastException.
        CustomLinearLayout customLinearLayout = (CustomLinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        customLinearLayout.setOnKeyboardChangedListener(linearLayoutKeyboardChangedListener);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        ((TextView) findViewById(R.id.shop_full_name_text)).setText(order.shopName);

        TextView customerText = (TextView) findViewById(R.id.customer_text);
        // With no customer name only the formatted phone is shown; otherwise it reads as
        // name（formatted phone）, with full-width parentheses.
        if (TextUtils.isEmpty(order.customerName))
            customerText.setText(TextUtils.formatPhone(order.customerPhone));
        else
            customerText.setText(order.customerName + "（" + TextUtils.formatPhone(order.customerPhone) + "）");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mask and close finish without setting a result, so the caller receives
            // RESULT_CANCELED.
            case R.id.mask:
            case R.id.close_btn:
                finish();
                break;
            case R.id.save:
                save();
                break;

        }
    }

    /**
     * Uses the default toast view as a LinearLayout, turns it vertical and inserts a notice icon
     * at index 0 with 20 px of bottom padding, so the icon sits above the message.
     */
    private void showCustomToast(String text) {
        Toast mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        LinearLayout toastView = (LinearLayout) mToast.getView();
        toastView.setOrientation(LinearLayout.VERTICAL);
        toastView.setBackgroundResource(R.drawable.wedmer_bg_toast_dark);
        toastView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(getApplicationContext());
        icon.setImageResource(R.drawable.wedmer_icon_notice);
        icon.setPadding(0, 0, 0, 20);
        toastView.addView(icon, 0);
        mToast.show();
    }

    private void save() {
        RadioGroup orderStatusRadio = (RadioGroup) findViewById(R.id.order_status_radio);
        int orderStatusSelectedId = orderStatusRadio.getCheckedRadioButtonId();
        int orderStatus;
        // Maps the checked radio button to the status code sent as orderstatusid. With nothing
        // checked, getCheckedRadioButtonId returns -1, which reaches default, shows a toast and
        // sends nothing.
        switch (orderStatusSelectedId) {
            case R.id.order_status_6001:
                orderStatus = 6001;
                break;
            case R.id.order_status_6002:
                orderStatus = 6002;
                break;
            case R.id.order_status_6003:
                orderStatus = 6003;
                break;
            default:
                showCustomToast("请选择 更新状态");
                return;
        }

        // The note is trimmed, so whitespace-only input is sent as an empty remark.
        String note = ((EditText) findViewById(R.id.note_text)).getText().toString().trim();
        if (note == null) {
            note = "";
        }

        // Validation still runs while a save is pending, but the tap then sends nothing.
        if (!saving) {
            saving = true;
            // Parameters are given as alternating name and value strings, so the numeric ids are
            // turned into strings by concatenation with "".
            saveRequest = mapiPost("http://m.api.example/dpwedmer/bookinglogoperation.bin", this,
                    "customername", order.customerName,
                    "shopid", "" + order.shopId,
                    "remark", note,
                    "orderstatusid", "" + orderStatus,
                    "bookinguserid", "" + order.orderId
            );

            mapiService().exec(saveRequest, this);

        }

    }

    /**
     * Returns the order object as received, without the chosen status, together with its position;
     * callers have to reload if they need fresh data.
     */
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (saveRequest == mApiRequest) {
            saveRequest = null;
            saving = false;
            showShortToast("保存成功");
            Intent data = new Intent();
            data.putExtra("order", order);
            data.putExtra("position", position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Shows the server message and resets both flags, so the user can press save again.
     */
    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (saveRequest == mApiRequest) {
            saveRequest = null;
            saving = false;
            showShortToast(mApiResponse.message().content());
        }
    }

    /**
     * Passing zero for both animations removes the close transition; callers likewise call
     * overridePendingTransition(0, 0) when starting this screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The screen draws its own close button instead of an action bar.
     */
    @Override
    public MerchantActivity.ActionBarType actionBarType() {
        return MerchantActivity.ActionBarType.NONE;
    }
}
