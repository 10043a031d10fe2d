/*
 * Keeps per-account state for the wedding merchant app in two stores. Small string and int values
 * go into a SharedPreferences file that the constructor picks. Larger objects go through the inner
 * Storage class as Java-serialized private files. Both the preference file name and the Storage
 * file names carry the shop account id, which is read only when the context is a MerchantActivity.
 * With any other context the id stays 0, so those callers share the account-0 preference file and
 * the "_0" data files.
 */
package com.dianping.wedmer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.serviceimpl.account.DefaultAccountService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WedAccountStatusService {
    public static final String KEY_LAST_SELECTED_SHOP_ID = "lastSelectShopId";
    public static final String KEY_LAST_SELECTED_SHOWSHOP = "showShopId";
    public static final String KEY_MESSAGE_CHAT_LIST = "messageChatList";
    public static final String KEY_MESSAGE_SYSTEM_NOTICE_LIST = "messageSystemNoticeList";
    public static final String KEY_MESSAGE_SHOP_EVENT_LIST = "messageShopEventList";
    public static final String KEY_MESSAGE_PUBLIC_TIME = "messageListPublicTime";
    public static final String KEY_MESSAGE_SHOP_EVENT_LAST_PULL_DATE = "messageShopEventLastPullDate";
    public static final String KEY_MESSAGE_SYSTEM_NOTICE_LAST_PULL_DATE = "messageSystemNoticeLastPullDate";

    public static final String KEY_MESSAGE_DATA_DIALY_REPORT_LAST_PULL_DATE = "dataDialyReportLastPullDate";


    public static final String KEY_MESSAGE_QUICK_HUI_LAST_PULL_DATE = "quickHuiLastPullDate";
    public static final String KEY_MESSAGE_DATA_DIALY_REPORT_LIST = "dataDaliyReportList";
    public static final String KEY_MESSAGE_QUICK_HUI_LIST = "quickHuilist";
    public static final String KEY_MESSAGE_WEDDING_MESSAGE_LAST_PULL_DATE = "weddingMessageLastPullDate";
    public static final String KEY_WEDDING_MESSAGE_NOTICE_LIST = "weddingMessageList";
    private int accountId;
    public Storage storage = new Storage();
    private Context context;
    private SharedPreferences pref;


    /**
     * Builds a new object on every call, with no caching, so the account id and preference file
     * are resolved again each time from the given context.
     */
    public static WedAccountStatusService instance(Context context) {
        return new WedAccountStatusService(context);
    }

    /**
     * The account id is fixed here and reused by Storage. For example, shop account 123 gives
     * preference file "wedAccountStatus-123". A non-MerchantActivity context leaves accountId at
     * its default of 0.
     */
    public WedAccountStatusService(Context context) {
        this.context = context;
        if (this.context instanceof MerchantActivity) {
            DefaultAccountService accountService = ((MerchantActivity) this.context).accountService();
            this.accountId =  accountService.shopAccountId();
            pref = this.context.getSharedPreferences("wedAccountStatus-" + accountId, Context.MODE_PRIVATE);
        }else{
            pref =this.context.getSharedPreferences("wedAccountStatus-0",Context.MODE_PRIVATE);
        }
    }

    public String get(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    /**
     * commit() writes to disk synchronously, so the value is persisted by the time set returns, at
     * the cost of blocking the calling thread.
     */
    public void set(String key, String val) {
        pref.edit().putString(key, val).commit();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key already holds a non-int value,
     * such as one stored through the String setter.
     */
    public int get(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public void set(String key, int val) {
        pref.edit().putInt(key, val).commit();
    }

    public void reset() {
    }

    /**
     * Serialized objects kept in per-account private files.
     */
    public class Storage {
        /**
         * Reads the file named file + "_" + accountId + ".dat" and returns the deserialized
         * object, which the caller must cast. For example, get("x", null) for account 123 reads
         * "x_123.dat". Any failure is logged and answered with defaultValue, including a missing
         * file, a corrupt stream or an unknown class.
         */
        public Object get(String file, Object defaultValue) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                // openFileInput throws FileNotFoundException when put was never called for this
                // name and account, which falls into the catch and yields defaultValue.
                fis = context.openFileInput(file + "_" + accountId + ".dat");
                ois = new ObjectInputStream(fis);

                return ois.readObject();
            } catch (Exception e) {
                Log.e("", "", e);
                return defaultValue;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("", "", e);
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        Log.e("", "", e);
                    }
                }
            }
        }

        /**
         * Replaces the whole file on each call, because openFileOutput in MODE_PRIVATE truncates
         * it. data must be Serializable. Otherwise writeObject throws, and the error is only
         * logged, so the caller gets no signal.
         */
        public void put(String file, Object data) {
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(file + "_" + accountId + ".dat", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);

            } catch (Exception e) {
                Log.e("", "", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e("", "", e);
                    }
                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        Log.e("", "", e);
                    }
                }
            }
        }

        /**
         * Deletes the same per-account file that get and put use. Context.deleteFile returns false
         * when the file does not exist, and that result is ignored here.
         */
        public void forget(String file) {
            try {
                context.deleteFile(file + "_" + accountId + ".dat");
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }

    }
}
