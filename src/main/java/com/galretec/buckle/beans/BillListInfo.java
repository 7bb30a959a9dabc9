package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of money-log entries; page is the page count.
 */
public class BillListInfo {

    private String page;
    private List<BillListItem> list;

    public String getPage() {
        return page;
    }

    public List<BillListItem> getList() {
        return list;
    }
}
