/*
 * Content of the home tab as one object: notice list, member state, industry list, unread message
 * count and shop list. Each part has a getter and a setter, so the parts can also be replaced one
 * by one.
 */
package com.galretec.buckle.beans;

import java.util.List;

/**
 * The home tab's content: notices, the user's merchant state, industries, unread messages and nearby stores.
 */
public class HomeInfo {

    /**
     * A list stays null when its key is missing from the answer, so check it before iterating.
     */
    private List<HomeNotice> notice;
    private HomeMember member;
    private List<HomeIndustry> industry;
    /**
     * Unread count as text: parse it before comparing with zero, and expect null when the key is
     * absent.
     */
    private String msg_count;
    private List<ShopInfo> shop;

    public List<HomeNotice> getNotice() {
        return notice;
    }

    public void setNotice(List<HomeNotice> notice) {
        this.notice = notice;
    }

    public HomeMember getMember() {
        return member;
    }

    public void setMember(HomeMember member) {
        this.member = member;
    }

    public List<HomeIndustry> getIndustry() {
        return industry;
    }

    public void setIndustry(List<HomeIndustry> industry) {
        this.industry = industry;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    public List<ShopInfo> getShop() {
        return shop;
    }

    public void setShop(List<ShopInfo> shop) {
        this.shop = shop;
    }
}
