/*
 * Single callback with the clicked MessageItem and its int position.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.MessageItem;

public interface OnMessageItemClickListener {
    void onItemClick(MessageItem item, int position);
}
