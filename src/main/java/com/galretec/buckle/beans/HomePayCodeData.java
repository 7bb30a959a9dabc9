/*
 * Wraps the home payment-code answer: status and the code details in info; there is no message
 * field.
 */
package com.galretec.buckle.beans;

/**
 * 首页付款码与付款码状态接口解析类
 */

public class HomePayCodeData {

    private String status;
    private HomePayCodeInfo info;

    public String getStatus() {
        return status;
    }

    public HomePayCodeInfo getInfo() {
        return info;
    }
}
