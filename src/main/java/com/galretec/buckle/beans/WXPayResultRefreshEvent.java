package com.galretec.buckle.beans;

/**
 * WeChat Pay's answer to a payment, handed on to the paying screen: errorCode 0 paid, -2 cancelled.
 */
public class WXPayResultRefreshEvent {

    private int errorCode;

    public WXPayResultRefreshEvent() {
    }

    public WXPayResultRefreshEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
