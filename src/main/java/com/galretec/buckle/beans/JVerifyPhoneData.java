package com.galretec.buckle.beans;

/**
 * 极光获取手机号 接口解析类 (RetrofitService.getPhoneByJ 的返回类型; 无调用方读取其内容)
 */
public class JVerifyPhoneData {
}
