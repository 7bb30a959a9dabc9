/*
 * Holds the values shown on the personal main page: profile picture, nickname, invite code,
 * points, balance, two role flags, counts of messages, wishlist and coupons, and order counts by
 * stage. It has no logic of its own. Each field is a String with a plain getter and setter pair,
 * so nothing is checked or converted on the way in or out, and a field stays null until its setter
 * runs.
 */
package com.galretec.buckle.beans;

/**
 * Me_主页接口解析类
 */

public class MeMainInfo {
    private String userpic;
    private String nickname;
    private String invite_code;
    /**
     * Points, balance and the counts below are kept as text rather than numbers, so any arithmetic
     * or comparison needs the caller to parse them and handle null or non-numeric values.
     */
    private String points;
    private String account_money;
    /**
     * Both role flags are Strings, not booleans, and the class gives their contents no meaning, so
     * callers must compare the raw text themselves.
     */
    private String is_shoper;
    private String is_agent;
    private String msg_count;
    private String member_wishlist;
    private String member_coupon;
    /**
     * These last three fields hold order counts by stage: awaiting payment, awaiting delivery and
     * delivered.
     */
    private String waitPay;
    private String waitDelivery;
    private String delivered;

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getIs_shoper() {
        return is_shoper;
    }

    public void setIs_shoper(String is_shoper) {
        this.is_shoper = is_shoper;
    }

    public String getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(String is_agent) {
        this.is_agent = is_agent;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    public String getMember_wishlist() {
        return member_wishlist;
    }

    public void setMember_wishlist(String member_wishlist) {
        this.member_wishlist = member_wishlist;
    }

    public String getMember_coupon() {
        return member_coupon;
    }

    public void setMember_coupon(String member_coupon) {
        this.member_coupon = member_coupon;
    }

    public String getWaitPay() {
        return waitPay;
    }

    public void setWaitPay(String waitPay) {
        this.waitPay = waitPay;
    }

    public String getWaitDelivery() {
        return waitDelivery;
    }

    public void setWaitDelivery(String waitDelivery) {
        this.waitDelivery = waitDelivery;
    }

    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }
}
