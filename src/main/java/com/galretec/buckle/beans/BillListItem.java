package com.galretec.buckle.beans;

/**
 * One money-log entry. prefix "1" is money in, "2" money out; account_money and freeze_money are the balances after it.
 */
public class BillListItem {

    private String id;
    private String type;
    private String prefix;
    private String money;
    private String account_money;
    private String freeze_money;
    private String info;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMoney() {
        return money;
    }

    public String getAccount_money() {
        return account_money;
    }

    public String getFreeze_money() {
        return freeze_money;
    }

    public String getInfo() {
        return info;
    }

    public String getCreate_time() {
        return create_time;
    }
}
