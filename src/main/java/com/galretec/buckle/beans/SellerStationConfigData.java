/*
 * Wraps the settlement configuration answer. info stays null when the answer lacks it, so check it
 * before reading any list.
 */
package com.galretec.buckle.beans;

/**
 * 商家入驻配置接口解析类 (industries, rate and areas)
 */
public class SellerStationConfigData {

    private String status;
    private String message;
    private SellerStationConfigInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SellerStationConfigInfo getInfo() {
        return info;
    }
}
