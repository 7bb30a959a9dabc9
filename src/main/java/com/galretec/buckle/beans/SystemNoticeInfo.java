package com.galretec.buckle.beans;

import java.util.List;

/**
 * 系统公告列表: page is the total page count, list one page of notices.
 */
public class SystemNoticeInfo {

    private String page;
    private List<SystemNoticeItem> list;

    public String getPage() {
        return page;
    }

    public List<SystemNoticeItem> getList() {
        return list;
    }
}
