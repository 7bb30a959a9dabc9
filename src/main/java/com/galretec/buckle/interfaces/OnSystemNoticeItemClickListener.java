/*
 * Single callback handing the clicked SystemNoticeItem to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.SystemNoticeItem;

public interface OnSystemNoticeItemClickListener {
    void onItemClick(SystemNoticeItem item);
}
