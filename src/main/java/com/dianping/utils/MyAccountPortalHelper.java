/*
 * Keeps a list of merchant accounts as DPObjects, both in memory and in a private preferences
 * file, with one URL-safe Base64 string per account under keys key_0, key_1 and so on. The
 * singleton loads the list once when first created. updateAccount replaces both copies with the
 * given accounts minus the one currently logged in, and clear empties both.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.util.URLBase64;

import java.util.ArrayList;

public class MyAccountPortalHelper {

    private static final String FILE_NAME = "dp298merukmam938";

    private static final String KEY_NAME = "key_";

    private SharedPreferences pref;

    private ArrayList<DPObject> dpMerchantAccountList = new ArrayList<DPObject>();

    private static MyAccountPortalHelper _instance;

    /**
     * Double-checked lazy creation; only the context from the first call is used.
     */
    public static MyAccountPortalHelper instance(Context context) {
        if (_instance == null) {
            synchronized (MyAccountPortalHelper.class) {
                if (_instance == null) {
                    _instance = new MyAccountPortalHelper(context);
                }
            }
        }
        return _instance;
    }

    private MyAccountPortalHelper(Context context) {
        pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        loadAccountList();
    }

    private void loadAccountList() {
        int index = 0;
        // Keys must run without gaps, because loading stops at the first missing index. A value
        // that fails to decode is logged and skipped, and the loop still moves on to the next
        // index.
        while (pref.contains(KEY_NAME + index)) {
            try {
                String tmp = pref.getString(KEY_NAME + index, null);
                byte[] bytes = URLBase64.decode(tmp);
                dpMerchantAccountList.add(new DPObject(bytes, 0, bytes.length));
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }
            index++;
        }
    }

    public ArrayList<DPObject> accountList() {
        // Returns the live list, not a copy, so a caller's changes show here.
        return dpMerchantAccountList;
    }

    public void updateAccount(ArrayList<DPObject> accounts) {
        synchronized (dpMerchantAccountList) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the puts below start from an empty file.
            pref.edit().clear().apply();
            dpMerchantAccountList.clear();
            if (accounts != null) {
                int index = 0;
                for (final DPObject account : accounts) {
                    // Skips the account whose ShopAccountId equals the logged-in shop account, so
                    // the list holds only other accounts.
                    if (account.getInt("ShopAccountId") != MerBaseApplication.instance().accountService().shopAccountId()) {
                        dpMerchantAccountList.add(account);
                        try {
                            String tmp = URLBase64.encode(account.toByteArray());
                            pref.edit().putString(KEY_NAME + index, tmp)
                                    .apply();
                            // The index grows only after a successful encode and write, which
                            // keeps the stored keys contiguous for loadAccountList; an account
                            // that fails to encode stays in memory but is not stored.
                            index++;
                        } catch (Exception e) {
                            DSLog.e(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
    }

    public void clear() {
        dpMerchantAccountList.clear();
        pref.edit().clear().apply();
    }


}
