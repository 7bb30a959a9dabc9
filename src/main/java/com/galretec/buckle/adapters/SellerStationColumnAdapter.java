/*
 * Backs a list of UniPayCategoryItem rows, each showing a name and a checkbox that mirrors the
 * item's selected flag. Selection lives on the items themselves. setItemSelected flags exactly the
 * given index, getSelectedItem returns the first flagged item, and addMore flags index 0 on every
 * non-empty append. Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.UniPayCategoryItem;

import java.util.ArrayList;
import java.util.List;

public class SellerStationColumnAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<UniPayCategoryItem> mData = new ArrayList<>();

    public void addMore( List<UniPayCategoryItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mData.addAll(dataList);
            // Flags the first item of the whole list, not of the new batch, and leaves other flags
            // as they were.
            mData.get(0).setSelected(true);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify, so checkboxes on screen refresh only after the caller calls
     * notifyDataSetChanged. A position outside the list clears every flag.
     */
    public void setItemSelected(int position) {
        int size = mData.size();
        for(int i = 0; i < size; i++) {
            UniPayCategoryItem itemInfo = mData.get(i);
            if (i == position) {
                 itemInfo.setSelected(true);
            } else {
                itemInfo.setSelected(false);
            }
        }
    }

    /**
     * Returns null on an empty list or when nothing is flagged.
     */
    public UniPayCategoryItem getSelectedItem() {
        for(UniPayCategoryItem item:mData) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Created once from the first context passed in and reused for every later row.
     */
    private LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public UniPayCategoryItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A reused view without a tag has no holder, so a fresh row is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_station_column, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UniPayCategoryItem columnItem = getItem(position);
        holder.titleTv.setText(columnItem.getName());
        holder.mCheckBox.setChecked(columnItem.isSelected());
        return convertView;
    }

    static class ViewHolder{
        TextView titleTv;
        CheckBox mCheckBox;
        public ViewHolder(View view) {
            titleTv = view.findViewById(R.id.tv_station_item_name);
            mCheckBox = view.findViewById(R.id.chk_station_item_select);
        }
    }

}
