/*
 * Reflects once over an entity class to find its table name, its key field and its column fields,
 * then uses that mapping to build the CREATE TABLE statement, turn an entity into ContentValues
 * for writes, and rebuild an entity from a cursor row. The constructor fills idField and columns,
 * and every other method reads only those two. getIdColumn, getIdValue, setIdValue and isNew need
 * a key field, because they dereference idField without a check. Column order is field order, with
 * subclass fields before superclass fields.
 */
package com.belvalin.hs.healthcloud.common.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * How an entity class maps to a table. Every non-static, non-transient field of a supported type
 * (numbers, boolean, String, byte[]) is a column named after the field, superclass fields
 * included. A field named "id" or "_id" is the primary key; an int/long key is auto-incremented.
 */
public class TableInfo {
    public final String tableName;
    private Field idField;
    private final List<Field> columns = new ArrayList<>();

    TableInfo(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        // Without the annotation, a class a.b.Note gets the table name "a_b_Note".
        tableName = table != null ? table.name() : entityType.getName().replace('.', '_');
        // Walks up from the class and stops before Object, so subclass fields are seen first and a
        // subclass "id" wins over a superclass one.
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields whose type sqlType cannot map (it returns null) are dropped silently
                // rather than rejected.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                // Lets the later get and set calls reach private fields.
                field.setAccessible(true);
                // Only the first "id" or "_id" found becomes the key; any later one, such as a
                // superclass "_id", is kept as an ordinary column.
                if (idField == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    idField = field;
                } else {
                    columns.add(field);
                }
            }
        }
    }

    /**
     * Returns the SQLite column type for a Java type, or null when the type is not stored.
     * Booleans map to INTEGER holding 1 or 0.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    public boolean isAutoIncrement() {
        if (idField == null) {
            return false;
        }
        Class<?> type = idField.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    public String getIdColumn() {
        return idField.getName();
    }

    public Object getIdValue(Object entity) throws IllegalAccessException {
        return idField.get(entity);
    }

    /**
     * True when the auto-increment key is still unset (0 or null), i.e. the entity was never
     * stored.
     */
    public boolean isNew(Object entity) throws IllegalAccessException {
        Object id = getIdValue(entity);
        // A Long key that is null or 0 is new, and so is an int key of 0. A String key is never
        // new, because isAutoIncrement is false for it.
        return isAutoIncrement() && (id == null || ((Number) id).longValue() == 0);
    }

    public void setIdValue(Object entity, long id) throws IllegalAccessException {
        // Field.set will not narrow a Long into an int field, so int keys get an explicit cast; an
        // id beyond int range is truncated.
        Class<?> type = idField.getType();
        if (type == int.class || type == Integer.class) {
            idField.set(entity, (int) id);
        } else {
            idField.set(entity, id);
        }
    }

    public String getCreateSql() {
        List<String> definitions = new ArrayList<>();
        if (idField != null) {
            // A long "id" gives "id INTEGER PRIMARY KEY AUTOINCREMENT"; a String "id" gives "id
            // TEXT PRIMARY KEY".
            definitions.add(idField.getName() + (isAutoIncrement() ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                    : " " + sqlType(idField.getType()) + " PRIMARY KEY"));
        }
        for (Field field : columns) {
            definitions.add(field.getName() + " " + sqlType(field.getType()));
        }
        // Produces, for example, "CREATE TABLE IF NOT EXISTS a_b_Note (id INTEGER PRIMARY KEY
        // AUTOINCREMENT, title TEXT, done INTEGER)"; IF NOT EXISTS makes a repeated call harmless.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" + TextUtils.join(", ", definitions) + ")";
    }

    /**
     * Column values of the entity; the key is left out when withId is false so that SQLite
     * assigns it.
     */
    public ContentValues toValues(Object entity, boolean withId) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        if (withId && idField != null) {
            putValue(values, idField.getName(), idField.get(entity));
        }
        for (Field field : columns) {
            putValue(values, field.getName(), field.get(entity));
        }
        return values;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            // Stored as 1 or 0 to match the INTEGER column and the != 0 test in readValue.
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            // Only String is left among the types sqlType accepts, so the cast holds for mapped
            // fields.
            values.put(column, (String) value);
        }
    }

    /**
     * Builds an entity from the cursor's current row. Columns missing from the row, or NULL,
     * leave the field at its default.
     */
    public Object fromCursor(Class<?> entityType, Cursor cursor) throws Exception {
        // Needs a no-argument constructor of any visibility; without one, NoSuchMethodException
        // propagates to the caller.
        java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        if (idField != null) {
            readValue(entity, idField, cursor);
        }
        for (Field field : columns) {
            readValue(entity, field, cursor);
        }
        return entity;
    }

    private static void readValue(Object entity, Field field, Cursor cursor) throws IllegalAccessException {
        // Lookup is by field name, so a query whose projection omits a column gives -1 here.
        int index = cursor.getColumnIndex(field.getName());
        // A missing or NULL column leaves a primitive at 0 or false and a wrapper at null.
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }
}
