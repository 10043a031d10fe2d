/*
 * Simpler SMS-code controller built on a TickerInputText that holds both the phone number and the
 * send button. A button press converts the international code field with AccountUtils.getI18nCode
 * and calls performClick with the entered number. startTicker runs the input's own countdown.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.R;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.utils.AccountUtils;

public class SendSMSController extends AbsSMSController {

  private TickerInputText phoneNumber;
  private EditText editText;

  @Override
  protected void generateSMSPresenter() {
    sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
  }

  /**
   * Factory that just calls the constructor. The constructor itself runs onCreate and creates and
   * injects the presenter.
   */
  public static SendSMSController of(ViewControllerOwner<SendSmsResult> owner, View view) {
    return new SendSMSController(owner, view);
  }

  public SendSMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
    super(owner, root);
  }

  @Override
  public void onCreate() {
    phoneNumber = (TickerInputText) root.findViewById(R.id.container_phone);
    editText = (EditText) root.findViewById(R.id.international_code);
    // The number is not validated here before sending, unlike PrettySMSController.
    phoneNumber.setOnButtonClickListener(
        view -> performClick(AccountUtils.getI18nCode(editText.getText().toString()), phoneNumber.getText()));
  }

  @Override
  public void startTicker() {
    phoneNumber.startTicker();
  }
}
