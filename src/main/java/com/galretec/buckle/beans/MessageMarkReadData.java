/*
 * Holds only the answer's status and message text, with no info body to read.
 */
package com.galretec.buckle.beans;

/**
 * 消息标记已读接口解析类
 */
public class MessageMarkReadData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
