package com.galretec.buckle.beans;

/**
 * 一键登录 接口解析类 (RetrofitService.oneKeyLogin 的返回类型; 无调用方读取其内容)
 */
public class OneKeyLoginData {
}
