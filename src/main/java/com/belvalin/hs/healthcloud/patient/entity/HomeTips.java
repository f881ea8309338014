/*
 * Holds one tip: its display text and the link it opens.
 */
package com.belvalin.hs.healthcloud.patient.entity;

public class HomeTips {

    public String content;
    public String hoplink;
}
