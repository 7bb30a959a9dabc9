/*
 * Wraps the home tab answer: status, message and the home content in info.
 */
package com.galretec.buckle.beans;

/**
 * Answer of index: the home tab's content.
 */
public class HomeData {

    private String status;
    private String message;
    private HomeInfo info;

    public String getStatus() {
        return status;
    }

    /**
     * The setters let the home data be built or changed by hand as well as by parsing.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public HomeInfo getInfo() {
        return info;
    }

    public void setInfo(HomeInfo info) {
        this.info = info;
    }
}
