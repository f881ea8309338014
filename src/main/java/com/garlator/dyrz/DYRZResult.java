package com.garlator.dyrz;

/**
 * Receives the outcome of a DYRZ verification.
 */
public interface DYRZResult {

    void dyrzResultCallBack(DYRZResultBean dyrzResultBean);
}
