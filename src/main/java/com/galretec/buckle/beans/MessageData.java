/*
 * Carries a message list answer, status and message text plus one MessageInfo page, each read only
 * through its getter.
 */
package com.galretec.buckle.beans;

/**
 * 消息列表接口解析类
 */
public class MessageData {

    private String status;
    private String message;
    private MessageInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MessageInfo getInfo() {
        return info;
    }
}
