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

    public void setPage(String page) {
        this.page = page;
    }

    public List<MaterielOrderItem> getList() {
        return list;
    }

    public void setList(List<MaterielOrderItem> list) {
        this.list = list;
    }
}
