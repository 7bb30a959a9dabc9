package com.galretec.buckle.beans;

/**
 * 门店优惠券详情接口解析类
 */
public class StoreCouponDetailsData {

    private String status;
    private String message;
    private StoreCouponDetailsInfo info;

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

    public StoreCouponDetailsInfo getInfo() {
        return info;
    }

    public void setInfo(StoreCouponDetailsInfo info) {
        this.info = info;
    }
}
