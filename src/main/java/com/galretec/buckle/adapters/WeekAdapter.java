/*
 * Backs a list view of day-of-week checkboxes, one row per WeekInfo, with each item's own selected
 * flag as the only selection state. Rows are appended with addMore and can be pre-checked by name
 * with setItemsChecked. A tap is applied through toggleItem, and the result is read back with
 * getSelectedList. Methods that change what is shown call notifyDataSetChanged so that getView
 * redraws the checkbox text and state.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.WeekInfo;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends BaseAdapter {

    /**
     * Always non-null because it is initialised here. Selection lives on the WeekInfo objects, so
     * callers holding the same items see the changes.
     */
    private List<WeekInfo> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * A null or empty list is ignored and causes no redraw.
     */
    public void addMore(List<WeekInfo> data) {
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Only sets flags to true, never clears them. For each name, only the first item with an equal
     * name is marked, because of the break. A null array throws NullPointerException at
     * weeks.length.
     */
    public void setItemsChecked(String[] weeks) {
        int length = weeks.length;
        for (int i = 0; i < length; i++) {
            for (WeekInfo item : mData) {
                if (TextUtils.equals(weeks[i], item.getWeekName())) {
                    item.setSelected(true);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this does not call notifyDataSetChanged, so the caller has to trigger a
     * redraw.
     */
    public void clearData() {
        if (!mData.isEmpty()) {
            mData.clear();
        }
    }

    /**
     * Returns a new list of the same WeekInfo objects, in adapter order. It is empty when nothing
     * is selected.
     */
    public List<WeekInfo> getSelectedList() {
        List<WeekInfo> result = new ArrayList<>();
        for (WeekInfo item : mData) {
            if (item.isSelected()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from List.get.
     */
    public void toggleItem(int selectPosition) {
        WeekInfo weekInfo = mData.get(selectPosition);
        mData.get(selectPosition).setSelected(!weekInfo.isSelected());
        notifyDataSetChanged();
    }

    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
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
    public WeekInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_week, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WeekInfo item = getItem(position);
        // Both text and checked state are set on every bind, because a recycled row still shows
        // the previous item's values.
        viewHolder.checkBox.setText(item.getWeekName());
        viewHolder.checkBox.setChecked(item.isSelected());
        return convertView;
    }

    static class ViewHolder {
        CheckBox checkBox;

        public ViewHolder(View view) {
            checkBox = view.findViewById(R.id.chk_week);
        }
    }
}
