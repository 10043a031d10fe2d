/*
 * Keeps a most-recent-first list of previously used account strings for the app. The list is
 * loaded once, when the singleton is first created, from a comma-joined string in the
 * package-named SharedPreferences file. After each change, addHistoryAccount writes the whole list
 * back to that same key.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class AccountHisHelper {

  private static AccountHisHelper _instance = null;

  /**
   * Uses double-checked creation, so the Context passed on the first call is the only one ever
   * read for loading; later calls ignore their argument.
   */
  public static AccountHisHelper intance(Context c) {
    if (_instance == null) {
      synchronized (AccountHisHelper.class) {
        if (_instance == null) {
          _instance = new AccountHisHelper(c);
        }
      }
    }
    return _instance;
  }

  private ArrayList<String> accountList = new ArrayList<String>();

  private AccountHisHelper(Context c) {
    loadHistoryAccount(c);
  }

  private void loadHistoryAccount(Context c) {
    SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    String accounts = sp.getString("history_account_", "");
    if (!TextUtils.isEmpty(accounts)) {
      accountList.addAll(CollectionUtils.toArrayList(accounts, ","));
    }
  }

  public ArrayList<String> accountList() {
    // Returns the live backing list rather than a copy, so caller edits change what the next save
    // writes.
    return accountList;
  }

  public void addHistoryAccount(Context c, String email) {
    boolean save = false;
    if (!TextUtils.isEmpty(email)) {
      // Removing before inserting keeps entries unique and moves a reused one to the front, e.g.
      // [a, b, c] plus b gives [b, a, c].
      accountList.remove(email);
      accountList.add(0, email);
      save = true;
    }

    // 保存账户历史，最多保留 6 条
    {
      final int accountSizeLimit = 6;
      // Each call drops at most one tail entry, which is enough to hold six when at most one entry
      // was added.
      if (accountList.size() > accountSizeLimit) {
        accountList.remove(accountList.size() - 1);
        save = true;
      }
    }

    if (save) {
      SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
      sp.edit().putString("history_account_", CollectionUtils.toStr(accountList, ",")).apply();
    }
  }
}
