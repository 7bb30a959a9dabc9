/*
 * Holds one store entry for list display. Unlike most classes here, every field has a setter, so
 * entries can be built or adjusted in code.
 */
package com.galretec.buckle.beans;

/**
 * A store in the home and store lists.
 */
public class ShopInfo {

    private String shoper_id;
    private String shop_nickname;
    private String shop_logo;
    private String address;
    private String city;
    private String country;
    /**
     * distance and return_percent are text exactly as sent, with any unit or percent sign included
     * in the string. Parsing them for sorting needs a guard for null and for those characters.
     */
    private String distance;
    private String return_percent;

    public String getShoper_id() {
        return shoper_id;
    }

    /**
     * The setters do no checks; null or empty values are stored as given.
     */
    public void setShoper_id(String shoper_id) {
        this.shoper_id = shoper_id;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public void setShop_nickname(String shop_nickname) {
        this.shop_nickname = shop_nickname;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getReturn_percent() {
        return return_percent;
    }

    public void setReturn_percent(String return_percent) {
        this.return_percent = return_percent;
    }
}
