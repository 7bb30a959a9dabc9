/*
 * Describes one merchant coupon in which every value is text, including amounts, counts and
 * validity days, so each must be parsed before arithmetic. status is the only field that can
 * change after the object is filled, so marking a coupon on or off sale locally goes through
 * setStatus.
 */
package com.galretec.buckle.beans;

/**
 * A coupon a merchant sells. status 1 on sale, 0 off; a count of "0" means no limit.
 */
public class SellerCentreCouponItem {

    private String id;
    private String title;
    private String money;
    private String order_money;
    private String sale_money;
    private String grant_num;
    /**
     * Where a count is "0" it means no limit. Test the text for "0" before using a count as a
     * numeric cap, or a zero cap would block every claim.
     */
    private String one_max_receive;
    private String validity_day;
    private String status;
    private String sale_num;
    private String used_num;
    private String invalid_num;
    /**
     * total_money, sale_money and order_money are amounts in text; parse them before comparing or
     * summing.
     */
    private String total_money;
    private String notice_info;
    private String careful_info;
    private String use_info;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getOrder_money() {
        return order_money;
    }

    public String getSale_money() {
        return sale_money;
    }

    public String getGrant_num() {
        return grant_num;
    }

    public String getOne_max_receive() {
        return one_max_receive;
    }

    public String getValidity_day() {
        return validity_day;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object; nothing here sends the new status to the server.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSale_num() {
        return sale_num;
    }

    public String getUsed_num() {
        return used_num;
    }

    public String getInvalid_num() {
        return invalid_num;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getNotice_info() {
        return notice_info;
    }

    public String getCareful_info() {
        return careful_info;
    }

    public String getUse_info() {
        return use_info;
    }
}
