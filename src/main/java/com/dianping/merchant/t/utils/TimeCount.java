/*
 * Countdown for a send-verification-code button: each tick greys the button, disables clicks and
 * shows the remaining whole seconds in its label; on finish it restores the blue colour, the plain
 * label and clickability. The caller supplies the total duration and the tick interval, then
 * starts the timer.
 */
package com.dianping.merchant.t.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dianping.tuan_dppos.R;

public class TimeCount extends CountDownTimer {
    Button sendCodeButton;
    Context context;

    public TimeCount(long millisInFuture, long countDownInterval, Button sendCodeButton, Context context) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.sendCodeButton = sendCodeButton;
        this.context = context;
    }

    @Override
    public void onFinish() {
        // 计时完毕时触发
        sendCodeButton.setTextColor(context.getResources()
                .getColor(R.color.text_color_blue));
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 计时过程显示
        sendCodeButton.setClickable(false);
        sendCodeButton.setTextColor(context.getResources()
                .getColor(R.color.light_gray));
        // Integer division truncates, so 4999 ms remaining shows as 4.
        sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
    }
}
