package com.dianping.serviceimpl.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.accountservice.LoginResultListener;
import com.dianping.apache.http.NameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.util.TextUtils;
import com.dianping.util.URLBase64;
import com.dianping.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultAccountService implements AccountService {

	protected Context context;

	protected SharedPreferences prefs;

	public static final String COLUMN_ID = "ShopId";
	public static final String COLUMN_ACCOUNT_ID = "ShopAccountId";
	public static final String COLUMN_ACCOUNT_NAME = "AccountName";
	public static final String COLUMN_USER_TYPE = "UserType";
    public static final String COLUMN_CUSTOMER_ID = "CustomerId";
	public static final String COLUMN_TOKEN = "Edper";
	public static final String COLUMN_UNIFYTOKEN = "UnifyToken";
	public static final String COLUMN_PROFILE = "profile";
	public static final String COLUMN_COUNTRY_CODE = "InterCode";
	public static final String COLUMN_REGION = "Region";

	/**
	 * Cached decoded profile; null means not yet loaded or cleared by logout, and profile()
	 * reloads it on the next call.
	 */
	private DPObject _dpMerchantAccount;

	private final ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();
	private LoginResultListener loginResultListener;

	public DefaultAccountService(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("merchantaccount", Context.MODE_PRIVATE);
	}

	static DefaultAccountService defaultAccountService;

	/**
	 * The context from the first call is the one kept; contexts passed on later calls are ignored.
	 */
	public static DefaultAccountService getInstance(Context context) {
		if (defaultAccountService == null) {
			defaultAccountService = new DefaultAccountService(context);
		}
		return defaultAccountService;
	}

	@Override
	public DPObject profile() {
		if (_dpMerchantAccount == null) {
			String albumString = prefs.getString(COLUMN_PROFILE, null);
			if (albumString != null) {
				byte[] albumData = URLBase64.decode(albumString);
				_dpMerchantAccount = new DPObject(albumData, 0, albumData.length);
				// A stored object lacking either the ShopId or the Edper key is treated as
				// invalid, and the whole store is wiped, including the separately stored token and
				// name.
				if (!_dpMerchantAccount.contains("ShopId") || !_dpMerchantAccount.contains("Edper")) {
					_dpMerchantAccount = null;
					prefs.edit().clear().commit();
				}
			}
		}
		if (_dpMerchantAccount == null) {
			// The empty placeholder is cached too, so shopAccountId(), userType() and customerId()
			// read -1 until update or logout replaces it.
			_dpMerchantAccount = new DPObject("MerchantAccount").edit().generate();
		}
		return _dpMerchantAccount;
	}

	@Override
	@Deprecated
	public int id() {
		return shopAccountId();
	}

	@Override
	@Deprecated
	public String token() {
		return edper();
	}

	@Override
	public String newToken() {
		return null;
	}

	public void setNewToken(String newToken) {
		// The token is stored only when id() is positive. id() reads ShopAccountId from the profile,
		// and a missing one reads as -1.
		if (id() > 0) {
			prefs.edit().putString("newToken", newToken).apply();
		}
	}

	@Override
	public void login(LoginResultListener listener) {
		login(listener, false, null);
	}

	@Override
	public void login(LoginResultListener listener, List<NameValuePair> hunpiList) {
		login(listener, false, null);
	}

	public void login(LoginResultListener listener, boolean fillMobile, String amount) {
		// Kept until dispatchAccountChanged calls onLoginSuccess and then drops it.
		loginResultListener = listener;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://login"));
		// The service holds the application's context, which starts a screen only in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void signup(LoginResultListener listener) {

	}

	@Override
	public void onLogin(final com.dianping.accountservice.LoginCallBackListener callback) {

	}

	@Override
	public void onLogin(final com.dianping.accountservice.LoginCallBackListener callback, List<NameValuePair> hunpiList) {

	}

	@Override
	public void onSignup(final com.dianping.accountservice.LoginCallBackListener callback) {

	}

	@Override
	public void logout() {
		// Read before the clear, because the clear erases the token.
		String edper = edper();
		prefs.edit().clear().commit();
		_dpMerchantAccount = null;
		if (edper != null) {
			dispatchAccountChanged();
		}
	}

	@Override
	public void update(DPObject dpaccount) {
		String orgToken = edper();
		// ShopId, Edper and AccountName are also copied to their own keys, so shopId(), edper()
		// and accountName() read them without decoding the profile; a missing country code or
		// region is stored as the same default the getters use.
		prefs.edit().putInt("ShopId", dpaccount.getInt(COLUMN_ID))
				.putString("Edper", dpaccount.getString(COLUMN_TOKEN))
				.putString("AccountName", dpaccount.getString(COLUMN_ACCOUNT_NAME))
				.putString(COLUMN_PROFILE, URLBase64.encode(dpaccount.toByteArray()))
                .putString(COLUMN_COUNTRY_CODE, dpaccount.getString(COLUMN_COUNTRY_CODE) == null ? "+86" : dpaccount.getString(COLUMN_COUNTRY_CODE))
                .putString(COLUMN_REGION, dpaccount.getString(COLUMN_REGION) == null ? "中国" : dpaccount.getString(COLUMN_REGION))
                .apply();
		// The cache is replaced with the passed object directly, so profile() returns it without
		// decoding the stored copy.
		_dpMerchantAccount = dpaccount;
		// Never null, since edper() defaults to "". For example, an org token of "" after logout
		// and a new account carrying a token gives an account change, while an unchanged token
		// gives only a profile change.
		String newToken = edper();
		if (!newToken.equals(orgToken)) {
			dispatchAccountChanged();
		} else if (newToken.equals(orgToken)) {
			dispatchProfileChanged();
		}
	}

	@Override
	public void addListener(AccountListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(AccountListener listener) {
		if (listener != null)
			listeners.remove(listener);
	}

	@Override
	public void removeLoginResultListener() {
		loginResultListener = null;
	}

    @Override
    public void onRemoveLoginCallbackListener(com.dianping.accountservice.LoginCallBackListener callback) {

    }

    @Override
	public void gotoModifyMobile() {

	}

	@Override
	public void gotoModifyPassword() {

	}

	@Override
	public void gotoThirdPartyBind() {

	}

	/**
	 * Order matters: the pending login listener is called first, then every account listener, then
	 * a login or logout broadcast. After logout has cleared the store, token() reads "" and the
	 * logout broadcast is sent.
	 */
	public void dispatchAccountChanged() {
		if (loginResultListener != null) {
			loginResultListener.onLoginSuccess(this);
			loginResultListener = null;
		}

		for (AccountListener listener : listeners) {
			listener.onAccountChanged(this);
		}

		if (TextUtils.isEmpty(token())) {
			BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.logout", null);
		} else {
			BroadcastUtils.sendBroadcast(DPApplication.instance().getApplicationContext(), "com.dianping.account.login", null);
        }
	}

	public void dispatchProfileChanged() {
		for (AccountListener listener : listeners) {
			listener.onProfileChanged(this);
		}
	}

	public String edper() {
		return prefs.getString(COLUMN_TOKEN, "");
	}

	public String accountName() {
		return prefs.getString(COLUMN_ACCOUNT_NAME, "");
	}

	public String phoneNo() {
		return prefs.getString("PhoneNo", "");
	}

	public int shopId() {
		return prefs.getInt(COLUMN_ID, -1);
	}

	/**
	 * Returns -1 when the profile has no ShopAccountId key, including for the empty placeholder
	 * profile.
	 */
	public int shopAccountId() {
		return profile().contains(COLUMN_ACCOUNT_ID) ? profile().getInt(COLUMN_ACCOUNT_ID) : -1;
	}

	public int userType() {
		return profile().contains(COLUMN_USER_TYPE) ? profile().getInt(COLUMN_USER_TYPE) : -1;
	}

    public int customerId() {
        return profile().contains(COLUMN_CUSTOMER_ID) ? profile().getInt(COLUMN_CUSTOMER_ID) : -1;
    }

	public String countryCode() { return prefs.getString(COLUMN_COUNTRY_CODE, "+86"); }

	public String region() { return prefs.getString(COLUMN_REGION, "中国"); }

	/**
	 * Writes only the Edper key, leaving the encoded profile and the cache as they were and
	 * notifying no listener.
	 */
	public void updateEdper(String edper) {
		prefs.edit().putString(COLUMN_TOKEN, edper).apply();
	}

}
