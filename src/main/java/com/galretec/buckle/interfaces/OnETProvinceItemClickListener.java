/*
 * Single callback handing the clicked ProvinceInfo2 to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.ProvinceInfo2;

public interface OnETProvinceItemClickListener {
    void onItemClick(ProvinceInfo2 item);
}
