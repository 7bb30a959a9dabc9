/*
 * Wraps a reply's status and a single SystemNoticeItem; unlike the list reply it carries no
 * message field.
 */
package com.galretec.buckle.beans;

/**
 * 系统公告详情接口解析类
 */
public class SystemNoticeDetailsData {

    private String status;
    private SystemNoticeItem info;

    public String getStatus() {
        return status;
    }

    public SystemNoticeItem getInfo() {
        return info;
    }
}
