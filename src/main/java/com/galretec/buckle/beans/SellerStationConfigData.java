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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SellerStationConfigInfo getInfo() {
        return info;
    }

    public void setInfo(SellerStationConfigInfo info) {
        this.info = info;
    }
}
