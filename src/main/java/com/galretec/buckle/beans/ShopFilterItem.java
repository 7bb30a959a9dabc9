package com.galretec.buckle.beans;

/**
 * 门店筛选项: the shown name and whether it is the chosen one.
 */
public class ShopFilterItem {

    private String filterName;
    private boolean selected;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
