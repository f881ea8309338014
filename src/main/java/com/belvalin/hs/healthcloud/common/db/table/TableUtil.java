package com.belvalin.hs.healthcloud.common.db.table;

import com.belvalin.hs.healthcloud.common.util.DbHelper;

import java.util.HashMap;

/**
 * Hands out the mapping of an entity class, built once per class and then reused.
 */
public class TableUtil {

    private static final HashMap<Class<?>, TableInfo> tableInfos = new HashMap<>();

    public static synchronized TableInfo getTableInfo(DbHelper dbHelper, Class<?> entityType) {
        TableInfo tableInfo = tableInfos.get(entityType);
        if (tableInfo == null) {
            tableInfo = new TableInfo(entityType);
            tableInfos.put(entityType, tableInfo);
        }
        return tableInfo;
    }
}
