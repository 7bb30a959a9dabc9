/*
 * Wraps the profile answer: status and message text plus a PersonalInfo body, read through getters
 * only.
 */
package com.galretec.buckle.beans;

/**
 * 个人信息 接口解析类: info 为用户信息
 */
public class PersonalInfoData {

    private String status;
    private String message;
    private PersonalInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PersonalInfo getInfo() {
        return info;
    }
}
