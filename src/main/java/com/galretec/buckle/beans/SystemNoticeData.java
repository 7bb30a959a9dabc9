/*
 * Wraps one reply: a status, a message and a SystemNoticeInfo payload, each read only through its
 * getter.
 */
package com.galretec.buckle.beans;

/**
 * 系统公告列表接口解析类
 */
public class SystemNoticeData {

    private String status;
    private String message;
    private SystemNoticeInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SystemNoticeInfo getInfo() {
        return info;
    }
}
