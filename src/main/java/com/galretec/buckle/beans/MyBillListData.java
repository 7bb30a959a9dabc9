package com.galretec.buckle.beans;

/**
 * Answer of a balance request: the balance and its latest log entries.
 */
public class MyBillListData {

    private String status;
    private String message;
    private MyBillListInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MyBillListInfo getInfo() {
        return info;
    }
}
