package com.galretec.buckle.beans;

/**
 * 我的 信息 支付方式接口解析类
 */

public class PayMethodData {

    private String status;
    private String message;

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
}
