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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MyPopularizeInfo getInfo() {
        return info;
    }

    public void setInfo(MyPopularizeInfo info) {
        this.info = info;
    }
}
