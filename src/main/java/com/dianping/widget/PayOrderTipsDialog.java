/*
 * Full-screen translucent dialog that shows a success or failure icon with a title and message,
 * and closes on a tap on its button or root view.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;

public class PayOrderTipsDialog extends Dialog implements View.OnClickListener {

  public PayOrderTipsDialog(@NonNull Context context) {
    this(context, android.R.style.Theme_Translucent_NoTitleBar);
  }

  public PayOrderTipsDialog(@NonNull Context context, int themeResId) {
    super(context, themeResId);
    setContentView(R.layout.wedmer_payorder_tips_dialog);
  }

  /**
   * The dismiss listeners are attached here, so those taps only close the dialog after this has
   * been called; calling it again just replaces the icon and texts.
   */
  public void setDialogInfo(boolean isSuccess, String title, String msg) {
    ImageView imageIcon = (ImageView) findViewById(R.id.payorder_tips_icon);
    if (isSuccess) {
      imageIcon.setImageResource(R.drawable.wedmer_icon_order_success);
    } else {
      imageIcon.setImageResource(R.drawable.wedmer_icon_order_fail);
    }
    TextView titleView = (TextView) findViewById(R.id.payorder_tips_title);
    titleView.setText(title);
    TextView msgView = (TextView) findViewById(R.id.payorder_tips_message);
    msgView.setText(msg);
    findViewById(R.id.payorder_tips_button).setOnClickListener(this);
    findViewById(R.id.root_view).setOnClickListener(this);
  }

  /**
   * Both the button and the root view route here, and either one simply dismisses.
   */
  @Override public void onClick(View view) {
    dismiss();
  }
}
