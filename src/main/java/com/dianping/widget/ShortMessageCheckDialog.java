/*
 * A modal dialog that checks a user with an SMS code, then notifies a listener so the caller can
 * reload an order. The get-code button sends a GET request for a code and starts a 60-second
 * countdown that keeps the button disabled. The check button sends the typed code. Both requests
 * come back through onRequestFinish and onRequestFailed, which tell them apart by comparing
 * references with the stored request fields. setShopIdTitleContent supplies the shop id, texts and
 * listener, and must be called before a check can succeed, since that path calls the listener
 * directly.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_wedmer_order.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.widget.view.NovaButton;

public class ShortMessageCheckDialog extends Dialog implements FullRequestHandle<MApiRequest, MApiResponse>,View.OnClickListener {
    private NovaButton getCodeButton;
    private NovaButton checkCodeButton;
    private ImageView closeButton;
    private TextView textViewTitle;
    private TextView textViewContent;
    private EditText editText;
    private TextView textViewErrorMsg;
    private Uri uri;
    private MApiRequest getCodeRequest;
    private MApiRequest checkCodeRequest;
    private Context mContext;
    private Toast toast;
    private int shopId = -1;
    private OnReloadOrderListener onReloadOrderListener;

    /**
     * Counts down 60000 ms in 1000 ms ticks. Integer division shows whole seconds, so 59500 ms
     * left gives "重新获取(59s)". onFinish restores the label, the normal background and the text
     * colour, and re-enables the button.
     */
    final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                    getCodeButton.setBackground(getContext().getResources().getDrawable(R.drawable.wedmer_button_resend_msg_normal));
                    getCodeButton.setTextColor(getContext().getResources().getColor(R.color.button_normal_textcolor));
                }
            };

    /**
     * Builds the view at once, so the widget fields are set before any caller can use the dialog.
     */
    public ShortMessageCheckDialog(Context context) {
        super(context, com.dianping.android_wedmer_base.R.style.Dialog);
        this.mContext = context;
        setupView();
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The request field is cleared once its response arrives, so each field is non-null only
        // while its request is pending. A Status of 1 means the code was sent, and the server
        // message is shown as a toast; any other status shows the message inline.
        if (mApiRequest == getCodeRequest) {
            getCodeRequest = null;
            DPObject dpObject = (DPObject) mApiResponse.result();
            int statues = dpObject.getInt("Status");
            String message = dpObject.getString("Message");
            if (statues == 1) {
                JlaShowToastUtil.showShortToast(getOwnerActivity(), message);
            } else {
                setErrorMessage(message);
            }
        } else if (mApiRequest == checkCodeRequest) {
            checkCodeRequest = null;
            DPObject dpObject = (DPObject) mApiResponse.result();
            final String message = dpObject.getString("Message");
            int statues = dpObject.getInt("Status");
            // On a confirmed code the dialog closes first, then the listener reloads the order.
            if (statues == 1) {
                dismiss();
                onReloadOrderListener.reloadOrder();
             } else {
                setErrorMessage(message);
            }
        }

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Network or server failures show a fixed inline message for whichever request failed and
        // clear its field.
        if (mApiRequest == getCodeRequest) {
            getCodeRequest = null;
            setErrorMessage("发送验证码失败，请稍后重试~");
        } else if (mApiRequest == checkCodeRequest) {
            checkCodeRequest = null;
            setErrorMessage("验证码检查失败，请稍后重试~");
        }
    }

    /**
     * A shopId of -1 leaves the shop parameter out of both request URLs. Nothing is stored if the
     * title or content view is missing.
     */
    public void setShopIdTitleContent(Uri uri, int shopId, String title, String content, OnReloadOrderListener onReloadOrderListener) {
        if (textViewContent == null || textViewTitle == null) {
            return;
        }

        this.shopId = shopId;
        this.uri = uri;
        textViewContent.setText(content);
        textViewTitle.setText(title);
        this.onReloadOrderListener = onReloadOrderListener;
    }


    /**
     * Clicks on all three buttons go to this dialog's onClick. Back dismisses the dialog, but a
     * touch outside it does not.
     */
    public void setupView() {
        View root = View.inflate(mContext, R.layout.wedmer_message_check_dialog, null);
        getCodeButton = (NovaButton) root.findViewById(R.id.getMessageButton);
        checkCodeButton = (NovaButton) root.findViewById(R.id.checkButton);
        textViewTitle = (TextView) root.findViewById(R.id.textViewTitle);
        textViewContent = (TextView) root.findViewById(R.id.textViewContent);
        textViewErrorMsg = (TextView) root.findViewById(R.id.error_msg);
        editText = (EditText) root.findViewById(R.id.check_code_edittext);
        closeButton = (ImageView) root.findViewById(R.id.close_dialog);
        getCodeButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only switches to the highlighted background. Pressing get-code is what
                // resets the check button to the common background.
                if (!TextUtils.isEmpty(s))
                checkCodeButton.setBackground(getContext().getResources().getDrawable(R.drawable.wedmer_widget_filter_radious_clicked_btn));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(root);

    }

    @Override
    public void onClick(View v) {

        // The countdown starts and the button is disabled before the request is sent, so repeated
        // taps cannot fire more requests until the timer ends. The shop id is the first query
        // parameter here, so shopId 42 gives "...wedgetverificationcode.bin?shopId=42".
        if (v.getId() == R.id.getMessageButton) {
            countDownTimer.start();
            getCodeButton.setEnabled(false);
            getCodeButton.setBackground(getContext().getResources().getDrawable(R.drawable.wedmer_button_resend_msg_pressed));
            checkCodeButton.setBackground(getContext().getResources().getDrawable(R.drawable.wedmer_widget_common_btn));
            getCodeButton.setTextColor(getContext().getResources().getColor(R.color.button_pressed_background));
            String url ="https://mapi.service.example/mapi/dpwedmer/wedgetverificationcode.bin";
            if (shopId != -1) {
                url += "?shopId=" + shopId;
            }
            getCodeRequest = BasicMApiRequest.mapiGet(url,CacheType.DISABLED);
            DPApplication.instance().mapiService().exec(getCodeRequest,this);
        }
        if (v.getId() == R.id.checkButton) {
            // Empty input shows an inline error and sends no request.
            if (TextUtils.isEmpty(editText.getText())) {
                setErrorMessage("验证不能为空，请重新输入");
                return;
            }
            // the code is user input, so it is encoded before going into the query string
            String url = "https://mapi.service.example/mapi/dpwedmer/wedverifycode.bin?code=" + Uri.encode(editText.getText().toString());
            // "&" is used because code is already the first query parameter.
            if (shopId != -1) {
                url += "&shopId=" + shopId;
            }
            checkCodeRequest = BasicMApiRequest.mapiGet(url,CacheType.DISABLED);
            DPApplication.instance().mapiService().exec(checkCodeRequest,this);
        }
        if (v.getId() == R.id.close_dialog) {
            dismiss();
        }
    }

    /**
     * Nothing in this dialog hides the error line again. Once shown, it stays visible, and later
     * messages replace its text.
     */
    void setErrorMessage(String msg) {
        textViewErrorMsg.setVisibility(View.VISIBLE);
        textViewErrorMsg.setText(msg);
    }

    /**
     * Called once the server confirms the code with Status 1.
     */
    public interface OnReloadOrderListener {
        public void reloadOrder();
    }
}
