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
    private String one_max_receive;
    private String validity_day;
    private String status;
    private String sale_num;
    private String used_num;
    private String invalid_num;
    private String total_money;
    private String notice_info;
    private String careful_info;
    private String use_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getSale_money() {
        return sale_money;
    }

    public void setSale_money(String sale_money) {
        this.sale_money = sale_money;
    }

    public String getGrant_num() {
        return grant_num;
    }

    public void setGrant_num(String grant_num) {
        this.grant_num = grant_num;
    }

    public String getOne_max_receive() {
        return one_max_receive;
    }

    public void setOne_max_receive(String one_max_receive) {
        this.one_max_receive = one_max_receive;
    }

    public String getValidity_day() {
        return validity_day;
    }

    public void setValidity_day(String validity_day) {
        this.validity_day = validity_day;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public String getUsed_num() {
        return used_num;
    }

    public void setUsed_num(String used_num) {
        this.used_num = used_num;
    }

    public String getInvalid_num() {
        return invalid_num;
    }

    public void setInvalid_num(String invalid_num) {
        this.invalid_num = invalid_num;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(String notice_info) {
        this.notice_info = notice_info;
    }

    public String getCareful_info() {
        return careful_info;
    }

    public void setCareful_info(String careful_info) {
        this.careful_info = careful_info;
    }

    public String getUse_info() {
        return use_info;
    }

    public void setUse_info(String use_info) {
        this.use_info = use_info;
    }
}
