/*
 * Single callback handing the clicked CountyInfo2 to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CountyInfo2;

public interface OnETCountyItemClickListener {
    void onItemClick(CountyInfo2 item);
}
