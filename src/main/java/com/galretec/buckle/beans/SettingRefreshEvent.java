package com.galretec.buckle.beans;

//更新设置里的参数信息
public class SettingRefreshEvent {
}
