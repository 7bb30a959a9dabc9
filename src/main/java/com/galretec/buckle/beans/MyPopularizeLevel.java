/*
 * Holds three text values describing the next promotion level, nested inside MyPopularizeInfo as
 * next_level. It has only plain accessors and no validation, so any field may be null.
 */
package com.galretec.buckle.beans;

/**
 * 我的推广_基础数据_下一等级信息解析
 */

public class MyPopularizeLevel {
    private String group;
    private String group_nomax;
    private String group_invite;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup_nomax() {
        return group_nomax;
    }

    public void setGroup_nomax(String group_nomax) {
        this.group_nomax = group_nomax;
    }

    public String getGroup_invite() {
        return group_invite;
    }

    public void setGroup_invite(String group_invite) {
        this.group_invite = group_invite;
    }
}
