/*
 * Wraps the store details answer; info stays null when absent.
 */
package com.galretec.buckle.beans;

/**
 * 商家详情接口解析类
 */
public class StoreItemDetailsData {

    private String status;
    private StoreItemDetailsInfo info;

    public String getStatus() {
        return status;
    }

    public StoreItemDetailsInfo getInfo() {
        return info;
    }
}
