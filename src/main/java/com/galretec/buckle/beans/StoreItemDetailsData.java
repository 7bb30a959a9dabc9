package com.galretec.buckle.beans;

/**
 * 商家详情接口解析类
 */
public class StoreItemDetailsData {

    private String status;
    private String message;
    private StoreItemDetailsInfo info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StoreItemDetailsInfo getInfo() {
        return info;
    }

    public void setInfo(StoreItemDetailsInfo info) {
        this.info = info;
    }
}
