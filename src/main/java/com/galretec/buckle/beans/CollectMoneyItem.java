/*
 * Collection record as the server sends it, read-only, plus two writable grouping fields that the
 * client fills in to show the records in sections.
 */
package com.galretec.buckle.beans;

/**
 * One collection: status 0 waiting, 1 paid, 2 closed; payment_code account, weixin or alipay.
 * groupTitle and groupID are set by the month list (yyyy-MM of add_time), not sent by the server.
 */
public class CollectMoneyItem {

    private String id;
    private String order_no;
    private String pay_order_no;
    private String userpic;
    private String nickname;
    /**
     * order_money, discount_money and pay_money are kept as text exactly as sent; parse them
     * before doing any arithmetic.
     */
    private String order_money;
    private String discount_money;
    private String pay_money;
    private String payment_code;
    /**
     * Compared as a String code, not a number, so "1" and 1 are not interchangeable.
     */
    private String status;
    private String deal_info;
    /**
     * Source of the yyyy-MM month key that groupTitle is derived from.
     */
    private String add_time;
    /**
     * Client-side fields: the answer never fills them, so they hold null and 0 until the month
     * list sets them.
     */
    private String groupTitle;
    private int groupID;

    public String getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_order_no() {
        return pay_order_no;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrder_money() {
        return order_money;
    }

    public String getDiscount_money() {
        return discount_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getPayment_code() {
        return payment_code;
    }

    public String getStatus() {
        return status;
    }

    public String getDeal_info() {
        return deal_info;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }
}
