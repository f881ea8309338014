package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict.AddressInfo;

/**
 * Opens the local database (running its upgrade steps) and makes sure the address dictionary
 * table exists, so lookups work before the first dictionary download.
 */
public class CacheInitializer extends DbBaseDao {

    public void init() {
        try {
            dbHelper.createTableIfNotExist(AddressInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
