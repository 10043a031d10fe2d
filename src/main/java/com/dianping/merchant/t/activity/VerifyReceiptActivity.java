/*
 * Shows the receipt verification screen for the current shop. A digit display and a keypad from
 * ConsumeReceiptHelper are styled and added to a container, and the title shows the shop's full
 * name. The title button opens a shop chooser through a dpmer URI, and onActivityResult reads the
 * shop name again so the title shows any change made there.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptHelper;
import com.dianping.tuan_dppos.R;

public class VerifyReceiptActivity extends MerchantActivity {
	ConsumeReceiptHelper consumeReceiptHelper;
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_verify_receipt);
		// initView runs right after the layout is set, so the container lookup finds its view.
		initView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		titleButton.setTextColor(getResources().getColor(R.color.text_color_gray));
	}

	private void initView() {
		setTitle(this.shopConfig().shopFullName());
		
		LinearLayout linearLayoutContainer = (LinearLayout)this.findViewById(R.id.my_zone_container);
		consumeReceiptHelper = new ConsumeReceiptHelper(this); 
	
		// The display only takes the height it needs, while the keypad gets MATCH_PARENT for the
		// rest of the space.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		consumeReceiptHelper.digitalContainer.setLayoutParams(layoutParam);
		consumeReceiptHelper.digitalContainer.setDeleteButtonBackgroundSrc(R.drawable.delete_num);
		consumeReceiptHelper.digitalContainer.setContainerViewBackgroundResource(R.drawable.white_bg);
		
		LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		consumeReceiptHelper.digitalInput.setLayoutParams(layoutParam1);
		consumeReceiptHelper.digitalInput.setButtonBackgroundResource(R.drawable.digited_home_btn_num);
		consumeReceiptHelper.digitalInput.getVerifyButton().setBackgroundResource(R.drawable.digited_home_btn_verify);
		consumeReceiptHelper.digitalInput.setKeyViewBackgroundResource(R.drawable.white_bg);

		// The display is added first and the keypad after it.
		linearLayoutContainer.addView(consumeReceiptHelper.digitalContainer);
		linearLayoutContainer.addView(consumeReceiptHelper.digitalInput);

		//update action button.
		setTitleButton("更换门店", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult never checks request code 1.
				startActivityForResult("dpmer://selectshop", 1);
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//返回时,刷新一下title.
	    setTitle(this.shopConfig().shopFullName());
	}
}
