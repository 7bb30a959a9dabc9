/*
 * Holds two member flags, is_agent and is_shoper, as strings such as "1" rather than booleans.
 * Callers therefore compare text values.
 */
package com.galretec.buckle.beans;

public class HomeMember {

    /**
     * is_agent : 1
     * is_shoper : 1
     */

    private String is_agent;
    private String is_shoper;

    public String getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(String is_agent) {
        this.is_agent = is_agent;
    }

    public String getIs_shoper() {
        return is_shoper;
    }

    public void setIs_shoper(String is_shoper) {
        this.is_shoper = is_shoper;
    }
}
