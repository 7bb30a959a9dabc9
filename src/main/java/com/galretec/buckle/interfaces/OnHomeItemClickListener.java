/*
 * Single callback handing the clicked HomeIndustry to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.HomeIndustry;

public interface OnHomeItemClickListener {
    void onItemClick(HomeIndustry item);
}
