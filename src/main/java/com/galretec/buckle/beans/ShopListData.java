/*
 * Wraps a store list page. info holds the page count and the shops, and stays null when absent.
 */
package com.galretec.buckle.beans;

/**
 * 门店列表接口解析类
 */
public class ShopListData {

    private String status;
    private String message;
    private ShopListInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ShopListInfo getInfo() {
        return info;
    }
}
