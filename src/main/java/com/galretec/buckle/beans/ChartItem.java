package com.galretec.buckle.beans;

/**
 * One point of the customer chart: its time label and the number of customers in it.
 */
public class ChartItem {

    private String time;
    private String member;

    public String getTime() {
        return time;
    }

    public String getMember() {
        return member;
    }
}
