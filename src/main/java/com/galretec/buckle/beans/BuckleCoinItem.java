package com.galretec.buckle.beans;

/**
 * One coin ledger entry. prefix "1" is coins in, "2" coins out; create_time is in seconds.
 */
public class BuckleCoinItem {

    private String id;
    private String type;
    private String prefix;
    private String points;
    private String account_points;
    private String info;
    private String create_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getAccount_points() {
        return account_points;
    }

    public void setAccount_points(String account_points) {
        this.account_points = account_points;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
