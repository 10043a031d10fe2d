/*
 * Builds a ten-key numeric pad and a verify button from a layout resource, and routes presses to a
 * DigitalPadImpl. Each digit button sends its KeyEvent key code through digitNumKeyPressed, and
 * the verify button calls verifyClick. Both first run checkShopId, which reads the
 * application-wide shop configuration and shows a toast instead of acting while no shop is chosen
 * (shopId -1). Keys are sized as squares from the screen width when the view is built, and the
 * verify button is made twice as wide. The verify button starts disabled, nothing in this class
 * enables it, and getVerifyButton hands it out.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.merchant.t.consumereceipt.impl.DigitalPadImpl;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;

public class DigitalPadLinearLayout extends LinearLayout {
	private NovaButton  verifyButton;
	private  View keyView;
	private Context mContext;
	/**
	 * Null with the AttributeSet constructor until setDigitalImpl is called; presses that pass the
	 * shop check are then ignored.
	 */
	DigitalPadImpl  digitalInputImpl;
	
	Button  one,two,three,four,five,six,seven,eight,nine,zero;
	public DigitalPadLinearLayout(Context context, DigitalPadImpl digital) {
		super(context);
		setView(context); 
		// Set after setView, but the listeners read this field only at press time, so they see it.
		digitalInputImpl = digital;
	}
	public DigitalPadLinearLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		setView(context);
		
	}
	
	public void setDigitalImpl(DigitalPadImpl digital){
		digitalInputImpl = digital;
	}
	
	private void setView(Context context){
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// setKeyButton and setKeyButtonSideLength look their buttons up in keyView, so it must be
		// inflated before either runs.
		keyView = mInflater.inflate(R.layout.digital_pad_new_tablelayout, null);
		setKeyButton();
		// Multiplying before dividing keeps precision. On a 1080-pixel-wide screen, 1080*4/17 =
		// 4320/17 = 254 pixels per side, while 1080/17*4 would give 252.
		int width = ScreenUtils.getScreenWidthPixels(context);
		//将keyButton的宽高设为屏幕宽度的17分之4
		setKeyButtonSideLength(width*4/17);
		addView(keyView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	public void setKeyViewBackgroundResource(int backgroud){
		keyView.setBackgroundResource(backgroud);;
	}
	public void setButtonBackgroundResource(int backgroud){
		one.setBackgroundResource(backgroud);
		two.setBackgroundResource(backgroud);
		three.setBackgroundResource(backgroud);
		four.setBackgroundResource(backgroud);
		five.setBackgroundResource(backgroud);
		six.setBackgroundResource(backgroud);
		seven.setBackgroundResource(backgroud);
		eight.setBackgroundResource(backgroud);
		nine.setBackgroundResource(backgroud);
		zero.setBackgroundResource(backgroud);
	}
	
	/**
	 * setWidth and setHeight fix each key to an exact length-by-length square in pixels. The
	 * verify button gets twice the width, e.g. length 254 gives a 508-by-254 button.
	 */
	public void  setKeyButtonSideLength(int length){
		one.setHeight(length);
		one.setWidth(length);
		two.setHeight(length);
		two.setWidth(length);
		three.setHeight(length);
		three.setWidth(length);
		four.setHeight(length);
		four.setWidth(length);
		five.setHeight(length);
		five.setWidth(length);
		six.setHeight(length);
		six.setWidth(length);
		seven.setHeight(length);
		seven.setWidth(length);
		eight.setHeight(length);
		eight.setWidth(length);
		nine.setHeight(length);
		nine.setWidth(length);
		zero.setHeight(length);
		zero.setWidth(length);
		verifyButton.setHeight(length);
		verifyButton.setWidth(length*2);
	}

	private void setKeyButton(){
		// The typeface is loaded once from assets and shared by all ten digit keys.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/DIN-Bold.otf");
		one = (Button)keyView.findViewById(R.id.one);
		// Each listener passes the matching KeyEvent.KEYCODE_ constant, not the digit character,
		// so the impl receives Android key codes.
		one.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_1);
            }
        });
		one.setTypeface(tf);
		two = (Button)keyView.findViewById(R.id.two);
		two.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_2);
            }
        });
		two.setTypeface(tf);
		three = (Button)keyView.findViewById(R.id.three);
		three.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_3);
            	
            }
        });
		three.setTypeface(tf);
		four = (Button)keyView.findViewById(R.id.four);
		four.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_4);
            }
        });
		four.setTypeface(tf);
		five = (Button)keyView.findViewById(R.id.five);
		five.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_5);
            }
        });
		five.setTypeface(tf);
		six = (Button)keyView.findViewById(R.id.six);
		six.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_6);
            }
        });
		six.setTypeface(tf);
		seven = (Button)keyView.findViewById(R.id.seven);
		seven.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_7);
            }
        });
		seven.setTypeface(tf);
		eight = (Button)keyView.findViewById(R.id.eight);
		eight.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_8);
            }
        });
		eight.setTypeface(tf);
		nine = (Button)keyView.findViewById(R.id.nine);
		nine.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_9);
            }
        });
		nine.setTypeface(tf);
		zero = (Button)keyView.findViewById(R.id.zero);
		zero.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	digitNumKeyPressed(KeyEvent.KEYCODE_0);
            }
        });
		zero.setTypeface(tf);
		verifyButton = (NovaButton)keyView.findViewById(R.id.verifybutton);
		// Starts disabled, so taps are ignored until the button is enabled from outside, for
		// example through getVerifyButton.
		verifyButton.setEnabled(false);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The analytics event is sent only when a shop is set and an impl exists, after
				// verifyClick returns.
				if(checkShopId() ){
					if(digitalInputImpl != null){
						digitalInputImpl.verifyClick();
						GAHelper.instance().contextStatisticsEvent(mContext, "DPGJ_index_Coupon_Verify", null, "tap");
					}
				}
			}
		});
		
	}
	private ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }
	
	/**
	 * Returns false and shows a short toast prompting for a shop when shopId is -1; any other id
	 * passes. The config is fetched fresh on each call, so a shop chosen elsewhere takes effect at
	 * once.
	 */
	private boolean checkShopId() {
        boolean b = false;
        if (shopConfig().shopId() == -1) {
            Toast.makeText(mContext,  "请选择分店", Toast.LENGTH_SHORT).show();
        } else {
            b = true;
        }
        return b;
    }
	
	//数字键按下时
	private void digitNumKeyPressed(int keyCode){
		// Without a selected shop the key press only shows the toast, and no key code reaches the
		// impl.
		if(checkShopId()){
			if(digitalInputImpl !=null)
				digitalInputImpl.addSerialNumber(keyCode);
		}
	}
	public NovaButton getVerifyButton(){
		return verifyButton;
	}
}
