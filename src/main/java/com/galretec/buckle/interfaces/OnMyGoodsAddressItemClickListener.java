/*
 * Two callbacks for a MyGoodsAddressItem: tapping it, or opening it for editing.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MyGoodsAddressItem;

public interface OnMyGoodsAddressItemClickListener {
    void onItemClick(MyGoodsAddressItem item);

    void onItemEditClick(MyGoodsAddressItem item);
}
