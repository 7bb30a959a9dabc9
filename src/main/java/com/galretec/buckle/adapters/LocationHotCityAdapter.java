/*
 * Feeds a list view with hot-city entries, binding each entry's area name into one text view per
 * row. addMore appends non-empty lists and notifies the list. The inflater is cached on first use,
 * and each recycled row keeps its holder in the view tag.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.LocationHotCity;

import java.util.ArrayList;
import java.util.List;

public class LocationHotCityAdapter extends BaseAdapter {

    private List<LocationHotCity> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public void addMore(List<LocationHotCity> data) {
        if (data != null && !data.isEmpty()) {
            this.mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying; the change shows up at the next notify, such as the one
     * a following addMore sends.
     */
    public void clearData() {
        if (!mData.isEmpty()) {
            mData.clear();
        }
    }

    /**
     * Looked up once from the parent's context and cached for later rows.
     */
    private LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public LocationHotCity getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever entries are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is reused only if its tag holds a holder; otherwise a new one is inflated and
        // tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.item_location_hot_city, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationHotCity location = getItem(position);
        holder.textView.setText(location.getArea_name());

        return convertView;
    }

    static class ViewHolder {
        TextView textView;

        public ViewHolder(View view){
            textView = view.findViewById(R.id.tv_item_location_hot);
        }
    }
}
