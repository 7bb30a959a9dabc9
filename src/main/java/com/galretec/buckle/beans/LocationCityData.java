package com.galretec.buckle.beans;

/**
 * 城市列表接口解析类
 */
public class LocationCityData {

    private String status;
    private String message;
    private LocationCityInfo info;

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

    public LocationCityInfo getInfo() {
        return info;
    }

    public void setInfo(LocationCityInfo info) {
        this.info = info;
    }
}
