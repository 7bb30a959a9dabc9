package com.galretec.buckle.beans;

/**
 * The merchant dashboard. business_status: 1 open, 0 resting; status: 0 disabled, 1 normal, 2 to be decorated.
 * Amounts and counts are strings.
 */
public class SellerCentreIndexInfo {

    private String shop_logo;
    private String shop_nickname;
    private String business_status;
    private String account_money;
    private String today_num;
    private String collect_money;
    private String status;

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public void setShop_nickname(String shop_nickname) {
        this.shop_nickname = shop_nickname;
    }

    public String getBusiness_status() {
        return business_status;
    }

    public void setBusiness_status(String business_status) {
        this.business_status = business_status;
    }

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getToday_num() {
        return today_num;
    }

    public void setToday_num(String today_num) {
        this.today_num = today_num;
    }

    public String getCollect_money() {
        return collect_money;
    }

    public void setCollect_money(String collect_money) {
        this.collect_money = collect_money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
