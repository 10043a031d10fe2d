/*
 * Persists the signed-in account, its tokens, tenant ids and the login and password history in one
 * private SharedPreferences file through static methods that open that file on each call.
 * saveAccountInfo and refreshToken write the session, and the getters read single keys back,
 * giving 0 or "" when a key is absent. clearUser drops the session keys but keeps the JSON user
 * blob, tenant ids, history and version code. The access token is stored AES-encrypted, and a
 * legacy plain-text token is migrated the first time it is read. Password history is a JSON map
 * keyed by account in one of two shapes, chosen by a stored version code, and each save keeps only
 * accounts still on the recent-login list.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BizPersistUtil {

    private static final String FILE_NAME = "account_manager_sp";
    /**
     * Holds the whole User as JSON; getUser takes login, contact and name (plain and sensitive)
     * from here when it parses, overriding the separate keys.
     */
    private static final String KEY_SENSETIVE_INFO = "key_sensetive_info";
    /**
     * Legacy plain-text token key: getTokenEncrypt moves any value found here into
     * KEY_TOKEN_ENCRYPT, and every token write removes it in the same edit.
     */
    private static final String KEY_TOKEN = "account_token";
    private static final String KEY_TOKEN_ENCRYPT = "account_token_encrypt";
    private static final String KEY_ACCT_ID = "account_id";
    private static final String KEY_PART_TYPE = "part_type";
    private static final String KEY_PART_KEY = "part_key";
    private static final String KEY_LAST_TENANT_ID = "last_tenant_id";
    private static final String KEY_LOGIN = "account_login";
    private static final String KEY_ISWEAKPASSWORD = "account_isWeakPassword";
    /**
     * Both deadlines are absolute epoch seconds, not durations: writers add the current time in
     * seconds to the server value before storing.
     */
    private static final String KEY_REFRESH_IN = "refresh_in";
    private static final String KEY_EXPIRE_IN = "expire_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /**
     * JSON array of recent login names, newest first, capped at five by saveAccountToHistory.
     */
    private static final String KEY_HOSTORY = "history_list";
    /**
     * Copy of KEY_LAST_TENANT_ID taken by bindTenantId, kept until unbindTenantId; clearUser does
     * not touch it.
     */
    private static final String KEY_BINDED_TENANT_ID = "binded_tenant_id";

    /**
     * JSON map from account to saved password, either account to encrypted string (read by V1) or
     * account to AccountSavingInfo (V2), under the same key.
     */
    private static final String KEY_PASSWORD_HOSTORY = "password_history_list";
    private static final String KEY_KEEPPASSWORD_STATUS = "keep_password_status";
    /**
     * Format marker for KEY_PASSWORD_HOSTORY; getVersionCode defaults to 1 when absent, so an
     * install that never saved reads as the older format.
     */
    private static final String KEY_VERSION_CODE = "key_version_code";

    /**
     * Stored version codes below this value select the V1 read path and clear the password history
     * on the next save.
     */
    private static final int OLD_VERSION_NUMBER = 2120;

    /**
     * Does nothing for a null user; otherwise writes every session key in one editor so a single
     * apply commits them together.
     */
    public static void saveAccountInfo(Context context, User user) {
        if (user != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_SENSETIVE_INFO, GsonUtil.toJson(user));
            editor.putInt(KEY_ACCT_ID, user.getBizAcctId());
            editor.putInt(KEY_PART_TYPE, user.getPartType());
            editor.putString(KEY_PART_KEY, user.getPartKey());
            editor.putString(KEY_LOGIN, user.getLogin());
            // Putting the encrypted token and removing the plain key in one edit means the two
            // never coexist after apply; a failed encryption stores "".
            editor.putString(KEY_TOKEN_ENCRYPT, encrypt(user.getAccessToken())).remove(KEY_TOKEN);
            editor.putInt(KEY_ISWEAKPASSWORD, user.getIsWeakPassword());
            editor.putString(KEY_REFRESH_TOKEN, user.getRefreshToken());
            // A zero duration leaves any earlier deadline in place rather than storing now.
            // Example: expireIn 7200 with now at 1,700,000,000 s stores 1,700,007,200; the int
            // cast holds while epoch seconds stay below Integer.MAX_VALUE.
            if(user.getExpireIn() != 0) {
                editor.putInt(KEY_EXPIRE_IN, (int) (user.getExpireIn() + System.currentTimeMillis()/1000));
            }
            if(user.getRefreshIn() != 0) {
                editor.putInt(KEY_REFRESH_IN, (int) (user.getRefreshIn() + System.currentTimeMillis()/1000));
            }

            // Only in ERP mode is the part key recorded as the last tenant, which bindTenantId
            // later copies.
            if (AccountGlobal.INSTANCE.isERP()) {
                editor.putString(KEY_LAST_TENANT_ID, user.getPartKey());
            }
            // apply writes to disk asynchronously, but reads through the same SharedPreferences
            // instance see the new values at once.
            editor.apply();
        }
    }

    /**
     * Unlike saveAccountInfo, both deadlines are always written, so a zero duration here stores
     * the current time as the deadline.
     */
    public static void refreshToken(Context context, RefreshToken refreshToken) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN_ENCRYPT, encrypt(refreshToken.getAccessToken())).remove(KEY_TOKEN);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken.getRefreshToken());
        editor.putInt(KEY_EXPIRE_IN, (int) (refreshToken.getExpireIn() + System.currentTimeMillis()/1000));
        editor.putInt(KEY_REFRESH_IN, (int) (refreshToken.getRefreshIn() + System.currentTimeMillis()/1000));
        editor.apply();
    }

    /**
     * Updates both KEY_LOGIN and the login inside the JSON blob, because getUser takes the login
     * from the blob when it parses.
     */
    public static void changeAccountName(Context context, String newName) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LOGIN, newName);
        String userjson = sp.getString(KEY_SENSETIVE_INFO, "");
        if (!TextUtils.isEmpty(userjson)) {
            // GsonUtil returns null for unparseable JSON, in which case only KEY_LOGIN changes.
            User userFromjson = GsonUtil.fromJson(userjson, User.class);
            if (userFromjson != null) {
                userFromjson.setLogin(newName);
                editor.putString(KEY_SENSETIVE_INFO, GsonUtil.toJson(userFromjson));
            }
        }
        editor.apply();
    }

    public static void changeIsWeakPassword(Context context, int isWeakPassword) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_ISWEAKPASSWORD, isWeakPassword);
        editor.apply();
    }

    /**
     * Builds the User from the separate keys, then overlays the display fields from the JSON blob;
     * absent keys give 0 or "".
     */
    public static User getUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        User user = new User(sp.getInt(KEY_ACCT_ID, 0),
                sp.getInt(KEY_PART_TYPE, 0),
                sp.getString(KEY_PART_KEY, ""),
                getTokenEncrypt(sp),
                sp.getString(KEY_LOGIN, ""),
                sp.getInt(KEY_ISWEAKPASSWORD, 0)
        );
        String refreshToken = getRefreshToken(context);
        user.setRefreshToken(refreshToken);

        String userjson = sp.getString(KEY_SENSETIVE_INFO, "");
        if (!TextUtils.isEmpty(userjson)) {
            User userFromjson = GsonUtil.fromJson(userjson, User.class);
            if (userFromjson != null) {
                user.setLoginSensitive(userFromjson.getLoginSensitive());
                // Overrides the KEY_LOGIN value read above; changeAccountName keeps the two in
                // step.
                user.setLogin(userFromjson.getLogin());
                user.setContactSensitive(userFromjson.getContactSensitive());
                user.setContact(userFromjson.getContact());
                user.setName(userFromjson.getName());
                user.setNameSensitive(userFromjson.getNameSensitive());
            }
        }
        return user;
    }

    public static int getAcctId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY_ACCT_ID, 0);
    }

    /**
     * Returns the decrypted token, or "" when none is stored or decryption fails.
     */
    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return getTokenEncrypt(sp);
    }

    public static String getPartKey(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(KEY_PART_KEY, "");
    }

    public static String getLogin(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN, "");
    }

    public static int isWeakPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY_ISWEAKPASSWORD, 0);
    }

    public static String getLastTenantId(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(KEY_LAST_TENANT_ID, "");
    }

    /**
     * A null context is a no-op. The JSON user blob, last and bound tenant ids, histories and
     * version code all survive, so getUser can still return the blob's name and contact fields
     * afterwards.
     */
    public static void clearUser(Context context) {
        if (context != null) {
            SharedPreferences sp =
                    context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            sp.edit()
                    .remove(KEY_ACCT_ID)
                    .remove(KEY_PART_TYPE)
                    .remove(KEY_PART_KEY)
                    .remove(KEY_LOGIN)
                    .remove(KEY_TOKEN)
                    .remove(KEY_TOKEN_ENCRYPT)
                    .remove(KEY_REFRESH_TOKEN)
                    .remove(KEY_REFRESH_IN)
                    .remove(KEY_EXPIRE_IN)
                    .remove(KEY_ISWEAKPASSWORD)
                    .apply();
        }
    }

    /**
     * Copies whatever last tenant id is stored at call time, storing "" when none was saved.
     */
    public static void bindTenantId(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_BINDED_TENANT_ID, getLastTenantId(context));
        editor.apply();
    }

    public static String getBoundTenantId(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(KEY_BINDED_TENANT_ID, "");
    }

    public static int getExpireIn(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY_EXPIRE_IN, 0);
    }

    public static int getRefreshIn(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY_REFRESH_IN, 0);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getString(KEY_REFRESH_TOKEN, "");
    }

    public static void unbindTenantId(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove(KEY_BINDED_TENANT_ID).apply();
    }

    /**
     * Moves the account to the front of the recent list and trims it. Example: [b, a, c, d, e]
     * plus a gives [a, b, c, d, e]; adding f to that gives [f, a, b, c, d].
     */
    public static void saveAccountToHistory(Context context, String user) {
        if (TextUtils.isEmpty(user)) {
            return;
        }
        // 存储
        SharedPreferences preferences =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        String jsonRecordedUsers = preferences.getString(KEY_HOSTORY, "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        try {
            // Gson returns null for an empty string, so the first save starts from a new list.
            List<String> users = gson.fromJson(jsonRecordedUsers, type);
            if (users == null) {
                users = new LinkedList<>();
            }
            // Removing before re-inserting keeps each account once and moves a repeat to the
            // front.
            if (users.contains(user)) {
                users.remove(user);
            }
            users.add(0, user);
            // 最多保留最近的 5 个账号
            if (users.size() > 5) {
                // subList is only a view, but it is serialized straight away, so nothing holds it
                // past this call.
                users = users.subList(0, 5);
            }
            jsonRecordedUsers = gson.toJson(users);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_HOSTORY, jsonRecordedUsers);
            editor.apply();
        } catch (JsonSyntaxException e) {
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        } catch (Exception e) {
            EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored or the JSON does not parse, so
     * callers must check for null.
     */
    public static List<String> getHistoryList(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        String jsonRecordedUsers = sp.getString(KEY_HOSTORY, "");
        List<String> recordedUsers = null;
        if (!TextUtils.isEmpty(jsonRecordedUsers)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            try {
                recordedUsers = new Gson().fromJson(jsonRecordedUsers, type);
            } catch (JsonSyntaxException e) {
            }
        }
        return recordedUsers;
    }

    /**
     * 保存账号密码记录
     *
     * @param context          application上下文
     * @param accountLoginInfo 存储的信息封装对象
     */
    public static void saveAccountAndPwdToHistory(Context context, AccountLoginInfo accountLoginInfo) {
        // 如果版本比较低，说明不存在V2的历史密码，则删除旧的历史账号密码
        if (getVersionCode(context) < OLD_VERSION_NUMBER) {
            // V1 and V2 records share one key, so below the threshold the old map is dropped
            // before writing V2 into it.
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            sp.edit().remove(KEY_PASSWORD_HOSTORY).apply();
        }
        saveAccountAndPwdToHistoryV2(context, accountLoginInfo);
        // Stamps a code at or above OLD_VERSION_NUMBER, so the clearing branch above and the V1
        // read path are not taken again.
        saveVersionCode(context, 5532);
    }

    /**
     * Writes nothing unless both account and password are non-empty; with the remember flag at 0
     * the record keeps the flag but an empty password.
     */
    public static void saveAccountAndPwdToHistoryV2(Context context, AccountLoginInfo accountLoginInfo) {
        if (null != accountLoginInfo) {
            int rememberPwd = accountLoginInfo.getRememberPwd();
            String account = accountLoginInfo.getLogin().toString();
            String password = accountLoginInfo.getPassword().toString();

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                String encryptPassword = "";
                if (rememberPwd != 0) {// 如果不是RememberStatus.UN_REMEMBER才进行加密保存，反之则为空
                    encryptPassword = AESUtil.encrypt(AESUtil.key, password);
                }
                AccountSavingInfo accountSavingInfo = new AccountSavingInfo(encryptPassword, rememberPwd);
                // 存储
                SharedPreferences preferences =
                        context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
                String jsonRecords = preferences.getString(KEY_PASSWORD_HOSTORY, "");
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
                }.getType();
                try {
                    // Gson returns null for an empty stored string, so the first save starts from
                    // a new map.
                    Map<String, AccountSavingInfo> records = gson.fromJson(jsonRecords, type);
                    if (records == null) {
                        records = new HashMap<String, AccountSavingInfo>();
                    }
                    if (records.containsKey(account)) {
                        records.remove(account);
                    }
                    records.put(account, accountSavingInfo);
                    // Keeps only records for accounts on the recent-login list, which bounds the
                    // map to at most five entries. An account not yet on that list is dropped, so
                    // saveAccountToHistory must run for it first; with no list at all nothing is
                    // written.
                    List<String> users = getHistoryList(context);
                    if (users != null) {
                        Map<String, AccountSavingInfo> saveRecords = new HashMap<String, AccountSavingInfo>();

                        for (String id : users) {
                            if (records.containsKey(id)) {
                                saveRecords.put(id, records.get(id));
                            }
                        }
                        // An empty filtered map leaves the previously stored map unchanged rather
                        // than clearing it.
                        if (!saveRecords.isEmpty()) {
                            jsonRecords = gson.toJson(saveRecords);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString(KEY_PASSWORD_HOSTORY, jsonRecords);
                            editor.apply();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                } catch (Exception e) {
                    EpassportPrint.e("BizUtil", "JsonSyntaxException", e);
                }
            }
        }
    }

    @Nullable
    public static AccountSavingInfo getPasswordOfUser(Context context, String account) {
        // Returns null only on the V2 path, when the account or record is absent; the V1 path
        // always returns an object, possibly with an empty password.
        AccountSavingInfo accountSavingInfo = null;
        // 旧版本的记录按V1格式读取，否则按V2格式读取
        int accountSavingStatus;
        if (getVersionCode(context) < OLD_VERSION_NUMBER) {
            String password = getPasswordOfUserV1(context, account);
            boolean rememberPwdTemp = getKeepPasswordStatus(context);
            // V1 has no per-account flag, so the global keep-password setting becomes the remember
            // flag (true to 1, false to 0) for every account.
            accountSavingStatus = rememberPwdTemp == true ? 1 : 0;
            accountSavingInfo = new AccountSavingInfo(password, accountSavingStatus);
        } else {
            accountSavingInfo = getPasswordOfUserV2(context, account);
        }
        return accountSavingInfo;
    }

    /**
     * 该方法针对version < 2120有效，新版本请使用V2
     */
    public static String getPasswordOfUserV1(Context context, String account) {
        // Returns "" rather than null for an empty account, no stored map, a missing account, a
        // failed decrypt or bad JSON.
        String password = "";
        if (TextUtils.isEmpty(account)) {
            return password;
        }

        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        String jsonRecords = sp.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonRecords)) {
            return password;
        }
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        try {
            Map<String, String> records = new Gson().fromJson(jsonRecords, type);
            if (records.containsKey(account)) {
                String encryptPassword = records.get(account);
                // A null or empty decrypt result is normalised to "" just below.
                password = AESUtil.decrypt(AESUtil.key, encryptPassword);
                if (TextUtils.isEmpty(password)) {
                    password = "";
                }
            }
        } catch (JsonSyntaxException e) {
            password = "";
        }
        return password;
    }

    @Nullable
    public static AccountSavingInfo getPasswordOfUserV2(Context context, String account) {
        // Returns null for an empty account, no stored map, a missing account or unparseable JSON.
        AccountSavingInfo accountSavingInfo = null;
        if (TextUtils.isEmpty(account)) {
            return accountSavingInfo;
        }

        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        String jsonRecords = sp.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonRecords)) {
            return accountSavingInfo;
        }
        Type type = new TypeToken<Map<String, AccountSavingInfo>>() {
        }.getType();
        try {
            Map<String, AccountSavingInfo> records = new Gson().fromJson(jsonRecords, type);
            if (records.containsKey(account)) {
                AccountSavingInfo tempSavingInfo = records.get(account);
                String password = "";
                if (tempSavingInfo.getRememberPwd() != 0) { // 如果是账号密码保存状态，则需要解码
                    password = AESUtil.decrypt(AESUtil.key, tempSavingInfo.getPassword());
                }
                // A new object carries the plaintext, so the parsed record and the stored JSON
                // keep the encrypted form.
                accountSavingInfo = new AccountSavingInfo(password, tempSavingInfo.getRememberPwd());
            }
        } catch (JsonSyntaxException e) {
        }
        return accountSavingInfo;
    }


    /**
     * Global flag read only by the V1 path of getPasswordOfUser in this file.
     */
    public static void saveKeepPasswordStatus(Context context, Boolean status) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_KEEPPASSWORD_STATUS, status);
        editor.apply();
    }

    public static Boolean getKeepPasswordStatus(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getBoolean(KEY_KEEPPASSWORD_STATUS, false);
    }

    /**
     * Private: only saveAccountAndPwdToHistory writes the version code.
     */
    private static void saveVersionCode(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_VERSION_CODE, versionCode);
        editor.apply();
    }

    private static int getVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY_VERSION_CODE, 1);
    }

    /**
     * The password history is always removed; the recent-login list only when isClearLogin is
     * true.
     */
    public static void clearUserAndPwdList(Context context, boolean isClearLogin) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (isClearLogin) {
            editor.remove(KEY_HOSTORY);
        }
        editor.remove(KEY_PASSWORD_HOSTORY).apply();
    }

    public static boolean isPwdExist(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
        String jsonRecordedUsers = preferences.getString(KEY_PASSWORD_HOSTORY, "");
        if (TextUtils.isEmpty(jsonRecordedUsers)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a null or empty AES result to "", so callers store "" rather than null.
     */
    private static String encrypt(String source) {
        String result = AESUtil.encrypt(AESUtil.key, source);
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    /**
     * Same normalisation as encrypt: a failed decryption comes back as "".
     */
    private static String decrypt(String source) {
        String result = AESUtil.decrypt(AESUtil.key, source);
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    /**
     * 读取TOKEN
     */
    private static String getTokenEncrypt(SharedPreferences sp) {
        String token = sp.getString(KEY_TOKEN, "");
        if (!TextUtils.isEmpty(token)){ //old token for version compatibility
            // Re-stores the legacy value encrypted and drops the plain key, then returns the plain
            // value as read; later calls take the else branch.
            sp.edit().putString(KEY_TOKEN_ENCRYPT, encrypt(token)).remove(KEY_TOKEN).apply();
        } else{
            // A missing encrypted entry or failed decryption yields "" through decrypt.
            token = decrypt(sp.getString(KEY_TOKEN_ENCRYPT, ""));
        }
        return token;
    }
}
