/*
 * Two callbacks for a BankCardItem: tapping it, or deleting it.
 */
package com.galretec.buckle.interfaces;

import com.galretec.buckle.beans.BankCardItem;

public interface OnMyBankCardItemClickListener {
    void onItemClick(BankCardItem item);

    void onItemDeleteClick(BankCardItem item);
}
