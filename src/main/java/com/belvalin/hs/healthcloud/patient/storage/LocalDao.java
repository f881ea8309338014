/*
 * Database DAO that adds nothing beyond the inherited dbHelper and upgrade steps.
 */
package com.belvalin.hs.healthcloud.patient.storage;

public class LocalDao extends DbBaseDao {
}
