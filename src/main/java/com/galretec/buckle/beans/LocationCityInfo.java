/*
 * Holds a hot list of LocationHotCity entries and a list of LocationCityCharacterInfo groups, each
 * keyed by its own area_key. Both lists stay null until set.
 */
package com.galretec.buckle.beans;

import java.util.List;

public class LocationCityInfo {

    private List<LocationHotCity> hot;
    private List<LocationCityCharacterInfo> list;

    public List<LocationHotCity> getHot() {
        return hot;
    }

    public void setHot(List<LocationHotCity> hot) {
        this.hot = hot;
    }

    public List<LocationCityCharacterInfo> getList() {
        return list;
    }

    public void setList(List<LocationCityCharacterInfo> list) {
        this.list = list;
    }
}
