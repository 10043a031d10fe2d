/*
 * Wires the phone field of the voice layout to a send-voice-code presenter. Tapping the field's
 * button passes the international code and the phone number to performClick in the base
 * controller. The owner later calls startTicker so the field's countdown begins.
 */
package com.meituan.epassport.component.voice;

import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.AbsSMSController;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.utils.AccountUtils;

public class SendYodaVoiceController extends AbsSMSController {
    private TickerInputText phoneNumber;
    private EditText editText;

    public SendYodaVoiceController(ViewControllerOwner<SendSmsResult> owner, final View root) {
        super(owner, root);
    }

    @Override
    public void onCreate() {
        // The casts assume container_phone is a TickerInputText and international_code is an
        // EditText inside root.
        phoneNumber = (TickerInputText) root.findViewById(R.id.container_phone);
        editText = (EditText) root.findViewById(R.id.international_code);

        phoneNumber.setOnButtonClickListener(new TickerInputText.ButtonClickListener() {
            @Override
            public void onClick(View tickerView) {
                // Both fields are read when the button is tapped, so edits made after onCreate are
                // used.
                performClick(AccountUtils.getI18nCode(editText.getText().toString()), phoneNumber.getText());
            }
        });
    }

    @Override
    protected void generateSMSPresenter() {
        // Event tag 2 is handed to the base send presenter.
        sendSMSPresenter = new YodaVoicePresenter(owner, 2);
    }

    @Override
    public void startTicker() {
        phoneNumber.startTicker();
    }
}
