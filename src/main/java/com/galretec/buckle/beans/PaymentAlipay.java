package com.galretec.buckle.beans;

/**
 * 领券中心 订单: the 支付宝 channel of CreateCouponOrderPayment. No caller reads its fields.
 */

public class PaymentAlipay {
}
