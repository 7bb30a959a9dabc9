package com.galretec.buckle.beans;

import java.util.ArrayList;

/**
 * Answer of index/h5_areas.html: the province/city/county tree.
 */
public class AreasData {

    private String status;
    private String message;
    private ArrayList<ProvinceInfo> info;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ProvinceInfo> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<ProvinceInfo> info) {
        this.info = info;
    }
}
