/*
 * Single callback handing the clicked ProvinceInfo to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.ProvinceInfo;

public interface OnProvinceItemClickListener {
    void onItemClick(ProvinceInfo item);
}
