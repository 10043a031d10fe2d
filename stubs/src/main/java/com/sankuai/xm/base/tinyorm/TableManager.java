// Stand-in for the SDK's small ORM library: creates the tables of bean classes.
package com.sankuai.xm.base.tinyorm;

import android.database.sqlite.SQLiteDatabase;

public class TableManager {
    public static void createTables(SQLiteDatabase db, Class<?>... beanClasses) {
        for (Class<?> beanClass : beanClasses) {
            TinyORM.getInstance().createTable(db, beanClass);
        }
    }
}
