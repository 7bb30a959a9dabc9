/*
 * Holds order and member statistics plus a per-day list of ChartItem entries, all as received.
 * Every figure is kept as a string, such as "398.00" or "3", so callers must parse it before doing
 * arithmetic. The class only stores values through plain getters and setters. It computes nothing
 * itself and does not check that the figures agree with each other.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class ChartInfo {

    /**
     * order_money : 398.00
     * order_number : 3
     * last_order_money : 0.00
     * last_order_number : 0
     * avg_order_money : 132.67
     * all_member : 1
     * new_member : 1
     * old_member : 0
     * list : [{"day":"2019-02-13","money":"0"}]
     */

    private String order_money;
    /**
     * Counts are strings too, such as "3", not integers.
     */
    private String order_number;
    private String last_order_money;
    private String last_order_number;
    /**
     * In the sample above, 398.00 over 3 orders is 132.67, which matches avg_order_money, but
     * nothing here enforces that relation.
     */
    private String avg_order_money;
    /**
     * In the sample, all_member 1 equals new_member 1 plus old_member 0; this class does not check
     * the sum.
     */
    private String all_member;
    private String new_member;
    private String old_member;
    /**
     * Stays null until setList is called; each sample entry pairs a day string with a money
     * string.
     */
    private List<ChartItem> list;

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getLast_order_money() {
        return last_order_money;
    }

    public void setLast_order_money(String last_order_money) {
        this.last_order_money = last_order_money;
    }

    public String getLast_order_number() {
        return last_order_number;
    }

    public void setLast_order_number(String last_order_number) {
        this.last_order_number = last_order_number;
    }

    public String getAvg_order_money() {
        return avg_order_money;
    }

    public void setAvg_order_money(String avg_order_money) {
        this.avg_order_money = avg_order_money;
    }

    public String getAll_member() {
        return all_member;
    }

    public void setAll_member(String all_member) {
        this.all_member = all_member;
    }

    public String getNew_member() {
        return new_member;
    }

    public void setNew_member(String new_member) {
        this.new_member = new_member;
    }

    public String getOld_member() {
        return old_member;
    }

    public void setOld_member(String old_member) {
        this.old_member = old_member;
    }

    public List<ChartItem> getList() {
        return list;
    }

    public void setList(List<ChartItem> list) {
        this.list = list;
    }
}
