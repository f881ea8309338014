/*
 * Reads and writes the address dictionary table through the inherited dbHelper: bulk save, lookup
 * by area code, and the children of a parent area code. Database errors are printed and swallowed,
 * so callers get a default value instead of an exception.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.common.db.query.QueryBuilder;
import com.belvalin.hs.healthcloud.patient.entity.AddressDict.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressDao extends CacheInitializer {


    public void saveAll(List<AddressInfo> addressInfos) {
        // A null list is ignored, and a failed save gives the caller no signal.
        if (addressInfos != null) {
            try {
                dbHelper.saveAll(addressInfos);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public AddressInfo findByAreaCode(String areaCode) {
        // This empty object is returned only if the query throws; otherwise the query result is
        // returned as it is.
        AddressInfo info = new AddressInfo();
        try {
            info = dbHelper.queryFirst(QueryBuilder.from(AddressInfo.class)
                    .where("areaCode", "=", areaCode));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    public List<AddressInfo> findByUpperCode(String areaUpperCode) {
        // An empty list comes back when the query throws.
        List<AddressInfo> infos = new ArrayList<>();
        try {
            infos = dbHelper.queryList(QueryBuilder.from(AddressInfo.class)
                    .where("areaUpperCode", "=", areaUpperCode));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

}
