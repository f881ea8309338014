/*
 * Declares a storage type that has no fields or methods.
 */
package com.belvalin.hs.healthcloud.patient.storage;

public class EmptyDao {
}
