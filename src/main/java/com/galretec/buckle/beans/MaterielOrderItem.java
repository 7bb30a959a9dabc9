/*
 * Keeps one materiel order row as plain strings that a screen reads through getters; no field has
 * a setter, so nothing in this class changes a row after it is filled.
 */
package com.galretec.buckle.beans;

/**
 * A materiel order: status 0 unpaid, 1 paid and waiting for shipment, 2 shipped.
 */
public class MaterielOrderItem {

    private String goods_name;
    private String goods_image;
    /**
     * goods_price, goods_num and total_money are text, so a reader must parse them (for example
     * "12.50" with Double.parseDouble) before any arithmetic, and a null or empty value would then
     * throw.
     */
    private String goods_price;
    private String goods_num;
    private String total_money;
    /**
     * status is a string, so compare it with "0", "1" or "2" as text; comparing it to an int never
     * matches.
     */
    private String status;
    private String realname;
    /**
     * province, city and country come as separate strings, and address holds the rest of the
     * delivery place.
     */
    private String province;
    private String city;
    private String country;
    private String address;
    private String add_time;

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getStatus() {
        return status;
    }

    public String getRealname() {
        return realname;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getAdd_time() {
        return add_time;
    }
}
