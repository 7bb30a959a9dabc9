/*
 * Wraps the area-picker answer: status, message and the top-level province list.
 */
package com.galretec.buckle.beans;

import java.util.ArrayList;

/**
 * Answer of uniPayArea: the province, city and county tree.
 */
public class CityPickerData {

    private String status;
    private String message;
    private ArrayList<ProvinceInfo2> info;

    public String getStatus() {
        return status;
    }

    /**
     * Unlike the getter-only answer classes, this one has setters, so an instance can also be
     * filled by hand.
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

    public ArrayList<ProvinceInfo2> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<ProvinceInfo2> info) {
        this.info = info;
    }
}
