package com.galretec.buckle.beans;

/**
 * 首页付款码与付款码状态接口解析类
 */

public class HomePayCodeData {

    private String status;
    private String message;
    private HomePayCodeInfo info;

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

    public HomePayCodeInfo getInfo() {
        return info;
    }

    public void setInfo(HomePayCodeInfo info) {
        this.info = info;
    }
}
