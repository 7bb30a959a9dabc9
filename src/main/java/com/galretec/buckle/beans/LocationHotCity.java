package com.galretec.buckle.beans;

/**
 * 热门城市 (index/city.html): the area's name.
 */
public class LocationHotCity {

    private String area_name;

    public String getArea_name() {
        return area_name;
    }
}
