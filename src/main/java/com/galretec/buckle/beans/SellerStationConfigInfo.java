/*
 * Carries a seller station configuration: a rate held as text, a list of IndustryParentInfo and a
 * list of ProvinceInfo, each stored and returned as-is by its getter and setter.
 */
package com.galretec.buckle.beans;

import java.util.ArrayList;
import java.util.List;

public class SellerStationConfigInfo {


    private String shop_rate;
    private List<IndustryParentInfo> industry;
    /**
     * Declared as ArrayList rather than List, so setAreas accepts only an ArrayList.
     */
    private ArrayList<ProvinceInfo> areas;

    public String getShop_rate() {
        return shop_rate;
    }

    public void setShop_rate(String shop_rate) {
        this.shop_rate = shop_rate;
    }

    public List<IndustryParentInfo> getIndustry() {
        return industry;
    }

    public void setIndustry(List<IndustryParentInfo> industry) {
        this.industry = industry;
    }

    public ArrayList<ProvinceInfo> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<ProvinceInfo> areas) {
        this.areas = areas;
    }
}
