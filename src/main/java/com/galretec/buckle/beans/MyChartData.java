package com.galretec.buckle.beans;

/**
 * Answer of the statistics paths (shoper/total_member.html, total_order.html, total_all.html).
 */
public class MyChartData {

    private String status;
    private String message;
    private ChartInfo info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ChartInfo getInfo() {
        return info;
    }
}
