/*
 * Single callback handing the clicked BuckleCoinItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.BuckleCoinItem;

public interface OnBuckleCoinItemClickListener {
    void onItemClick(BuckleCoinItem item);
}
