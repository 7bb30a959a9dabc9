/*
 * Keeps only the outcome of the code request; the code itself never comes back in this answer.
 */
package com.galretec.buckle.beans;

/**
 * 获取短信验证码 接口解析类
 */
public class SmsValidateCodeData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
