/*
 * Empty marker type with no fields; an instance carries nothing but its class.
 */
package com.galretec.buckle.beans;

public class SettleCardDistrictRefreshEvent {
    //这里不参与数据传送
}
