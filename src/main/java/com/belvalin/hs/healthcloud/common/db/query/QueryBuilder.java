package com.belvalin.hs.healthcloud.common.db.query;

/**
 * A select on one entity's table with an optional condition. The value is passed to SQLite as a
 * bind argument, never written into the SQL.
 */
public class QueryBuilder {

    private final Class<?> entityType;
    private String whereClause;
    private String[] whereArgs;

    private QueryBuilder(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static QueryBuilder from(Class<?> entityType) {
        return new QueryBuilder(entityType);
    }

    /**
     * Sets the condition "column op ?". A null value becomes "column IS NULL" for "=" and
     * "column IS NOT NULL" otherwise, since SQLite cannot bind null in a comparison.
     */
    public QueryBuilder where(String column, String op, Object value) {
        if (value == null) {
            whereClause = column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            whereArgs = null;
        } else {
            whereClause = column + " " + op + " ?";
            whereArgs = new String[]{String.valueOf(value)};
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
