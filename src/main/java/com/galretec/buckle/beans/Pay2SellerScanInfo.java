/*
 * Holds the merchant data returned for a scan-to-pay flow: merchant id, nickname, shop name, logo,
 * a return percentage and the account balance. It has plain getters and setters with no checks or
 * conversion.
 */
package com.galretec.buckle.beans;

/**
 * Pay2Seller扫一扫，快捷支付用返回参数解析类
 */

public class Pay2SellerScanInfo {
    private String shoper_id;
    private String shop_nickname;
    private String shop_name;
    private String shop_logo;
    /**
     * The percentage is kept as text, so any calculation of a return amount needs the caller to
     * parse it and handle null.
     */
    private String return_percent;
    private String account_money;

    public String getShoper_id() {
        return shoper_id;
    }

    public void setShoper_id(String shoper_id) {
        this.shoper_id = shoper_id;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public void setShop_nickname(String shop_nickname) {
        this.shop_nickname = shop_nickname;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getReturn_percent() {
        return return_percent;
    }

    public void setReturn_percent(String return_percent) {
        this.return_percent = return_percent;
    }

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }
}
