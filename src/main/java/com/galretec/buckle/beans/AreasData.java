/*
 * Wraps the areas answer: a status, a message and the province list at the top of the area tree.
 */
package com.galretec.buckle.beans;

import java.util.ArrayList;

/**
 * Answer of index/h5_areas.html: the province/city/county tree.
 */
public class AreasData {

    private String status;
    private String message;
    /**
     * Stays null when the answer has no info key, so check it before walking the tree.
     */
    private ArrayList<ProvinceInfo> info;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ProvinceInfo> getInfo() {
        return info;
    }
}
