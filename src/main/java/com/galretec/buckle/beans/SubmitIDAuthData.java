/*
 * Carries a reply's status code and message text, exposed through getters alone.
 */
package com.galretec.buckle.beans;

/**
 * 实名认证提交 接口解析类
 */
public class SubmitIDAuthData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
