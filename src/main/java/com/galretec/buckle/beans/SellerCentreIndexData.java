/*
 * Wraps the dashboard answer. status and message describe the call, and info holds the figures,
 * staying null when absent.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/index.html: the merchant dashboard.
 */
public class SellerCentreIndexData {

    private String status;
    private String message;
    private SellerCentreIndexInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SellerCentreIndexInfo getInfo() {
        return info;
    }
}
