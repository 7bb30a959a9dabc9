/*
 * Wraps the login answer: status, message and, in info, the token.
 */
package com.galretec.buckle.beans;

/**
 * 登录 接口解析类: info 中为登录令牌
 */
public class LoginData {

    private String status;
    private String message;
    private InfoBean info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * Static nested type that maps the info object of the login answer onto its single token
     * field.
     */
    public static class InfoBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
