/*
 * Mirrors the logged-in merchant user's id, nickname and face images into the "B2CAccountSwitch"
 * preferences file. The singleton registers itself as an account listener when constructed. A
 * non-empty token triggers an uncached GET to the merchant user-info endpoint, and a successful
 * response is stored. A failed request or an empty token clears the file.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

public class B2CAccountSwitch implements RequestHandler<MApiRequest, MApiResponse>,
		AccountListener {
	private static B2CAccountSwitch instance;
	private MApiRequest requestB2CAccount;
	private SharedPreferences sp;

	/**
	 * Account changes are only tracked once this has been called, since the constructor is what
	 * registers the listener.
	 */
	public synchronized static B2CAccountSwitch getInstance() {
		if (instance == null)
			instance = new B2CAccountSwitch();
		return instance;
	}

	private B2CAccountSwitch() {
		DPApplication.instance().accountService().addListener(this);
		sp = DPApplication.instance().getSharedPreferences("B2CAccountSwitch",
				Context.MODE_PRIVATE);
	}

	private static final String URL = "https://apie.dianping.com/merchant/index/loaduserinfo.mp";

	private void requestB2CAccount() {
		requestB2CAccount = BasicMApiRequest.mapiGet(URL, CacheType.DISABLED);
		DPApplication.instance().mapiService().exec(requestB2CAccount, this);
	}

	private void storeAccount(DPObject account) {
		sp.edit()
				.putInt("UserId", account.getInt("UserId"))
				.putString("UserNickName", account.getString("UserNickName"))
				.putString("BigFace", account.getString("BigFace"))
				.putString("UserFace", account.getString("UserFace")).apply();
	}

	private void removeAccount() {
		sp.edit().clear().apply();
	}

	public int getUserId() {
		// Returns 0 when nothing has been stored or after a clear; the string getters return null
		// then.
		return sp.getInt("UserId", 0);
	}

	public String getUserNickName() {
		return sp.getString("UserNickName", null);
	}

	public String getBigFace() {
		return sp.getString("BigFace", null);
	}

	public String getUserFace() {
		return sp.getString("UserFace", null);
	}

	@Override
	public void onAccountChanged(AccountService sender) {
		// A new request replaces the tracked one, so replies to earlier requests no longer match
		// in the callbacks below.
		if (sender.token().length() != 0)
			requestB2CAccount();
		else
			removeAccount();
	}

	@Override
	public void onProfileChanged(AccountService sender) {

	}

	@Override
	public void onRequestFailed(MApiRequest req, MApiResponse resp) {
		// The identity check ignores replies for any request other than the latest one.
		if (req == requestB2CAccount) {
			requestB2CAccount = null;
			removeAccount();
		}
	}

	@Override
	public void onRequestFinish(MApiRequest req, MApiResponse resp) {
		if (req == requestB2CAccount) {
			requestB2CAccount = null;
			// The result is cast to DPObject, and the four fields read by storeAccount are saved
			// in one apply.
			storeAccount((DPObject) resp.result());
		}
	}

}
