/*
 * Two callbacks for a MaterielOrderItem: a tap on the item, and its customer-service action.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MaterielOrderItem;

public interface OnMaterielOrderItemClickListener {
    void onItemClick(MaterielOrderItem orderItem);

    void onCustomerServiceClick(MaterielOrderItem orderItem);
}
