/*
 * Single callback handing the clicked CountyInfo to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CountyInfo;

public interface OnCountyItemClickListener {
    void onItemClick(CountyInfo item);
}
