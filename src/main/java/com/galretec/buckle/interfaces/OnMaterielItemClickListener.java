/*
 * Single callback handing the clicked MaterielItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MaterielItem;

public interface OnMaterielItemClickListener {
    void onItemClick(MaterielItem item);
}
