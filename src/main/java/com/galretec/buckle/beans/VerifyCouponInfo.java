/*
 * Holds one coupon record in eleven String fields, each stored and returned unchanged by a plain
 * getter and setter. It shares most field names with StoreCouponDetailsInfo but adds use_code and
 * lacks grant_num, one_max_receive, validity_day, sale_num and my_num, so the two types are not
 * interchangeable.
 */
package com.galretec.buckle.beans;

public class VerifyCouponInfo {

    //id  string 优惠券id
    //title string 优惠券名称
    //money  string  优惠券面额
    //order_money  string   消费满多少可以使用
    //sale_money  string  需要支付的金额
    //validity_time　string  有效日期timestamp
    //use_info　string 使用说明
    //use_code  string　优惠券使用码
    //notice_info string 注意事项
    //careful_info  string  标题
    //status string 状态 1为未核销，2为已核销

    private String id;
    private String title;
    private String money;
    /**
     * order_money and sale_money are amounts as text; compare them numerically, since as strings
     * "100" sorts before "20".
     */
    private String order_money;
    private String sale_money;
    /**
     * Held as text; parse it to a number before comparing it with the current time.
     */
    private String validity_time;
    private String use_info;
    private String use_code;
    private String notice_info;
    private String careful_info;
    /**
     * A String, so test it with "2".equals(status) rather than with a numeric comparison.
     */
    private String status;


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

    public String getValidity_time() {
        return validity_time;
    }

    public void setValidity_time(String validity_time) {
        this.validity_time = validity_time;
    }

    public String getUse_info() {
        return use_info;
    }

    public void setUse_info(String use_info) {
        this.use_info = use_info;
    }

    public String getUse_code() {
        return use_code;
    }

    public void setUse_code(String use_code) {
        this.use_code = use_code;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
