/*
 * Immutable carrier of one unionId, set once in the constructor and read through its getter.
 */
package com.galretec.buckle.beans;

/**
 * 微信授权结果: 登录页与个人信息页订阅, 以其 unionId 登录或绑定
 */
public class WechatLoginEvent {

    private String unionId;

    public WechatLoginEvent(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }
}
