/*
 * Two callbacks for a LocalMedia at an int position: tapping it, or deleting it.
 */
package com.galretec.buckle.interfaces;

import com.luck.picture.lib.entity.LocalMedia;

public interface OnSellerCentreImageEditItemClickListener {
    void onItemClick(LocalMedia obj, int position);

    void onItemDelClick(LocalMedia obj, int position);
}
