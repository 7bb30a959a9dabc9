/*
 * Holds a bill list result: the account balance and merchant id as text, plus a list of bill
 * entries.
 */
package com.galretec.buckle.beans;

import java.util.List;

/**
 * 账单列表解析类
 */

public class MyBillListInfo {
    private String account_money;
    private String shoper_id;
    /**
     * getLog returns this same list reference, so changes made through it affect this object; it
     * is null until setLog runs.
     */
    private List<BillListItem> log;

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getShoper_id() {
        return shoper_id;
    }

    public void setShoper_id(String shoper_id) {
        this.shoper_id = shoper_id;
    }

    public List<BillListItem> getLog() {
        return log;
    }

    public void setLog(List<BillListItem> log) {
        this.log = log;
    }
}
