/*
 * Stores detection records in the shared database with read-all, insert-or-update and delete. Each
 * call prints and swallows DbException.
 */
package com.belvalin.hs.healthcloud.patient.storage;

import com.belvalin.hs.healthcloud.common.db.DbException;
import com.belvalin.hs.healthcloud.patient.entity.DetectionEntity;

import java.util.ArrayList;
import java.util.List;

public class DetectionDao extends DbBaseDao {

    public List<DetectionEntity> findAll() {
        // An empty list is returned if the query throws.
        List<DetectionEntity> entities = new ArrayList<>();
        try {
            entities = dbHelper.findAll(DetectionEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entities;
    }


    public void save(DetectionEntity entity) {
        try {
            // saveOrUpdate lets one call either store a new record or replace the existing one.
            dbHelper.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delete(DetectionEntity entity) {
        try {
            dbHelper.delete(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
