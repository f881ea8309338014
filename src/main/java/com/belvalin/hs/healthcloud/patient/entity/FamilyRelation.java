/*
 * Serializable relation option with a numeric code and a display name, or a divider entry with
 * neither set.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

public class FamilyRelation implements Serializable {
    private static final long serialVersionUID = 6881947221983165060L;

    public boolean isDivider;
    public int relation;
    public String relation_name;

    /**
     * Leaves relation at 0 and relation_name null.
     */
    public FamilyRelation(boolean isDivider) {
        this.isDivider = isDivider;
    }

    public FamilyRelation(int relation, String relation_name) {
        this.relation = relation;
        this.relation_name = relation_name;
    }

    public FamilyRelation() {
    }

}
