/*
 * Holds one store coupon's details as fifteen String fields, each stored and returned unchanged by
 * a plain getter and setter with no checks or conversion. Amounts, counts and status codes all
 * arrive as text, so any arithmetic, comparison or date handling falls to the code that reads
 * them.
 */
package com.galretec.buckle.beans;

public class StoreCouponDetailsInfo {

    private String id;//优惠券id
    private String title;//优惠券名称
    /**
     * Kept as text, and string comparison misorders amounts ("10" sorts before "9"), so parse this
     * and order_money before comparing them.
     */
    private String money;//优惠券面额
    private String order_money;//消费满多少可以使用
    private String sale_money;//折后优惠券售完后需要支付的金额
    /**
     * grant_num and one_max_receive are counts held as text; parse them before checking how many a
     * person may still receive.
     */
    private String grant_num;//优惠券总的发行量
    private String one_max_receive;//每人可以领取的优惠券数量
    private String validity_day;
    private String notice_info;
    private String careful_info;
    private String use_info;
    private String sale_num;
    /**
     * A String, so test it with "0".equals(status); status.equals(0) is always false because an
     * Integer never equals a String.
     */
    private String status;//status:0领取;1兑换;2使用;3已过期
    private String my_num;
    private String validity_time;//过期时间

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

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMy_num() {
        return my_num;
    }

    public void setMy_num(String my_num) {
        this.my_num = my_num;
    }

    public String getValidity_time() {
        return validity_time;
    }

    public void setValidity_time(String validity_time) {
        this.validity_time = validity_time;
    }
}
