/*
 * Keeps the base class's persisted current-shop behaviour but stores it in its own preferences
 * file, and replaces switchShop, reset, isUnique and shopFullName with local versions. switchShop
 * here updates the inherited mCurrentShop and isUnique fields, queues a save on this class's own
 * handler, and posts listener callbacks to the main thread when the shop id or display name
 * changes.
 */
package com.dianping.base.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.util.Daemon;
import com.dianping.util.URLBase64;
import com.dianping.utils.DSLog;

public class HuiShpConfig extends ShopBaseConfig {
    private static final int CMD_SAVE = 1;

    private final static String SHOP_CONFIG_FILE = "MP2015DS10UIRE10GL";

    /**
     * Bound to the looper from Daemon.looper(), so doSave runs on that looper's thread, not the
     * caller's; each CMD_SAVE message saves whatever state is current when it is handled.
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
        return isUnique;
    }

    @Override
    public String shopFullName() {
        return shopFullName(shop());
    }

    /**
     * Appends the branch in parentheses when it is non-empty, e.g. name "Shop" and branch "East"
     * give "Shop(East)".
     */
    private String shopFullName(DPObject shop) {
        String name = shop.getString(COLUMN_SHOP_NAME);
        String branchName = shop.getString(COLUMN_BRANCH_NAME);
        if (!TextUtils.isEmpty(branchName))
            name += "(" + branchName + ")";
        return name;
    }

    private void doLoad() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            isUnique = pref.getBoolean(COLUMN_UNIQUE, false);
            int id = pref.getInt(COLUMN_ID, -1);
            if (id > 0) {
                String profile = pref.getString("profile", null);
                if (!TextUtils.isEmpty(profile)) {
                    byte realShop[] = URLBase64.decode(profile);
                    mCurrentShop = new DPObject(realShop, 0, realShop.length);
                }
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void doSave() {
        try {
            if (mCurrentShop == null) return;
            SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            pref.edit().putInt(COLUMN_ID, mCurrentShop.getInt(COLUMN_ID))
                    .putString("profile", URLBase64.encode(mCurrentShop.toByteArray()))
                    .putBoolean(COLUMN_UNIQUE, isUnique)
                    .apply();
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }

    private void save() {
        mSaveHandler.sendEmptyMessage(CMD_SAVE);
    }

    @Override
    public void switchShop(DPObject newShop, boolean isUnique) {
        // The old shop is captured before it is overwritten; shop() may load it from preferences
        // or return a placeholder whose id is -1.
        final DPObject curShop = shop();
        mCurrentShop = newShop;
        this.isUnique = isUnique;
        save();

        // Listeners are told only when the id or the full name differs: going from id 5 to id 5
        // with the same name and branch notifies nobody, while going from -1 to 7 does.
        if (curShop.getInt(COLUMN_ID) != newShop.getInt(COLUMN_ID)
                || !TextUtils.equals(shopFullName(curShop), shopFullName(newShop))) {
            notifySwitch(curShop, newShop);
        }
    }

    private void notifySwitch(DPObject from, DPObject to) {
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
        mCurrentShop = null;
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            pref.edit().clear().apply();
        }
    }
}
