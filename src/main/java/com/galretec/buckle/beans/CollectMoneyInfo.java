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

    public List<CollectMoneyItem> getList() {
        return list;
    }
}
