/*
 * Lists RecommendBankListItem names in the card-type popup; rows only grow, through addMore.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.RecommendBankListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡类型列表适配器: the bank types shown in the card-type popup.
 */
public class BankTypeAdapter extends BaseAdapter {

    private final List<RecommendBankListItem> mData = new ArrayList<>();

    /**
     * Appends without de-duplication; null or empty input is ignored and triggers no refresh.
     */
    public void addMore(List<RecommendBankListItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mData.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RecommendBankListItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and its name rewritten; the TextView is found again on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_type, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.tv_item_bankType_name);
        // getItem indexes the list directly, so position must be below getCount().
        nameTv.setText(getItem(position).getName());
        return convertView;
    }
}
