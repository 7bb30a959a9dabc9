/*
 * The user's invite code and registration link, read-only.
 */
package com.galretec.buckle.beans;

/**
 * 邀请链接_数据解析类
 */

public class InviteLinkInfo {

    /**
     * invite_code : B1001
     * url : 邀请注册链接
     */

    private String invite_code;
    private String url;

    public String getInvite_code() {
        return invite_code;
    }

    public String getUrl() {
        return url;
    }
}
