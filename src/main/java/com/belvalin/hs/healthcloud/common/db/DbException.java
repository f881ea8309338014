package com.belvalin.hs.healthcloud.common.db;

/**
 * Checked exception thrown by DbHelper when a statement or a mapping fails.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
