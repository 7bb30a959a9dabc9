package com.galretec.buckle.beans;

import java.util.List;

/**
 * 门店列表: page is the total page count, list one page of shops.
 */
public class ShopListInfo {

    private String page;
    private List<ShopInfo> list;

    public String getPage() {
        return page;
    }

    public List<ShopInfo> getList() {
        return list;
    }
}
