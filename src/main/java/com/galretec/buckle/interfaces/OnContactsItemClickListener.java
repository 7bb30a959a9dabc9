/*
 * Single callback handing the clicked PhoneDto to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.PhoneDto;

public interface OnContactsItemClickListener {
    void onItemClick(PhoneDto item);
}
