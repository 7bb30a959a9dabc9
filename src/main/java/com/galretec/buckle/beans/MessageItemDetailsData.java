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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MessageItem getInfo() {
        return info;
    }

    public void setInfo(MessageItem info) {
        this.info = info;
    }
}
