/*
 * Holds contact values grouped by channel in three string lists: qq_service, wx_service and
 * tel_service. Each list may hold several entries or none. Each stays null until its setter is
 * called, so callers must check for null before iterating.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class CustomerServiceInfo {

    private List<String> qq_service;
    private List<String> wx_service;
    private List<String> tel_service;

    public List<String> getQq_service() {
        return qq_service;
    }

    public void setQq_service(List<String> qq_service) {
        this.qq_service = qq_service;
    }

    public List<String> getWx_service() {
        return wx_service;
    }

    public void setWx_service(List<String> wx_service) {
        this.wx_service = wx_service;
    }

    public List<String> getTel_service() {
        return tel_service;
    }

    public void setTel_service(List<String> tel_service) {
        this.tel_service = tel_service;
    }
}
