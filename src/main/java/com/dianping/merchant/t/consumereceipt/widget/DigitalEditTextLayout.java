/*
 * Shows a serial-number field that no soft keyboard can edit, with a clear button beside it, and
 * keeps the text grouped with spaces while passing button presses to a DigitalEditTextImpl. Every
 * text change reaches afterTextChanged, which shows or hides the clear button and then runs
 * numberFormat to insert separator spaces. A tap on the clear button calls deleteSerialNumber on
 * the impl and a long press calls resetSerialNumber; both do nothing while no impl is set.
 * getEditText hands back the text with every space removed.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.merchant.t.consumereceipt.impl.DigitalEditTextImpl;
import com.dianping.widget.view.NovaImageButton;

public class DigitalEditTextLayout extends LinearLayout implements TextWatcher{

	public TextView digitEditText; 
	NovaImageButton deleteButton;
	private View containerView;
	DigitalEditTextImpl digitalContainerImpl;
	public DigitalEditTextLayout(Context context, DigitalEditTextImpl digital) {
		super(context);
		setView(context);
		// Assigned after setView, but the button listeners read this field only when pressed, so
		// they see the value set here.
		digitalContainerImpl = digital; 
	}
	public DigitalEditTextLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		// This constructor leaves the impl null until setDigitalEditTextImpl is called, so
		// clear-button presses do nothing before then.
		setView(context);
		
	}
	public void setDeleteButtonBackgroundSrc(int background){
		deleteButton.setBackgroundResource(background);
	}
	public TextView getDigitEditText(){
		return digitEditText; 
	}
	public void setContainerViewBackgroundResource(int backgroud){
		containerView.setBackgroundResource(backgroud);;
	}
	public void setDigitalEditTextImpl(DigitalEditTextImpl digital){
		digitalContainerImpl = digital;
	}

	private void setView(Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		containerView = mInflater.inflate(R.layout.digital_edittext_linearlayout, null);
		digitEditText =  (TextView)containerView.findViewById(R.id.digit); 
		// TYPE_NULL stops a soft keyboard from opening and typing into this field.
		digitEditText.setInputType(InputType.TYPE_NULL);
		digitEditText.addTextChangedListener(this);
		
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf");
        digitEditText.setTypeface(tf);
        SpannableString ss = new SpannableString("请输入点评券序列号");  
        // Passing true makes the size 18 density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);  
        // The span covers the whole hint.
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        digitEditText.setHint(new SpannedString(ss));
        
        // The limit of 14 counts separators: 12 digits plus the spaces inserted at indexes 4 and 9
        // give "1234 5678 9012", which is 14 characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(14) };  
        setEditTextFilter(filters);
		
		deleteButton =  (NovaImageButton)containerView.findViewById(R.id.deletebutton); 
		deleteButton.setGAString("verifydelete");
		deleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(digitalContainerImpl != null){
					digitalContainerImpl.deleteSerialNumber();
				}
			}
		});
		
		deleteButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                boolean b = false;
                // Returning true consumes the long press, so no click, and no single delete,
                // follows the reset.
                if (v == deleteButton) {
                    if (digitalContainerImpl != null) {
                    	digitalContainerImpl.resetSerialNumber();
                    }
                    b = true;
                }
                return b;
            }
        });
		addView(containerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	@Override
	public void afterTextChanged(Editable input) {
		// Spaces are removed before measuring, so a field holding only separators counts as empty
		// and hides the button.
		String serialnumber = input.toString().trim().replaceAll(" ", "");
		if (serialnumber.length() >= 1){
            if (deleteButton.getVisibility() == INVISIBLE)
                deleteButton.setVisibility(VISIBLE);
        } else if (deleteButton.getVisibility() == VISIBLE) {
            deleteButton.setVisibility(INVISIBLE);
        }
		//格式化券码，添加空格
		numberFormat(input);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Editing the Editable here fires afterTextChanged again, and that nested pass finds the
	 * length no longer 5 or 10 and stops. Example: typing a fifth digit gives length 5, so a space
	 * goes in at index 4 to give "1234 5". Deleting from "1234 5" leaves "1234 ", whose trailing
	 * space is then dropped, giving "1234".
	 */
	private void numberFormat(Editable input){
		if(input.length()!=0){
			String lastOne = String.valueOf(input.charAt(input.length()-1));
			//如果输入是空格，删除末尾空格
			if(" ".equals(lastOne))
				input.delete(input.length()-1,input.length());
			// These checks run after any trailing-space removal, so a deletion that ends on a
			// separator never triggers a new insert.
			if(input.length()==5){
				input.insert(4," ");
			}
			if(input.length()==10){
				input.insert(9," ");
			}
		}
	}
	
	public void setEditTextFilter(InputFilter[] filters){
		digitEditText.setFilters(filters);;
	}
	
	/**
	 * Returns only the digits, e.g. "1234 5678 9012" becomes "123456789012".
	 */
	public String getEditText(){
		return digitEditText.getText().toString().trim().replaceAll(" ", "");
	}
	
	
}
