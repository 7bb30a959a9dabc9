/*
 * Holds one row of the team profit list as three strings, with a setter for each, so a row can be
 * filled from an answer or built by hand.
 */
package com.galretec.buckle.beans;

/**
 * 我的团队_收益列表项
 */

public class MyTeamProfitInfo {

    /**
     * name : 汤姆家的牛排
     * time : 2020-08-14
     * profit : 5.00
     */

    private String name;
    private String time;
    /**
     * profit stays text, so totals over several rows need each value parsed first; a null or empty
     * profit would make that parse throw.
     */
    private String profit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
