/*
 * Holds the editable store profile as text, with getters only. Several values pack more than one
 * item into one string, and the location levels each come as both an id and a name.
 */
package com.galretec.buckle.beans;

/**
 * The store profile: status 0 not opened, 1 opened, 2 waiting for its first set-up. shop_industry
 * is "parentId_childId"; business_hours "09:00-18:00"; business_week "周一,周二"; latitude and
 * longitude are numbers in text.
 */
public class SellerShopDecorationInfo {

    private String shop_logo;
    private String shop_nickname;
    private String shop_name;
    private String shop_phone;
    /**
     * Split on "_" to get the two ids: "12_34" gives parent "12" and child "34".
     * shop_industry_name is kept separately from these ids.
     */
    private String shop_industry;
    private String shop_industry_name;
    /**
     * Split business_hours on "-" and business_week on ",". For example, "09:00-18:00" gives
     * "09:00" and "18:00", and "周一,周二" gives two day entries.
     */
    private String business_hours;
    private String business_week;
    /**
     * Each level comes twice: province_id with province, city_id with city and country_id with
     * country.
     */
    private String province_id;
    private String city_id;
    private String country_id;
    private String province;
    private String city;
    private String country;
    private String address;
    /**
     * Parse with Double.parseDouble before use. A null value throws NullPointerException and an
     * empty one throws NumberFormatException, so guard first.
     */
    private String latitude;
    private String longitude;
    private String shop_info;
    private String shop_rate;
    /**
     * status and business_status are distinct codes; business_status is not covered by the class's
     * status values.
     */
    private String status;
    private String business_status;

    public String getShop_logo() {
        return shop_logo;
    }

    public String getShop_nickname() {
        return shop_nickname;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getShop_industry() {
        return shop_industry;
    }

    public String getShop_industry_name() {
        return shop_industry_name;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public String getBusiness_week() {
        return business_week;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCountry_id() {
        return country_id;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getShop_info() {
        return shop_info;
    }

    public String getShop_rate() {
        return shop_rate;
    }

    public String getStatus() {
        return status;
    }

    public String getBusiness_status() {
        return business_status;
    }
}
