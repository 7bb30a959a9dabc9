/*
 * Single callback handing the clicked WithdrawRecord to its implementer.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.WithdrawRecord;

public interface OnWithdrawRecordClickListener {
    void onItemClick(WithdrawRecord item);
}
