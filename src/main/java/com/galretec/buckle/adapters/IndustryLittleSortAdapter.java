/*
 * Feeds a list view with second-level industry entries, showing each name and colouring the
 * selected one with the main colour. Unlike the top-level adapter, addMore replaces the current
 * entries, so each load shows only the children passed in. toggleSelected keeps at most one entry
 * flagged, and getView applies that flag on every bind.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.IndustryChildInfo;

import java.util.ArrayList;
import java.util.List;

public class IndustryLittleSortAdapter extends BaseAdapter {

    private List<IndustryChildInfo> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Clear-then-add runs only for a non-empty list, so an empty or null list leaves the old
     * entries showing; clear is the way to empty the view.
     */
    public void addMore(List<IndustryChildInfo> data) {
        if (data != null && !data.isEmpty()) {
            this.mData.clear();
            this.mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    private LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;

    }

    /**
     * Selects exactly the entry at position and unselects all others; a position outside 0 to
     * size-1 unselects everything. No notify here, so visible colours change only on the next
     * refresh.
     */
    public void toggleSelected(int position) {
        int cnt = mData.size();
        for (int i = 0; i < cnt; i++) {
            if (position == i) {
                mData.get(i).setSelected(true);
            } else {
                mData.get(i).setSelected(false);
            }
        }

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IndustryChildInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows without a holder tag are inflated fresh and tagged, so the cast in the else branch
        // only meets views this adapter built.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.item_little_sort, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndustryChildInfo bean = getItem(position);
        holder.titleTv.setText(bean.getName());

        if (bean.isSelected()) {
            holder.titleTv.setTextColor(parent.getContext().getColor(R.color.main_color));
        } else {
            holder.titleTv.setTextColor(parent.getContext().getColor(R.color.colorBlackFont));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView titleTv;

        public ViewHolder(View view) {
            titleTv = view.findViewById(R.id.tv_consult_little_name);
        }
    }

}
