/*
 * Holds the base data of the promotion page: profile, invite code, agent level, balance, and group
 * and traffic figures, all as text, plus a nested MyPopularizeLevel for the next level. It is a
 * plain holder with getters and setters and no checks.
 */
package com.galretec.buckle.beans;

/**
 * 我的推广_基础数据解析类
 */

public class MyPopularizeInfo {
    private String userpic;
    private String nickname;
    private String invite_code;
    /**
     * The level is a String, so ordering or comparing levels requires the caller to parse it.
     */
    private String agent_level;
    private String account_money;
    private String group_member;
    private String private_domain_traffic;
    /**
     * This is the only field that is not a String. It stays null until set, so callers reading
     * next-level values through it must check for null first.
     */
    private MyPopularizeLevel next_level;

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getAgent_level() {
        return agent_level;
    }

    public void setAgent_level(String agent_level) {
        this.agent_level = agent_level;
    }

    public String getAccount_money() {
        return account_money;
    }

    public void setAccount_money(String account_money) {
        this.account_money = account_money;
    }

    public String getGroup_member() {
        return group_member;
    }

    public void setGroup_member(String group_member) {
        this.group_member = group_member;
    }

    public String getPrivate_domain_traffic() {
        return private_domain_traffic;
    }

    public void setPrivate_domain_traffic(String private_domain_traffic) {
        this.private_domain_traffic = private_domain_traffic;
    }

    public MyPopularizeLevel getNext_level() {
        return next_level;
    }

    public void setNext_level(MyPopularizeLevel next_level) {
        this.next_level = next_level;
    }
}
