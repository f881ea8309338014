/*
 * Holds the about-page texts: current version, app description, explanation and consumer hotline.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * description (关于我们)
 */
public class AppAbout implements Serializable{
    public String currentVersion;
    public String appDesc;
    public String appExplanation;
    public String consumerHotline;
}
