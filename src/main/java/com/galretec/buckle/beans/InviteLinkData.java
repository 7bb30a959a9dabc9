/*
 * Wraps the invite link answer: status, message and the invite code and link in info.
 */
package com.galretec.buckle.beans;

/**
 * 邀请链接接口解析类
 */

public class InviteLinkData {

    private String status;
    private String message;
    private InviteLinkInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public InviteLinkInfo getInfo() {
        return info;
    }
}
