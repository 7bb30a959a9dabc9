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

    public List<MyGoodsAddressItem> getList() {
        return list;
    }
}
