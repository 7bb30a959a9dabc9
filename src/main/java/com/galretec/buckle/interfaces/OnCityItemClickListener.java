/*
 * Single callback handing the clicked CityInfo to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CityInfo;

public interface OnCityItemClickListener {
    void onItemClick(CityInfo item);
}
