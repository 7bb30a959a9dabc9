/*
 * Single callback handing the clicked CustomerServiceItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.CustomerServiceItem;

public interface OnCustomerServiceItemClickListener {
    void onItemClick(CustomerServiceItem item);
}
