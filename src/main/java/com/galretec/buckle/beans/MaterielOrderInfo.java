package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of materiel orders; page is the number of pages.
 */
public class MaterielOrderInfo {

    private String page;
    private List<MaterielOrderItem> list;

    public String getPage() {
        return page;
    }

    public List<MaterielOrderItem> getList() {
        return list;
    }
}
