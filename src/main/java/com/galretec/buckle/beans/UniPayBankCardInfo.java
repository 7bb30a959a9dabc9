/*
 * Holds one card's fields as strings named like the reply keys, so the getter names keep the
 * underscores. Nothing here parses or checks a value, and there are no setters. is_default, for
 * one, stays a string, so callers compare its text themselves rather than reading a boolean, and
 * the ids stay text as well.
 */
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

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_num() {
        return bank_num;
    }

    public String getBank_phone() {
        return bank_phone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getBank_open_name() {
        return bank_open_name;
    }

    public String getBank_open_num() {
        return bank_open_num;
    }

    public String getIs_default() {
        return is_default;
    }
}
