package com.galretec.buckle.beans;

import java.util.List;

/**
 * One page of delivery addresses; page is the page count.
 */
public class MyGoodsAddressInfo {

    private String page;
    private List<MyGoodsAddressItem> list;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public List<MyGoodsAddressItem> getList() {
        return list;
    }

    public void setList(List<MyGoodsAddressItem> list) {
        this.list = list;
    }
}
