package com.galretec.buckle.beans;

/**
 * 我的 信息 支付方式接口解析类
 */

public class PayMethodData {
}
