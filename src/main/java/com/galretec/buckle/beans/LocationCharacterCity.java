/*
 * A city name in the letter-grouped city list; it has a setter as well as a getter.
 */
package com.galretec.buckle.beans;

/**
 * 按首字母分组的城市 (index/city.html): the area's name.
 */
public class LocationCharacterCity {

    private String area_name;

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
}
