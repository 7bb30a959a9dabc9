/*
 * Single callback handing the clicked HomeColumn to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.HomeColumn;

public interface OnHomeShortcutItemClickListener {
    void onItemClick(HomeColumn item);
}
