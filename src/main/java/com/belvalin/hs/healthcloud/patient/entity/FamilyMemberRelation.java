/*
 * Holds the list of selectable relations as FamilyRelation entries.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.List;

public class FamilyMemberRelation {
    public List<FamilyRelation> memberFooting;
}
