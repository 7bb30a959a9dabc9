/*
 * Wraps the WeChat payment answer: status, message and, in info, the parameters for the WeChat
 * SDK.
 */
package com.galretec.buckle.beans;

/**
 * 微信支付接口解析类
 */

public class BuyCouponWeChatData {

    private String status;
    private String message;
    private BuyCouponWeChatInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public BuyCouponWeChatInfo getInfo() {
        return info;
    }
}
