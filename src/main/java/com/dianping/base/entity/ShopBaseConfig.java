/*
 * Holds the current shop as a DPObject and persists it in a SharedPreferences file whose name each
 * subclass passes in. The constructor loads any stored shop, shop() reloads lazily or falls back
 * to a placeholder, and switchShop replaces it in memory, queues a write on a handler and tells
 * registered listeners on the main thread. The id, the shop bytes encoded with URLBase64 under
 * "profile", and the isUnique flag are written together, and loading reads the profile only when
 * the stored id is positive.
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

import java.util.ArrayList;

public class ShopBaseConfig {
    public static final String CLASS_NAME = "MPShop";
    /**
     * Keys used inside the shop DPObject; COLUMN_ID and COLUMN_UNIQUE also name preference
     * entries.
     */
    public static final String COLUMN_ID = "ShopId";
    public static final String COLUMN_SHOP_NAME = "ShopName";
    public static final String COLUMN_BRANCH_NAME = "BranchName";
    public static final String COLUMN_UNIQUE = "IsUnique";

    private static final int CMD_SAVE = 1;

    public interface ShopSwitchListener {
        public void onShopSwitched(DPObject fromShop, DPObject toShop);
    }

    protected DPObject mCurrentShop;
    protected boolean isUnique;
    protected Context mContext;
    protected ArrayList<ShopSwitchListener> mListeners = new ArrayList<ShopSwitchListener>();

    private String SHOP_CONFIG_FILE;
    private Handler mSaveHandler = new Handler(Daemon.looper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_SAVE) {
                doSave();
            }
        }
    };

    public ShopBaseConfig(Context context, String configFile) {
        mContext = context;
        SHOP_CONFIG_FILE = configFile;
        doLoad();
    }

    /**
     * Duplicates, judged by equals, are ignored, so a listener is called at most once per switch.
     */
    public void addListener(ShopSwitchListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeListener(ShopSwitchListener l) {
        if (mListeners.contains(l))
            mListeners.remove(l);
    }

    /**
     * Tries preferences first; if nothing usable is stored, it caches a placeholder whose id is
     * -1, so callers do not receive null and shopId() reports -1.
     */
    public DPObject shop() {
        if (mCurrentShop == null) {
            doLoad();
        }

        if (mCurrentShop == null) {
            mCurrentShop = new DPObject(CLASS_NAME).edit().putInt(COLUMN_ID, -1).generate();
        }

        return mCurrentShop;
    }

    public int shopId() {
        return shop().getInt(COLUMN_ID);
    }

    public boolean isUnique() {
        return isUnique;
    }

    public String shopFullName() {
        return shopFullName(shop());
    }

    private String shopFullName(DPObject shop) {
        String name = null,branchName = null;
        if(shop.getString(COLUMN_SHOP_NAME) != null) {
            name = shop.getString(COLUMN_SHOP_NAME);
        }
        if(shop.getString(COLUMN_BRANCH_NAME) != null) {
            branchName = shop.getString(COLUMN_BRANCH_NAME);
        }
        // For name "Shop" and an empty branch the result is just "Shop".
        if (!TextUtils.isEmpty(branchName))
            name += "(" + branchName + ")";
        return name;
    }

    private void doLoad() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            isUnique = pref.getBoolean(COLUMN_UNIQUE, false);
            int id = pref.getInt(COLUMN_ID, -1);
            // Non-positive ids mean no shop was saved, so the profile is ignored, though isUnique
            // is still read; any failure is logged and leaves mCurrentShop as it was.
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
            // Nothing is written while no shop is held; apply() commits to disk asynchronously.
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
        // Only queues a message, so the write happens later; rapid calls queue several saves, each
        // writing the state current when it runs.
        mSaveHandler.sendEmptyMessage(CMD_SAVE);
    }

    public void switchShop(DPObject newShop, boolean isUnique) {
        final DPObject curShop = shop();
        mCurrentShop = newShop;
        this.isUnique = isUnique;
        save();

        if (curShop.getInt(COLUMN_ID) != newShop.getInt(COLUMN_ID)
                || !TextUtils.equals(shopFullName(curShop), shopFullName(newShop))) {
            notifySwitch(curShop, newShop);
        }
    }

    private void notifySwitch(DPObject from, DPObject to) {
        // Posting to the main looper means listeners run on the main thread and, when switchShop
        // is called from that thread, only after it has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ShopSwitchListener l : mListeners) {
                    l.onShopSwitched(from, to);
                }
            }
        });
    }

    /**
     * Drops the in-memory shop and clears every key in the file, so the next shop() call builds
     * the -1 placeholder.
     */
    public void reset() {
        mCurrentShop = null;
        if (mContext != null) {
            SharedPreferences pref = mContext.getSharedPreferences(SHOP_CONFIG_FILE, Context.MODE_PRIVATE);
            pref.edit().clear().apply();
        }
    }
}
