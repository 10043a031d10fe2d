/*
 * Wraps a given view in a popup whose content comes from a layout holding a down-arrow image that
 * dismisses the popup when tapped. The popup is full width and 900 pixels tall over a translucent
 * white background.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dianping.android_jla_basic_dppos.R;

public class DigitalPadPopupWindow extends PopupWindow{
	LinearLayout popupWindowView;
	ImageView arrow;
	/**
	 * This constructor skips setView, so popupWindowView and arrow stay null and there is no arrow
	 * or fixed size.
	 */
	public DigitalPadPopupWindow(View view, int width, int height) {
		super(view, width, height);
	}
	public DigitalPadPopupWindow(Context context){
		super(context);
		setView(context);
	}
	public DigitalPadPopupWindow(Context context, View view) {
		super(context);
		setView(context);
		popupWindowView.addView(view);
	}
	
	
	private void setView(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		popupWindowView = (LinearLayout)mInflater.inflate(R.layout.digital_pad_popupwindow, null);
		
		arrow = (ImageView)popupWindowView.findViewById(R.id.arrowdown);
		arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The value is ARGB: alpha 0x99 (153 of 255, about 60% opaque) over white.
		ColorDrawable dw = new ColorDrawable(0x99ffffff);
		setBackgroundDrawable(dw);
		
		setContentView(popupWindowView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT); 
		setHeight(900); 
		update();
	}
	
}
