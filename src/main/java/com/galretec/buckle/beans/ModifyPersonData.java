/*
 * Read-only status and message pair; these settings calls return no info body.
 */
package com.galretec.buckle.beans;

/**
 * 个人信息设置(昵称、绑定、手机号修改) 接口解析类
 */
public class ModifyPersonData {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
