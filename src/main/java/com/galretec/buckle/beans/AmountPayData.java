/*
 * Status and message returned by a balance payment request; it exposes getters only.
 */
package com.galretec.buckle.beans;

/**
 * 余额支付接口解析类
 */

public class AmountPayData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
