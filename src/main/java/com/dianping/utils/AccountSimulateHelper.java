/*
 * Holds a single simulated user id in the "switchaccount" preferences file behind a lazily created
 * singleton; getSimulateId returns an empty string when nothing is stored.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountSimulateHelper {

  private static final String SIMULATE_ID = "simulateID";

  private static AccountSimulateHelper instance;
  private SharedPreferences preferences;

  public static AccountSimulateHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (AccountSimulateHelper.class) {
        if (instance == null) {
          instance = new AccountSimulateHelper(context);
        }
      }
    }

    return instance;
  }

  private AccountSimulateHelper(Context context) {
    preferences = context.getSharedPreferences("switchaccount", Context.MODE_PRIVATE);
  }

  public void setSimulateID(String uid) {
    preferences.edit().putString(SIMULATE_ID, uid).apply();
  }

  public String getSimulateId() {
    return preferences.getString(SIMULATE_ID, "");
  }

  public void clear() {
    // Wipes every key in that file, not only the id, and uses commit so the clear is on disk
    // before returning.
    preferences.edit().clear().commit();
  }
}
