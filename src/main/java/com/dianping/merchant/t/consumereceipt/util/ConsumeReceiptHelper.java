/*
 * Connects a digit pad to a serial-number edit text. Both widgets get this helper as their
 * callback, and its key, delete and reset handlers drive the edit text through synthesized key
 * events. After each change the verify button is enabled or disabled by a minimum length of 8. A
 * verify tap hands the current text to ConsumeReceiptUtil.
 */
package com.dianping.merchant.t.consumereceipt.util;

import android.content.Context;
import android.view.KeyEvent;

import com.dianping.merchant.t.consumereceipt.impl.DigitalEditTextImpl;
import com.dianping.merchant.t.consumereceipt.impl.DigitalPadImpl;
import com.dianping.merchant.t.consumereceipt.widget.DigitalEditTextLayout;
import com.dianping.merchant.t.consumereceipt.widget.DigitalPadLinearLayout;

public class ConsumeReceiptHelper implements DigitalEditTextImpl, DigitalPadImpl {

    Context mContext;

    public DigitalPadLinearLayout digitalInput;
    public DigitalEditTextLayout digitalContainer;

    ConsumeReceiptUtil consumeReceiptUtil;

    public ConsumeReceiptHelper(Context context) {
        mContext = context;
        digitalInput = new DigitalPadLinearLayout(context, this);
        digitalContainer = new DigitalEditTextLayout(context, this);
        consumeReceiptUtil = new ConsumeReceiptUtil(context);
    }

    /**
     * Sends an ACTION_DOWN event straight to the edit text's onKeyDown, so input goes through the
     * widget's own key handling rather than a direct text change.
     */
    protected void keyPadDown(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitalContainer.digitEditText.onKeyDown(keyCode, event);
    }


    @Override
    public void deleteSerialNumber() {
        keyPadDown(KeyEvent.KEYCODE_DEL);
        checkVerifyButton();
    }

    @Override
    public void resetSerialNumber() {
        digitalContainer.digitEditText.getEditableText().clear();
        checkVerifyButton();
    }

    /**
     * 监听验证按钮，序列号至少8位
     */
    protected void checkVerifyButton() {
        String serialnumber = getSerialNumber();
        // The button is touched only when its state must change: going from 7 to 8 digits enables
        // it, and dropping back to 7 disables it.
        if(serialnumber.length() >= 8 && !digitalInput.getVerifyButton().isEnabled()) {
            digitalInput.getVerifyButton().setEnabled(true);
        }
        else if(serialnumber.length() < 8 && digitalInput.getVerifyButton().isEnabled()) {
            digitalInput.getVerifyButton().setEnabled(false);
        }
    }

    /**
     * 逐位把数字转成按键输入
     * @param st
     */
    public void setDigitEditText(String st) {
        // Characters other than '0' to '9' are skipped. Each digit maps to key code 7 plus its
        // value, which are Android's KEYCODE_0 to KEYCODE_9, so "1a2" sends 8 then 9.
        for(int i=0; i < st.length(); i++) {
            char ch = st.charAt(i);
            if(ch == '0') {
                addSerialNumber(7);
            }else if(ch == '1'){
                addSerialNumber(8);
            }else if(ch == '2'){
                addSerialNumber(9);
            }
            else if(ch == '3'){
                addSerialNumber(10);
            }
            else if(ch == '4'){
                addSerialNumber(11);
            }
            else if(ch == '5'){
                addSerialNumber(12);
            }
            else if(ch == '6'){
                addSerialNumber(13);
            }
            else if(ch == '7'){
                addSerialNumber(14);
            }
            else if(ch == '8'){
                addSerialNumber(15);
            }
            else if(ch == '9'){
                addSerialNumber(16);
            }
        }
    }

    @Override
    public void addSerialNumber(int keyCode) {
        // Text is compared before and after the key, so the button is rechecked only when the key
        // actually changed the text.
        String serialnumberOld = getSerialNumber();
        keyPadDown(keyCode);

        String serialnumberNew = getSerialNumber();
        if(!serialnumberNew.equals(serialnumberOld)) {
            checkVerifyButton();
        }
    }

    @Override
    public void verifyClick() {
        consumeReceiptUtil.verify(getSerialNumber(), this);
    }

    protected String getSerialNumber() {
        return digitalContainer.getEditText();
    }

}
