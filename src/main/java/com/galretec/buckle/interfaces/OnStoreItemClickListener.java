/*
 * Single callback handing the clicked ShopInfo to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.ShopInfo;

public interface OnStoreItemClickListener {
    void onItemClick(ShopInfo item);
}
