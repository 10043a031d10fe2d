/*
 * Shows a full-screen popup that offers to call one phone number. The number is formatted once in
 * the constructor and then reused as both the button label and the dial URI. The constructor
 * inflates the layout and wires the background, cancel and dial views to onClick. show fades both
 * views in and attaches the popup to the activity's decor view. dismiss runs a fade-out and closes
 * the window only when it ends, so the background tap and the cancel button both get the
 * animation.
 */
package com.dianping.merchant.t.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.dianping.dppos.R;

/**
 * 弹拨打电话框
 */
public class DailPop extends PopupWindow implements View.OnClickListener{

    private Activity context;
    private View view_bg;
    private View vg_content;
    private String phoneNum;

    public DailPop(Activity context,String phoneNum){
        this.context = context;
        // phoneNum must not be null, since parsePhoneNum calls replaceFirst on it; the stored
        // value always starts with "tel:".
        this.phoneNum = parsePhoneNum(phoneNum);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_dail, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        // A background drawable is what PopupWindow needs in order to close on outside touches and
        // the back key.
        setBackgroundDrawable(new BitmapDrawable());
        initView(contentView);
    }

    /**
     * 将电话号码进行格式化
     */
    private String parsePhoneNum(String phoneNum) {
        // Only the first "tel:" is removed; a number without it is used as is, and the prefix is
        // added back on return.
        String phone = phoneNum.replaceFirst("tel:","");
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<phone.length();i++){
            sb.append(phone.charAt(i));
            // A dash goes after every third character while more than three characters remain
            // after it. Example: "13812345678" gets dashes after index 2 (8 remain) and index 5 (5
            // remain) but not after index 8 (2 remain), giving "tel:138-123-45678".
            if(i!=phone.length()-1&&phone.length()-1-i>3&&(i+1)%3==0){
                sb.append("-");
            }
        }
        return "tel:"+sb.toString();
    }

    private void initView(View view) {
        view_bg = view.findViewById(R.id.view_bg);
        vg_content = view.findViewById(R.id.vg_content);
        Button btn_dail = (Button)view.findViewById(R.id.btn_dail);
        // The label shows the dashed number without the "tel:" prefix.
        btn_dail.setText(phoneNum.replaceFirst("tel:",""));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btn_dail.setOnClickListener(this);
        view_bg.setOnClickListener(this);
    }

    public void show(){
        Animation fade_out_anim = AnimationUtils.loadAnimation(context, R.anim.pop_fade_in);
        fade_out_anim.setDuration(300);
        // One Animation instance is started on both views so they fade together.
        view_bg.startAnimation(fade_out_anim);
        vg_content.startAnimation(fade_out_anim);
        super.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        // The window is not removed here: this override only starts the fade-out, and
        // DailPop.super.dismiss in onAnimationEnd removes it 300 ms later.
        Animation fade_out_anim = AnimationUtils.loadAnimation(context, R.anim.pop_fade_out);
        fade_out_anim.setDuration(300);
        fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                DailPop.super.dismiss();
            }
        });
        view_bg.startAnimation(fade_out_anim);
        vg_content.startAnimation(fade_out_anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A background tap and cancel both go through the animated dismiss; dialing leaves the
            // popup open.
            case R.id.view_bg:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_dail:
                dail();
                break;
        }
    }

    private void dail() {
        // ACTION_VIEW with a tel: URI opens a dialer with the number filled in rather than placing
        // the call.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(phoneNum));
        context.startActivity(intent);
    }
}
