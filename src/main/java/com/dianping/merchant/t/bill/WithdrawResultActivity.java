/*
 * Shows the outcome of a withdrawal from the DPObject passed as the "withdrawResult" extra: its
 * Msg and DetailReason as text, and a success icon only when Code is 200, an error icon otherwise.
 */
package com.dianping.merchant.t.bill;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;

public class WithdrawResultActivity extends MerchantActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_withdraw_result);
		ImageView imageView=(ImageView)findViewById(R.id.attention_img);
		TextView titleTextView=(TextView)findViewById(R.id.attention_title);
		TextView contentTextView=(TextView)findViewById(R.id.attention_content);
		DPObject withDrawResult=(DPObject)getIntent().getParcelableExtra("withdrawResult");
		// Without the extra, the layout's default texts and image stay as they are.
		if(withDrawResult!=null){
			titleTextView.setText(withDrawResult.getString("Msg"));
			contentTextView.setText(withDrawResult.getString("DetailReason"));
			if(withDrawResult.getInt("Code")==200){
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.dpgj_icon_successful));
			}else{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.dpgj_icon_error));
			}
		}
	}
	@Override
	public void onBackPressed() {
        // Back always reports RESULT_OK, so the caller gets the same result whether the withdrawal
        // succeeded or not.
        setResult(RESULT_OK);
        finish();
	}
	
}
