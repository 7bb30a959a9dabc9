/*
 * Holds the dashboard figures as text. business_status and status are separate codes, and "0"
 * means resting in one but disabled in the other, so reading the wrong field changes the meaning.
 */
package com.galretec.buckle.beans;

/**
 * The merchant dashboard. business_status: 1 open, 0 resting; status: 0 disabled, 1 normal, 2 to be decorated.
 * Amounts and counts are strings.
 */
public class SellerCentreIndexInfo {

    private String shop_logo;
    private String shop_nickname;
    private String business_status;
    /**
     * account_money and collect_money are amounts in text and today_num is a count. Parse them
     * before arithmetic, and expect null when absent.
     */
    private String account_money;
    private String today_num;
    private String collect_money;
    private String status;

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public String getBusiness_status() {
        return business_status;
    }

    public String getAccount_money() {
        return account_money;
    }

    public String getToday_num() {
        return today_num;
    }

    public String getCollect_money() {
        return collect_money;
    }

    public String getStatus() {
        return status;
    }
}
