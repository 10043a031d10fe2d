// Stand-in for the SDK's small ORM library: stores beans whose class carries @Table and whose fields carry @Column,
// through SQLiteDatabase with bound values.
package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TinyORM {

    private static final TinyORM sInstance = new TinyORM();

    private final Map<Class<?>, List<Field>> mColumns = new HashMap<>();

    public static TinyORM getInstance() {
        return sInstance;
    }

    public String tableName(Class<?> beanClass) {
        Table table = beanClass.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(beanClass + " has no @Table");
        }
        return table.name();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return TextUtils.isEmpty(column.name()) ? field.getName() : column.name();
    }

    private synchronized List<Field> columns(Class<?> beanClass) {
        List<Field> fields = mColumns.get(beanClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getAnnotation(Column.class) != null && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            mColumns.put(beanClass, fields);
        }
        return fields;
    }

    private Field primaryKey(Class<?> beanClass) {
        for (Field field : columns(beanClass)) {
            if (field.getAnnotation(Column.class).primaryKey()) {
                return field;
            }
        }
        throw new IllegalArgumentException(beanClass + " has no primary key column");
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    public void createTable(SQLiteDatabase db, Class<?> beanClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(beanClass)).append(" (");
        boolean first = true;
        Field key = primaryKey(beanClass);
        for (Field field : columns(beanClass)) {
            Column column = field.getAnnotation(Column.class);
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(columnName(field)).append(' ').append(sqlType(field.getType()));
            if (field == key) {
                sql.append(" PRIMARY KEY");
                if (column.autoIncrement()) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(key, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            values.put(key, value.toString());
        }
    }

    private ContentValues values(Object bean, String[] onlyColumns, boolean forInsert) {
        ContentValues values = new ContentValues();
        List<String> only = onlyColumns == null ? null : Arrays.asList(onlyColumns);
        try {
            for (Field field : columns(bean.getClass())) {
                Column column = field.getAnnotation(Column.class);
                String name = columnName(field);
                Object value = field.get(bean);
                if (forInsert && column.autoIncrement() && value instanceof Number
                        && ((Number) value).longValue() == 0) {
                    continue;
                }
                if (only != null && !only.contains(name) && !column.primaryKey()) {
                    continue;
                }
                put(values, name, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private String[] keyArgs(Object bean) {
        try {
            Object key = primaryKey(bean.getClass()).get(bean);
            return new String[]{String.valueOf(key)};
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inserts bean, replacing the row with the same key; the new row id, or -1 on failure.
     */
    public long insert(SQLiteDatabase db, Object bean) {
        return db.insertWithOnConflict(tableName(bean.getClass()), null, values(bean, null, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates the row with bean's key: only the named columns, or all when columns is null.
     * result, when given, receives bean if a row changed. Returns the number of rows changed.
     */
    public int update(SQLiteDatabase db, Object bean, String[] columns, ResultValue<Object> result) {
        Class<?> beanClass = bean.getClass();
        ContentValues values = values(bean, columns, false);
        int count = db.update(tableName(beanClass), values, columnName(primaryKey(beanClass)) + "=?", keyArgs(bean));
        if (count > 0 && result != null) {
            result.setValue(bean);
        }
        return count;
    }

    /**
     * Updates the row with bean's key, or inserts bean when there is none.
     */
    public long insertOrUpdate(SQLiteDatabase db, Object bean, String[] columns, ResultValue<Object> result) {
        int count = update(db, bean, columns, result);
        if (count > 0) {
            return count;
        }
        return insert(db, bean);
    }

    public int delete(SQLiteDatabase db, Object bean) {
        Class<?> beanClass = bean.getClass();
        return db.delete(tableName(beanClass), columnName(primaryKey(beanClass)) + "=?", keyArgs(bean));
    }

    /**
     * A new bean filled from the cursor's current row (columns the row lacks keep their defaults).
     */
    public <T> T query(Class<T> beanClass, Cursor cursor) {
        try {
            T bean = beanClass.newInstance();
            for (Field field : columns(beanClass)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(bean, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(bean, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(bean, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, cursor.getDouble(index));
                } else if (type == byte[].class) {
                    field.set(bean, cursor.getBlob(index));
                } else {
                    field.set(bean, cursor.getString(index));
                }
            }
            return bean;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
