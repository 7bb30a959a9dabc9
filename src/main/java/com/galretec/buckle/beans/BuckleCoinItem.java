/*
 * Read-only record of one coin ledger entry; every value, numbers and time included, is kept as a
 * String.
 */
package com.galretec.buckle.beans;

/**
 * One coin ledger entry. prefix "1" is coins in, "2" coins out; create_time is in seconds.
 */
public class BuckleCoinItem {

    private String id;
    private String type;
    private String prefix;
    /**
     * Amount moved by this entry as text; read it together with prefix to know the direction.
     */
    private String points;
    private String account_points;
    private String info;
    /**
     * Kept in seconds, so multiply by 1000 for APIs that take milliseconds: "60" becomes 60000.
     */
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

    public String getPoints() {
        return points;
    }

    public String getAccount_points() {
        return account_points;
    }

    public String getInfo() {
        return info;
    }

    public String getCreate_time() {
        return create_time;
    }
}
