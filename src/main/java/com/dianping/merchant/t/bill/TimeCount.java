/*
 * Countdown that locks a send-code button while it runs, showing the whole seconds left in its
 * label, then restores the button's colour, text and clickability when time runs out.
 */
package com.dianping.merchant.t.bill;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dianping.android_jla_bill_dppos.R;

public class TimeCount extends CountDownTimer {
	Button sendCodeButton;
	Context context;
	public TimeCount(long millisInFuture, long countDownInterval,
			Button sendCodeButton,Context context) {
		super(millisInFuture, countDownInterval);
		this.sendCodeButton=sendCodeButton;
		this.context=context;
	}

	public void onFinish() {
		sendCodeButton.setTextColor(context.getResources().getColor(
				R.color.text_color_blue));
		sendCodeButton.setText("发送验证码");
		sendCodeButton.setClickable(true);
	}

	public void onTick(long millisUntilFinished) {
		sendCodeButton.setClickable(false);
		sendCodeButton.setTextColor(context.getResources().getColor(
				R.color.light_gray));
		// Integer division truncates: 45900 ms left shows 45.
		sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
	}

}
