/*
 * Supplies the hooks SQLiteOpenHelper calls when it opens the shared database: a new database gets
 * the vcard table from VCardDBProxy, and any version change rebuilds that table.
 */
package com.sankuai.xm.ui.controller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.ui.controller.vcard.db.VCardDBProxy;

/**
 * Opens IMKit's shared database and creates its vcard table.
 */
public class CommonSQLiteHelper extends SQLiteOpenHelper {

    public CommonSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VCardDBProxy.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored card is dropped here; VCardController fetches from the server any card
        // missing from this table.
        db.execSQL("DROP TABLE IF EXISTS " + VCardDBProxy.TABLE_NAME);
        onCreate(db);
    }
}
