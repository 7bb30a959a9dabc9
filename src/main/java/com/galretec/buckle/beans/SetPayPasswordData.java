/*
 * Keeps only the outcome of the call. Compare status as text, never as a number, because a code
 * like "0000" loses its zeros when parsed.
 */
package com.galretec.buckle.beans;

/**
 * 支付密码设置、验证与小额免密接口解析类
 */

public class SetPayPasswordData {

    /**
     * status : 0000
     * message : 操作成功
     */

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
