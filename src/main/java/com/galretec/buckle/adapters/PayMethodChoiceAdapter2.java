package com.galretec.buckle.adapters;

/**
 * 支付方式选择适配器 of the pay-to-seller screen: the same list as PayMethodChoiceAdapter.
 */
public class PayMethodChoiceAdapter2 extends PayMethodChoiceAdapter {
}
