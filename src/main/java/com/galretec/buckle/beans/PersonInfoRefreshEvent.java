/*
 * Carries which personal-info field changed, as an int matched against the constants below.
 */
package com.galretec.buckle.beans;

/**
 * 用于个人信息Item刷新
 */
public class PersonInfoRefreshEvent {
    /**
     * 用于标准type：手机号码，type：用户头像
     */
    private int userFieldType;
    /**
     * These are the valid values for userFieldType; an unset event holds 0, which matches neither.
     */
    public final static int Type_MOBILE_Phone = 1;
    public final static int Type_MOBILE_Portrait = 2;

    public int getUserFieldType() {
        return userFieldType;
    }

    public void setUserFieldType(int userFieldType) {
        this.userFieldType = userFieldType;
    }
}
