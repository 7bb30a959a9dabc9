/*
 * Single callback handing the clicked CollectMoneyItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CollectMoneyItem;

public interface OnCollectMoneyItemClickListener {
    void onItemClick(CollectMoneyItem item);
}
