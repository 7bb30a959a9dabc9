package com.galretec.buckle.beans;

import java.util.List;

/**
 * A page of materiel goods and the number of pages.
 */
public class MaterielInfo {

    private String page;
    private List<MaterielItem> list;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<MaterielItem> getList() {
        return list;
    }

    public void setList(List<MaterielItem> list) {
        this.list = list;
    }
}
