/*
 * Wraps the scanned merchant's answer: status and message text plus a Pay2SellerScanInfo body,
 * each read through its getter.
 */
package com.galretec.buckle.beans;

/**
 * Pay2Seller扫一扫: 商家信息接口解析类
 */

public class Pay2SellerScanData {

    private String status;
    private String message;
    private Pay2SellerScanInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Pay2SellerScanInfo getInfo() {
        return info;
    }
}
