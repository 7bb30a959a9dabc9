/*
 * Single callback handing the clicked CityInfo2 to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CityInfo2;

public interface OnETCityItemClickListener {
    void onItemClick(CityInfo2 item);
}
