/*
 * Backs the card-choice list with an append-only list of BankCardItem. The check mark lives in
 * each item's selected flag. checkSelectedItem writes the flags and getView copies them into the
 * CheckBox, so the choice survives row recycling. Card numbers are shown through
 * TDevice.hideCardNumber.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.utils.TDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现银行卡选择适配器: the user's cards in the withdrawal popup, one of them checked.
 */
public class BankCardWithdrawAdapter extends BaseAdapter {

    private final List<BankCardItem> mData = new ArrayList<>();

    /**
     * Appends without removing duplicates; a null or empty list is ignored and no refresh happens.
     */
    public void addMore(List<BankCardItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mData.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Checks the card at position and unchecks the others. An out-of-range position unchecks all.
     */
    public void checkSelectedItem(int position) {
        // With three cards, position 1 gives the flags false, true, false.
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BankCardItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card_withdraw, parent, false);
        }
        // Views are looked up again on every bind, and a recycled row gets every field set anew,
        // including the CheckBox state.
        BankCardItem item = getItem(position);
        TextView nameTv = convertView.findViewById(R.id.tv_item_withdrawCard_bankName);
        TextView numberTv = convertView.findViewById(R.id.tv_item_withdrawCard_bankNumber);
        CheckBox checkBox = convertView.findViewById(R.id.chk_item_withdrawCard_select);
        nameTv.setText(item.getBank_name());
        numberTv.setText(TDevice.hideCardNumber(item.getBank_num()));
        checkBox.setChecked(item.isSelected());
        return convertView;
    }
}
