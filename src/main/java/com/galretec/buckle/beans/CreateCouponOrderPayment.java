/*
 * Groups three payment options, each as its own object: account, alipay and weixin. The weixin
 * field uses the type PaymentWexin. Any option not set stays null, so callers should check each
 * before use.
 */
package com.galretec.buckle.beans;

public class CreateCouponOrderPayment {

    private PaymentAccount account;
    private PaymentAlipay alipay;
    private PaymentWexin weixin;

    public PaymentAccount getAccount() {
        return account;
    }

    public void setAccount(PaymentAccount account) {
        this.account = account;
    }

    public PaymentAlipay getAlipay() {
        return alipay;
    }

    public void setAlipay(PaymentAlipay alipay) {
        this.alipay = alipay;
    }

    public PaymentWexin getWeixin() {
        return weixin;
    }

    public void setWeixin(PaymentWexin weixin) {
        this.weixin = weixin;
    }
}
