/*
 * Stores cached accounts in one SQLite table keyed by account id. saveUser inserts or updates a
 * row depending on whether the id already exists. getAllUsers rebuilds User objects column by
 * column. deleteAll clears the table and reports an already empty table as success.
 */
package com.meituan.epassport.plugins.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.meituan.epassport.modules.login.model.User;

import java.util.ArrayList;
import java.util.List;

public class SqlEpassportHelper extends SQLiteOpenHelper {
    //库名
    public static final String DATABASE_NAME = "epassport.db";
    //表名
    private static final String TABLE_NAME = "account";
    //帐号id
    public static final String ACCOUNT_ID = "biz_account_id";
    //帐号类型
    public static final String PART_TYPE = "part_type";
    //帐号类型对应的值 ，如手机号/邮箱
    public static final String PART_KEY = "part_key";
    //账户登录名
    public static final String USER_NAME = "login";
    //是否是弱密码
    public static final String IS_WEAK_PASSWORD = "is_weak_password";
    //登录凭证accessToken
    public static final String ACCESS_TOKEN = "access_token";
    //刷新accessToken
    public static final String REFRESH_TOKEN = "refresh_token";
    //登录凭证过期时间
    public static final String EXPIRE_IN = "expire_in";
    //刷新时间
    public static final String REFRESH_IN = "refresh_in";

    public SqlEpassportHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so any change to the columns needs a version
        // bump and upgrade code.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // biz_account_id is the integer primary key, so the table holds at most one row per
        // account id.
        String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
                + ACCOUNT_ID + " integer primary key, "
                + PART_TYPE + " integer, "
                + PART_KEY + " text, "
                + USER_NAME + " text, "
                + IS_WEAK_PASSWORD + " integer,"
                + ACCESS_TOKEN + " text, "
                + REFRESH_TOKEN + " text, "
                + EXPIRE_IN + " integer, "
                + REFRESH_IN + " integer)";
        db.execSQL(CREATE_TABLE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Performs an upsert: a match count of 0 inserts, 1 updates, and any other count, like a null
     * user, returns false without writing.
     */
    boolean saveUser(User user) {
        boolean result = false;
        if (user != null) {
            SQLiteDatabase database = getReadableDatabase();
            // hasKey returns 0 when its query throws, so a failed lookup falls through to an
            // insert.
            int exist = hasKey(user.getBizAcctId(), database);
            switch (exist) {
                case 0:
                    result = insertUser(user, database);
                    break;
                case 1:
                    result = updateUser(user, database);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    private boolean insertUser(@NonNull User user, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues = getContentValues(user);
        // insertOrThrow raises SQLException on failure, for example a duplicate key, instead of
        // returning -1; the exception reaches saveUser's caller.
        long id = database.insertOrThrow(TABLE_NAME, null, contentValues);
        return id != -1;
    }

    private boolean updateUser(@NonNull User user, SQLiteDatabase database) {
        ContentValues args = getContentValues(user);
        // Matches on the account id and overwrites every column; true only when at least one row
        // changed.
        int rowNum = database.update(TABLE_NAME, args, ACCOUNT_ID + "=?", new String[]{String.valueOf(user.getBizAcctId())});
        return rowNum > 0;
    }

    public boolean deleteUser(User user, SQLiteDatabase database) {
        // True when at least one row with this account id was removed.
        int id = database.delete(TABLE_NAME, ACCOUNT_ID + "=?", new String[]{String.valueOf(user.getBizAcctId())});
        return id != 0;
    }

    /**
     * 拿到所有数据
     */
    @WorkerThread
    public List<User> getAllUsers() {
        SQLiteDatabase database = getReadableDatabase();
        List<User> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads all columns with no ordering clause, so the list order is whatever SQLite
            // returns.
            cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
            // On an empty table isAfterLast is already true here, so the loop is skipped and an
            // empty list comes back.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int bizAcctId = cursor.getInt(cursor.getColumnIndex(ACCOUNT_ID));
                int partType = cursor.getInt(cursor.getColumnIndex(PART_TYPE));
                String partKey = cursor.getString(cursor.getColumnIndex(PART_KEY));
                String login = cursor.getString(cursor.getColumnIndex(USER_NAME));
                int isWeakPassword = cursor.getInt(cursor.getColumnIndex(IS_WEAK_PASSWORD));
                String accessToken = cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN));
                String refreshToken = cursor.getString(cursor.getColumnIndex(REFRESH_TOKEN));
                int expireIn = cursor.getInt(cursor.getColumnIndex(EXPIRE_IN));
                int refreshIn = cursor.getInt(cursor.getColumnIndex(REFRESH_IN));
                User user = new User(bizAcctId, partType, partKey, login, isWeakPassword,
                        accessToken, refreshToken, expireIn, refreshIn);
                users.add(user);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // An error partway through is only printed, and the users read before it are still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return users;
    }

    /**
     * 清空所有数据，没有数据或删除成功时返回true
     */
    public boolean deleteAll() {
        // Counts rows first because delete on an empty table returns 0, which would otherwise read
        // as failure.
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        boolean isEmpty = false;
        try {
            cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
            isEmpty = cursor.getCount() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // If the count query failed, isEmpty stays false and the delete below still runs.
        if (isEmpty) {
            return true;
        }
        // A null where clause removes all rows; true when at least one was deleted.
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    //看有没有有这一个key
    private int hasKey(int id, SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, null, ACCOUNT_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
            // Returns the number of matches, 0 or 1 given the primary key.
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached only when the query threw.
        return 0;
    }

    /**
     * Maps every User field, the id included, so the same values serve both insert and update.
     */
    private ContentValues getContentValues(User user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACCOUNT_ID, user.getBizAcctId());
        contentValues.put(PART_TYPE, user.getPartType());
        contentValues.put(PART_KEY, user.getPartKey());
        contentValues.put(USER_NAME, user.getLogin());
        contentValues.put(IS_WEAK_PASSWORD, user.getIsWeakPassword());
        contentValues.put(ACCESS_TOKEN, user.getAccessToken());
        contentValues.put(REFRESH_TOKEN, user.getRefreshToken());
        contentValues.put(EXPIRE_IN, user.getExpireIn());
        contentValues.put(REFRESH_IN, user.getRefreshIn());
        return contentValues;
    }
}
