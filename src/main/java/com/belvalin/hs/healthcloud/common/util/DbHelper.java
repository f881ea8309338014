package com.belvalin.hs.healthcloud.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.common.db.query.QueryBuilder;
import com.belvalin.hs.healthcloud.common.db.table.TableInfo;
import com.belvalin.hs.healthcloud.common.db.table.TableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small object store on an app-private SQLite database: entities are mapped to tables by
 * TableInfo, and a table is created the first time an entity of its class is saved.
 */
public class DbHelper {

    public interface OnUpgradeListener {
        void onUpgrade(DbHelper dbHelper, int oldVersion, int newVersion);
    }

    /**
     * One helper (and one open connection) per database name for the whole process.
     */
    private static final HashMap<String, DbHelper> helpers = new HashMap<>();

    private final SQLiteDatabase database;

    private DbHelper(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database. When an existing database has another version, the
     * listener runs first and the new version is stored afterwards. A newly created database
     * (version 0) just gets the new version.
     */
    public static synchronized DbHelper create(Context context, String dbName, int version, OnUpgradeListener listener) {
        DbHelper dbHelper = helpers.get(dbName);
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            helpers.put(dbName, dbHelper);
        }
        int oldVersion = dbHelper.database.getVersion();
        if (oldVersion != version) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dbHelper, oldVersion, version);
            }
            dbHelper.database.setVersion(version);
        }
        return dbHelper;
    }

    public boolean tableExists(Class<?> entityType) throws DbException {
        String tableName = TableUtil.getTableInfo(this, entityType).tableName;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execSql(TableUtil.getTableInfo(this, entityType).getCreateSql());
    }

    public void execSql(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Inserts every entity as a new row in one transaction: all or none are stored. An
     * auto-increment key is assigned by SQLite.
     */
    public void saveAll(List<?> entities) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        TableInfo tableInfo = TableUtil.getTableInfo(this, entities.get(0).getClass());
        createTableIfNotExist(entities.get(0).getClass());
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                database.insertOrThrow(tableInfo.tableName, null, tableInfo.toValues(entity, !tableInfo.isAutoIncrement()));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * An entity whose auto-increment key is still 0 is inserted and gets the new key; any other
     * entity replaces the row with its key.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo tableInfo = TableUtil.getTableInfo(this, entity.getClass());
        createTableIfNotExist(entity.getClass());
        try {
            if (tableInfo.isNew(entity)) {
                long id = database.insertOrThrow(tableInfo.tableName, null, tableInfo.toValues(entity, false));
                tableInfo.setIdValue(entity, id);
            } else {
                database.replaceOrThrow(tableInfo.tableName, null, tableInfo.toValues(entity, true));
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Deletes the row with the entity's key. Nothing happens when the table does not exist yet.
     */
    public void delete(Object entity) throws DbException {
        if (!tableExists(entity.getClass())) {
            return;
        }
        TableInfo tableInfo = TableUtil.getTableInfo(this, entity.getClass());
        try {
            database.delete(tableInfo.tableName, tableInfo.getIdColumn() + " = ?",
                    new String[]{String.valueOf(tableInfo.getIdValue(entity))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(QueryBuilder.from(entityType), null);
    }

    /**
     * First matching row, or null when nothing matches.
     */
    public <T> T queryFirst(QueryBuilder queryBuilder) throws DbException {
        List<T> rows = query(queryBuilder, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> queryList(QueryBuilder queryBuilder) throws DbException {
        return query(queryBuilder, null);
    }

    /**
     * Rows of the builder's table that match its condition; an empty list when the table does
     * not exist yet.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> query(QueryBuilder queryBuilder, String limit) throws DbException {
        List<T> rows = new ArrayList<>();
        Class<?> entityType = queryBuilder.getEntityType();
        if (!tableExists(entityType)) {
            return rows;
        }
        TableInfo tableInfo = TableUtil.getTableInfo(this, entityType);
        Cursor cursor = null;
        try {
            cursor = database.query(tableInfo.tableName, null, queryBuilder.getWhereClause(),
                    queryBuilder.getWhereArgs(), null, null, null, limit);
            while (cursor.moveToNext()) {
                rows.add((T) tableInfo.fromCursor(entityType, cursor));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
