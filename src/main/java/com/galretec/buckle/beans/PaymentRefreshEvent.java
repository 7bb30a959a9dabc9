/*
 * Carries no data; only its type signals a payment refresh.
 */
package com.galretec.buckle.beans;

/**
 * 支付刷新事件
 */

public class PaymentRefreshEvent {
    public PaymentRefreshEvent() {
    }
}
