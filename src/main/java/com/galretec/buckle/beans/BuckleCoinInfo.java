package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of coin ledger entries; page is the page count.
 */
public class BuckleCoinInfo {

    private String page;
    private List<BuckleCoinItem> list;

    public String getPage() {
        return page;
    }

    public List<BuckleCoinItem> getList() {
        return list;
    }
}
