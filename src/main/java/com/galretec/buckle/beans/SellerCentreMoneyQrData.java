/*
 * Wraps the collect-money QR answer. info carries the text to encode and the shop name, and stays
 * null when absent.
 */
package com.galretec.buckle.beans;

/**
 * Answer of shoper/collect_code.html: the merchant's collect-money QR.
 */
public class SellerCentreMoneyQrData {

    private String status;
    private String message;
    private SellerCentreMoneyQrInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SellerCentreMoneyQrInfo getInfo() {
        return info;
    }
}
