/*
 * Wraps the promotion answer: status and message text plus a MyPopularizeInfo body, each read
 * through its getter.
 */
package com.galretec.buckle.beans;

/**
 * 我的推广接口解析类
 */

public class MyPopularizeData {

    private String status;
    private String message;
    private MyPopularizeInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MyPopularizeInfo getInfo() {
        return info;
    }
}
