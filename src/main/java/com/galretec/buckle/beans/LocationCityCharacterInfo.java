/*
 * Pairs one area_key string with the list of LocationCharacterCity entries under that key. Both
 * stay null until set, and nothing here checks that the cities match the key.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class LocationCityCharacterInfo {

    private String area_key;
    private List<LocationCharacterCity> city;

    public String getArea_key() {
        return area_key;
    }

    public void setArea_key(String area_key) {
        this.area_key = area_key;
    }

    public List<LocationCharacterCity> getCity() {
        return city;
    }

    public void setCity(List<LocationCharacterCity> city) {
        this.city = city;
    }
}
