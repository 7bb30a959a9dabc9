package com.galretec.buckle.beans;

import java.util.List;

/**
 * 消息列表: page is the total page count, list one page of messages.
 */
public class MessageInfo {

    private String page;
    private List<MessageItem> list;

    public String getPage() {
        return page;
    }

    public List<MessageItem> getList() {
        return list;
    }
}
