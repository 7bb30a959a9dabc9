package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of collection records; page is the number of pages.
 */
public class CollectMoneyInfo {

    private String page;
    private List<CollectMoneyItem> list;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<CollectMoneyItem> getList() {
        return list;
    }

    public void setList(List<CollectMoneyItem> list) {
        this.list = list;
    }
}
