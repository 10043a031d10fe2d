/*
 * Keeps the merchant's currently selected shop and persists it in a private SharedPreferences
 * file. switchShop replaces the current shop and the uniqueness flag, then queues a save that runs
 * on the Daemon looper's thread. When the shop id or the display name changed, it also notifies
 * every registered ShopSwitchListener on the main thread. A saved record holds the ShopId, the
 * whole shop serialized and encoded with URLBase64 under "profile", and the IsUnique flag. reset
 * drops the in-memory shop and clears that file without notifying anyone.
 */
package com.dianping.merchant.hui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.entity.ShopBaseConfig;
import com.dianping.util.Daemon;
import com.dianping.util.URLBase64;
import com.dianping.utils.DSLog;

public class HuiShpConfig extends ShopBaseConfig{
	/**
	 * Name of the preferences file; it is passed to the superclass and used for every preference
	 * read and write in this class.
	 */
	private static final String SHOP_CONFIG_FILE = "MP2015DS10UIRE10GL";
	
	private static final int CMD_SAVE = 1;  // save shop info
	
	/**
	 * Runs doSave on the thread of Daemon.looper(), handling save requests one at a time in the
	 * order they were sent.
	 */
	private Handler mSaveHandler = new Handler(Daemon.looper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CMD_SAVE) {
				doSave();
			}
		}
	};
	
	public HuiShpConfig(Context context) {
		super(context, SHOP_CONFIG_FILE);
	}
	
	@Override
	public boolean isUnique() {
		return this.isUnique;
	}
	
	@Override
	public String shopFullName() {
		return shopFullName(shop());
	}
	
    /**
     * 门店全名 格式：shopName（branchName）
     */
	private String shopFullName(DPObject shop) {
    	String name = shop.getString("ShopName");
    	String branchName = shop.getString("BranchName");
    	// Branch names are appended in ASCII parentheses. For example, ShopName "A" with
    	// BranchName "B" gives "A(B)", and an empty branch returns "A" unchanged.
    	if (!TextUtils.isEmpty(branchName)) {
    		name = name + "(" + branchName + ")";
    	}
    	return name;
    }
	
	private void doLoad() {
    	try {
    		SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
    		this.isUnique = pref.getBoolean("IsUnique", false);
    		int id = pref.getInt("ShopId", -1);
    		if (id > 0) {
    			String profile = pref.getString("profile", null);
    			if (!TextUtils.isEmpty(profile)) {
    				byte[] realShop = URLBase64.decode(profile);
    				this.mCurrentShop = new DPObject(realShop, 0, realShop.length);
    			}
    		}
    	} catch (Exception e) {
    		DSLog.e(e.getLocalizedMessage());
    	}
    }
	
	/**
	 * Nothing is written while no shop is selected. apply() writes asynchronously, and any
	 * exception from serialization or preferences is only logged.
	 */
	private void doSave() {
    	try {
    		if (mCurrentShop != null) {
    			SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);    			
    			pref.edit()
    				.putInt("ShopId", mCurrentShop.getInt("ShopId"))
    				.putString("profile", URLBase64.encode(mCurrentShop.toByteArray()))
    				.putBoolean("IsUnique", this.isUnique)
    				.apply();
    		}
    	} catch (Exception e) {
    		DSLog.e(e.getLocalizedMessage());
    	}
    }
    
    private void save() {
    	// Only posts the request; the write happens later on the handler's thread, so the file is
    	// not yet updated when this returns.
    	mSaveHandler.sendEmptyMessage(CMD_SAVE);
    }
	
	@Override
	public void switchShop(DPObject newShop, boolean isUnique) {
		// The previous shop is captured before it is replaced so the change check below can
		// compare old and new.
		DPObject curShop = shop();
	    mCurrentShop = newShop;
	    this.isUnique = isUnique;
	    
	    save();
	    // Listeners hear only about real changes. A call with the same ShopId and the same full
	    // name, such as one that only flips isUnique, still saves but notifies nobody.
	    if (curShop.getInt("ShopId") != newShop.getInt("ShopId") || !shopFullName(curShop).equals(shopFullName(newShop))) {
	    	notifySwitch(curShop, newShop);
	    }
	}
	
	private void notifySwitch(final DPObject from, final DPObject to) {
    	// Listener callbacks are posted to the main looper, so they run on the main thread after
    	// switchShop has returned.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		@Override
    		public void run() {
    			for (ShopSwitchListener l : mListeners) {
    				l.onShopSwitched(from, to);
    			}
    		}
    	});
    }

	@Override
	public void reset() {
		// The in-memory shop is cleared even without a context, but the stored file is wiped only
		// when mContext is set.
		mCurrentShop = null;
		if (mContext!=null){
			SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);  
			pref.edit().clear().apply();
		}
		
	}

}
