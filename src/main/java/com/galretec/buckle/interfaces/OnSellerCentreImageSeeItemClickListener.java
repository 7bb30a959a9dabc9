/*
 * Two callbacks for a SellerCentreImagesItem at an int position: tapping it, or deleting it.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.SellerCentreImagesItem;

public interface OnSellerCentreImageSeeItemClickListener {
    void onItemClick(SellerCentreImagesItem item, int pos);

    void onItemDelClick(SellerCentreImagesItem item, int pos);
}
