/*
 * Declares an empty type with no fields or methods.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class PensionOrderDetalEntity {
}
