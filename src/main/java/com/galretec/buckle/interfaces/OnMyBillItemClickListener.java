/*
 * Single callback handing the clicked BillListItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.BillListItem;

public interface OnMyBillItemClickListener {
    void onItemClick(BillListItem item);
}
