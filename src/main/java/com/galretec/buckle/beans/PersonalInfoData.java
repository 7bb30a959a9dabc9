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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public PersonalInfo getInfo() {
        return info;
    }

    public void setInfo(PersonalInfo info) {
        this.info = info;
    }
}
