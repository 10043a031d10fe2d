/*
 * Serves a device UUID to this app and to other apps through a content provider whose authority is
 * the package name plus a fixed suffix. query answers with a one-row, one-column "uuid" cursor or
 * null: plain lookups read the local value, "register" asks the server, and "delegate" walks a
 * fallback chain ending in server registration, saving any value it finds to the current app.
 * update lets callers whose package passes a check store a UUID for this app or for all apps.
 * getUri builds the matching URIs for any package.
 */
package com.meituan.uuid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * for saving or getting uuid, other apps can send command through this provider
 */
public class MTCommonDataProvider extends ContentProvider {

    private static final String AUTHORITY = ".UUIDprovider";

    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public final static Uri getUri(final String packageName, final int type) {
        String matchKey = "/query";
        switch (type) {
            case 0:
                matchKey = "/uuid";
                break;
            case 1:
                matchKey = "/query";
                break;
            case 2:
                matchKey = "/save";
                break;
            case 3:  //save uuid to self application
                matchKey = "/saveself";
                break;
            case 4:  //save uuid to all applications
                matchKey = "/saveall";
                break;
            case 6:
                matchKey = "/uuid_new";
                break;
            case 10:
                matchKey = "/delegate";
                break;
        }
        return Uri.parse("content://" + packageName + AUTHORITY + matchKey);
    }

    /**
     * Every successful query returns this shape: one column named "uuid" with a single row holding
     * the value.
     */
    static Cursor createCursor(String uuid) {
        String[] columns = new String[1];
        columns[0] = "uuid";
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] values = new Object[1];
        values[0] = uuid;
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // These codes match the ones getUri uses, plus 5 for "register", which getUri has no case
        // for. A URI that matches none falls through both switches, so query returns null and
        // update returns 0.
        String packageName = getContext().getPackageName();
        mUriMatcher.addURI(packageName + AUTHORITY, "uuid_new", 6);
        mUriMatcher.addURI(packageName + AUTHORITY, "uuid", 0);
        mUriMatcher.addURI(packageName + AUTHORITY, "query", 1);
        mUriMatcher.addURI(packageName + AUTHORITY, "save", 2);
        mUriMatcher.addURI(packageName + AUTHORITY, "saveself", 3);
        mUriMatcher.addURI(packageName + AUTHORITY, "saveall", 4);
        mUriMatcher.addURI(packageName + AUTHORITY, "register", 5);
        mUriMatcher.addURI(packageName + AUTHORITY, "delegate", 10);
        return true;
    }

    /**
     * synchronized lets only one lookup run at a time on this provider. Codes 6, 0 and 1 only read
     * the local value and return null when none is stored; they never register.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        Context context = UUIDUtils.getAppContext(getContext());
        switch (mUriMatcher.match(uri)) {
            case 6:
            case 0:
            case 1:
                String uuid = UUIDHelper.getUUIDFromLocal(context);
                if (!TextUtils.isEmpty(uuid)) {
                    cursor = createCursor(uuid);
                }
                break;
            case 5:
                // This path checks only that the result is non-empty, not checkUUIDValid, before
                // saving it.
                uuid = UUIDHelper.registerFromServer(context);
                if (!TextUtils.isEmpty(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                }
                break;
            case 10:
                //1.read from preference
                uuid = UUIDHelper.getFromPreference(context);
                // Sources are tried in order: own preference, own global read-only file, other
                // apps' files, other apps' providers, the encrypted sdcard copy, then the server;
                // the first valid value is saved to this app and returned, skipping the rest.
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                    break;
                }

                //2.read from global readonly file
                uuid = UUIDHelper.getFromGlobalReadOnlyFile(getContext().getPackageName());
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                    break;
                }

                //3.get uuid from other apps
                List<String> installedPackageList = PackageHelper.getPackageNameList(getContext());
                List<String> priorityPackageList = PackageHelper.sortPackagesByPriority(context, installedPackageList);

                //3.1 remove myself
                String myAppPackageName = context.getPackageName();
                // The list returned by sortPackagesByPriority must be modifiable; dropping this
                // app's package keeps the provider from asking itself.
                priorityPackageList.remove(myAppPackageName);

                //3.2 If no installed package, then default into default package
                if (priorityPackageList.size() == 0) {
                    // DEFAULT_PACKAGES is used only when no other package remains, and this app is
                    // removed again in case it is listed there.
                    priorityPackageList.addAll(PackageHelper.DEFAULT_PACKAGES);
                    priorityPackageList.remove(myAppPackageName);
                }

                //3.3 get uuid from other apps
                //3.3.1 read UUID from globalreadonly file
                for (String packageName : priorityPackageList) {
                    uuid = UUIDHelper.getFromGlobalReadOnlyFile(packageName);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        cursor = createCursor(uuid);
                        return cursor;
                    }
                }

                //3.3.2 read UUID from others by ContentProvider
                for (String packageName : priorityPackageList) {
                    uuid = UUIDHelper.getFromOtherAppByContentProvider(context, packageName);
                    if (UUIDHelper.checkUUIDValid(uuid)) {
                        UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                        cursor = createCursor(uuid);
                        return cursor;
                    }
                }

                //3.4 read uuid from sdcard
                uuid = UUIDHelper.getFromSdcardEncrypted(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                    return cursor;
                }

                //3.5 register from server
                uuid = UUIDHelper.registerFromServer(context);
                if (UUIDHelper.checkUUIDValid(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                    return cursor;
                }

                //3.6 register from server
                uuid = UUIDHelper.registerFromServer(context);
                // This last attempt saves any non-empty result, even one that fails
                // checkUUIDValid; an empty result leaves the cursor null.
                if (!TextUtils.isEmpty(uuid)) {
                    UUIDSaveManager.getInstance().saveToCurrentApp(context, uuid);
                    cursor = createCursor(uuid);
                }
                break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // getType, insert and delete do nothing; writes go only through update.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays 0 unless a UUID was stored, including for query codes sent here.
        int return_code = 0;
        Context context = UUIDUtils.getAppContext(getContext());
        switch (mUriMatcher.match(uri)) {
            case 3:
                String uuid = values.getAsString("uuid");
                // Both the value and the calling package must pass; code 3 saves for this app,
                // while code 4 uses saveToAll.
                if (UUIDHelper.checkUUIDValid(uuid) && UUIDHelper.checkCallingPackageValid(this)) {
                    UUIDHelper.saveToSelf(context, uuid);
                    return_code = 1;
                }
                break;
            case 4:
                uuid = values.getAsString("uuid");
                if (UUIDHelper.checkUUIDValid(uuid) && UUIDHelper.checkCallingPackageValid(this)) {
                    UUIDHelper.saveToAll(context, uuid);
                    return_code = 1;
                }
                break;
        }
        return return_code;
    }
}
