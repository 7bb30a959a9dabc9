package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of bank cards; page is the page count.
 */
public class BankCardInfo {

    private String page;
    private List<BankCardItem> list;

    public String getPage() {
        return page;
    }

    public List<BankCardItem> getList() {
        return list;
    }
}
