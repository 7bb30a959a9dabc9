/*
 * Carries one message's detail answer; info reuses MessageItem, so a detail has the same fields as
 * a list row, with selected left false.
 */
package com.galretec.buckle.beans;

/**
 * 消息详情接口解析类
 */
public class MessageItemDetailsData {

    private String status;
    private String message;
    private MessageItem info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MessageItem getInfo() {
        return info;
    }
}
