/*
 * Offers three ways to recover an account: the phone, shop and account buttons each open their
 * dpmer screen for a result with request code 1. When any of those screens returns OK, this screen
 * also finishes with OK, so the whole retrieval chain closes back to its caller.
 */
package com.dianping.merchant.main.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

public class RetrieveTypeActivity extends MerchantActivity implements View.OnClickListener
{

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onSetContentView()
	{
		setContentView(R.layout.retrieve_type_activity);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The request code is not checked, so any OK result ends this screen.
		if (resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.by_phone)
		{
			startActivityForResult("dpmer://retrievebyphone", 1);
		}
		else if (v.getId() == R.id.by_shop)
		{
			startActivityForResult("dpmer://retrievebyshop", 1);
		}
		else if (v.getId() == R.id.by_account)
		{
			startActivityForResult("dpmer://retrievebyaccount", 1);
		}
	}

	private void initView()
	{
		findViewById(R.id.by_phone).setOnClickListener(this);
		findViewById(R.id.by_shop).setOnClickListener(this);
		findViewById(R.id.by_account).setOnClickListener(this);

	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}
}
