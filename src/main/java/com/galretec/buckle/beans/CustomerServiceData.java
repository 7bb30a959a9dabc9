/*
 * Wraps the customer service hotline answer: status, message and the hotline details in info.
 */
package com.galretec.buckle.beans;

/**
 * 客服热线接口解析类
 */
public class CustomerServiceData {

    private String status;
    private String message;
    private CustomerServiceInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CustomerServiceInfo getInfo() {
        return info;
    }
}
