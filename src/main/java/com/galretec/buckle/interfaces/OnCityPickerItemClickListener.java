/*
 * Two callbacks, one for a chosen CityInfo2 and one for a chosen CountyInfo2.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CountyInfo2;

public interface OnCityPickerItemClickListener {
    void onCityItemClick(CityInfo2 cityItem);

    void onCountyItemClick(CountyInfo2 countyItem);
}
