/*
 * Base for the database DAOs: each instance asks DbHelper for the healthCloud database at
 * dbVersion and sends its upgrade callback to onUpgrade. Subclasses inherit the dbHelper field and
 * the upgrade steps.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.AppContext;
import com.belvalin.hs.healthcloud.common.db.table.TableUtil;
import com.belvalin.hs.healthcloud.common.util.DbHelper;
import com.belvalin.hs.healthcloud.patient.entity.User;

public class DbBaseDao {

    /**
     * Field initializers run in declaration order, so this field must stay above dbHelper for its
     * value to be passed in.
     */
    private int dbVersion = 1;

    protected DbHelper dbHelper = DbHelper.create(AppContext.getInstance(), "healthCloud", dbVersion, new DbHelper.OnUpgradeListener() {
        @Override
        public void onUpgrade(DbHelper dbHelper, int oldVersion, int newVersion) {
            DbBaseDao.this.onUpgrade(dbHelper, oldVersion, newVersion);
        }
    });

    /**
     * Each step runs when the old version is below its target, so an upgrade from 1 adds all three
     * columns in order. Every step has its own try, so a failed ALTER, for example on a column
     * that already exists, does not skip the later steps. A missing user table skips them all.
     */
    protected void onUpgrade(DbHelper dbHelper, int oldVersion, int newVersion) {
        try {
            if (oldVersion < 2) {
                if (dbHelper.tableExists(User.class)) {
                    String tableName = TableUtil.getTableInfo(dbHelper, User.class).tableName;
                    dbHelper.execSql("ALTER TABLE " + tableName + " ADD COLUMN questionState TEXT" + ";");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (oldVersion < 3) {
                if (dbHelper.tableExists(User.class)) {
                    String tableName = TableUtil.getTableInfo(dbHelper, User.class).tableName;
                    dbHelper.execSql("ALTER TABLE " + tableName + " ADD COLUMN tagid TEXT" + ";");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (oldVersion < 4) {
                if (dbHelper.tableExists(User.class)) {
                    String tableName = TableUtil.getTableInfo(dbHelper, User.class).tableName;
                    dbHelper.execSql("ALTER TABLE " + tableName + " ADD COLUMN actived_invitation INTEGER" + ";");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
