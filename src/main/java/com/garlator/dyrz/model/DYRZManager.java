/*
 * Holds process-wide SDK session state: the result listener, build type, transaction id, and app
 * status, logo, name and trust flag. getInstance lazily creates the single instance. The other
 * members are plain getters and setters, so values persist until overwritten; AuthMobile reads the
 * build, transaction id, trust flag and listener from here.
 */
package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;

public class DYRZManager {
    /**
     * volatile, so a thread that sees a non-null reference also sees a fully constructed object
     * under double-checked locking.
     */
    private static volatile DYRZManager dyrzManager = null;
    private DYRZResult dyrzResult;
    /**
     * Boxed, so it stays null until setBuild is called.
     */
    private Integer build;
    private String transactionId;
    private Integer appStatus;
    private String appLogo;
    private String appName;
    /**
     * Defaults to false, which sends AuthMobile down the token-exchange path instead of
     * AuthorityActivity.
     */
    private boolean appTrust;

    private DYRZManager(){
        System.out.println("被调用了");
    }

    public static DYRZManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if(dyrzManager == null) {
            synchronized (DYRZManager.class) {
                if(dyrzManager == null) {
                    dyrzManager = new DYRZManager();
                }
            }
        }
        return dyrzManager;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppName() {
        return appName;
    }

    public Integer getAppStatus() {
        return appStatus;
    }

    public boolean getAppTrust() {
        return appTrust;
    }

    public Integer getBuild() {
        return build;
    }

    public DYRZResult getDyrzResult() {
        return dyrzResult;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
