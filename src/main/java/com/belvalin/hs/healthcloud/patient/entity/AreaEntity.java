/*
 * Describes an area by id and name, optionally with latitude and longitude. Equality and hashing
 * use only area_id and name, so two entries with different coordinates still match. toString
 * expands three short names to their full forms.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class AreaEntity implements Serializable {
    public String area_id;
    public String name;
    public String latitude;
    public String longitude;

    public AreaEntity() {
    }

    public AreaEntity(String area_id, String name) {
        this.area_id = area_id;
        this.name = name;
    }

    public AreaEntity(String area_id, String name, String latitude, String longitude) {
        this.area_id = area_id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AreaEntity that = (AreaEntity) o;

        // Null-safe comparison: two null area_ids count as equal, but a null and a non-null do
        // not.
        if (area_id != null ? !area_id.equals(that.area_id) : that.area_id != null) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects get equal hashes.
        int result = area_id != null ? area_id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // For example, name "浦东" displays as "浦东新区". Every other name, including null, is returned
        // unchanged.
        if ("上海".equals(name)) {
            return "上海市";
        } else if ("崇明".equals(name)) {
            return "崇明县";
        } else if ("浦东".equals(name)) {
            return "浦东新区";
        }
        return name;
    }

}
