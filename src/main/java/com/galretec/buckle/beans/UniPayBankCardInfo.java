package com.galretec.buckle.beans;

/**
 * One bank card as bank/info.html gives it.
 */
public class UniPayBankCardInfo {

    private String id;
    private String bank_name;
    private String bank_num;
    private String bank_phone;
    private String province_id;
    private String city_id;
    private String bank_open_name;
    private String bank_open_num;
    private String is_default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_num() {
        return bank_num;
    }

    public void setBank_num(String bank_num) {
        this.bank_num = bank_num;
    }

    public String getBank_phone() {
        return bank_phone;
    }

    public void setBank_phone(String bank_phone) {
        this.bank_phone = bank_phone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getBank_open_name() {
        return bank_open_name;
    }

    public void setBank_open_name(String bank_open_name) {
        this.bank_open_name = bank_open_name;
    }

    public String getBank_open_num() {
        return bank_open_num;
    }

    public void setBank_open_num(String bank_open_num) {
        this.bank_open_num = bank_open_num;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}
