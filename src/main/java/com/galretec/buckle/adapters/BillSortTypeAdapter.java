/*
 * Holds the bill filter's ConfigTypeItem list, which grows only through addMore. The choice is
 * kept in each item's selected flag. checkSelectedItem writes the flag, getView shows it as the
 * CheckedTextView's checked state, and getSelectedOne reads it back for the caller.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.ConfigTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单类型筛选适配器: the money types of the bill filter grid, one of them chosen.
 */
public class BillSortTypeAdapter extends BaseAdapter {

    private final List<ConfigTypeItem> mData = new ArrayList<>();

    /**
     * Null or empty input is ignored without a refresh; duplicates are kept.
     */
    public void addMore(List<ConfigTypeItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mData.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses the type at position and clears the others.
     */
    public void checkSelectedItem(int position) {
        // For four types and position 2, the flags become false, false, true, false; a position
        // outside the list clears them all.
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The chosen type, or null when none is chosen.
     */
    public ConfigTypeItem getSelectedOne() {
        // Returns the first flagged item. After checkSelectedItem there is at most one, but before
        // any call the result depends on the flags the items came with.
        for (ConfigTypeItem item : mData) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ConfigTypeItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_sort_type, parent, false);
        }
        ConfigTypeItem item = getItem(position);
        CheckedTextView nameTv = convertView.findViewById(R.id.tv_item_billSort_name);
        nameTv.setText(item.getValueName());
        nameTv.setChecked(item.isSelected());
        return convertView;
    }
}
