package com.galretec.buckle.beans;

/**
 * 系统公告详情接口解析类
 */
public class SystemNoticeDetailsData {

    private String status;
    private String message;
    private SystemNoticeItem info;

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

    public SystemNoticeItem getInfo() {
        return info;
    }

    public void setInfo(SystemNoticeItem info) {
        this.info = info;
    }
}
