/*
 * SMS-code controller with a country picker. onCreate finds the phone field, the code label, the
 * countdown button and the picker views, then wires the button and builds a popup listing
 * BizConstants.COUNTRY_ARRAY. Picking an entry writes its code into the label, and the popup swaps
 * the arrow icon up or down. Pressing the button reads the label's code and the phone number and
 * calls performClick. startTicker then starts the countdown, and the button re-enables itself when
 * the countdown ends.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.List;

public class PrettySMSController extends AbsSMSController {

  private CountdownButton countDownButton;
  private TextView editText;
  private EditText phoneNumber;
  private ViewGroup registerParent;
  private ViewGroup registerCountryGroup;
  private ImageView imageView;
  private PopupListWindowManager popupListWindowManager;

  public PrettySMSController(ViewControllerOwner<SendSmsResult> owner, View root) {
    super(owner, root);
  }

  @Override
  protected void generateSMSPresenter() {
    sendSMSPresenter = LoginPresenterFactory.produceSendSMSPresenter(owner);
  }

  /**
   * Called from the super constructor, with owner already set.
   */
  @Override
  public void onCreate() {
    phoneNumber = (EditText) root.findViewById(R.id.phone_number);
    editText = (TextView) root.findViewById(R.id.international_code);
    countDownButton = (CountdownButton) root.findViewById(R.id.button_getCode);

    imageView = (ImageView) root.findViewById(R.id.register_arrow);
    registerParent = (ViewGroup) root.findViewById(R.id.register_phone);
    registerCountryGroup = (ViewGroup) root.findViewById(R.id.register_vg_country);

    initViewAction();
    initPopupWindow();

    // Set after initPopupWindow. If owner was null, the manager stays null and a tap here throws.
    registerCountryGroup.setOnClickListener(v -> {
      popupListWindowManager.showListPopupWindow(true);
    });
  }

  private void initPopupWindow() {
    if (owner != null) {
      popupListWindowManager = new PopupListWindowManager(owner.getActivity());

      // Each label, such as "+65(新加坡)", becomes a popup item.
      List<PopupListAdapter.ItemModel> list = PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), false);

      popupListWindowManager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
        @Override
        public void onShowing() {
          imageView.setImageResource(R.drawable.biz_ic_arrow_up);
        }

        @Override
        public void onItemClick(PopupListAdapter.ItemModel itemModel) {
          if (itemModel != null) {
            // Only the code part is shown. For example, "+65(新加坡)" gives "+65".
            editText.setText(BizConstants.toNumber(itemModel.getText()));
          }
        }

        @Override
        public void onDismiss() {
          imageView.setImageResource(R.drawable.biz_ic_arrow_down);
        }
      });
      popupListWindowManager.initSelf(registerParent, list, R.layout.poplist_item);
    }
  }

  @Override
  public void startTicker() {
    countDownButton.startTicker();
  }

  private void initViewAction() {
    // When the countdown finishes, the button can be tapped again.
    countDownButton.setCompletionListener(() -> {
      countDownButton.setButtonEnabled();
    });

    countDownButton.setEnabled(true);
    countDownButton.setOnClickListener(v -> {
      // Drops the first character, so "+852" becomes "852" and Integer.valueOf gives 852. The
      // label must hold one sign character followed by digits.
      String country = editText.getText().toString().substring(1);
      // The request is sent only when the number passes ViewUtils.isSimplePhoneNumber. Otherwise
      // the tap does nothing here.
      if (ViewUtils.isSimplePhoneNumber(phoneNumber)) {
        performClick(Integer.valueOf(country), phoneNumber.getText().toString());
      }
    });
  }
}
