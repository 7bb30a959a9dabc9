/*
 * Drives an expandable list of ProvinceInfo2 groups with their CityInfo2 children. The one shared
 * state is openCity: a city tap toggles it, tells the listener and calls notifyDataSetChanged.
 * bindCity then fills the county box only for the open city. bindCity is package-visible, so
 * CityPickerAdapter3 reuses both the row binding and this open-city state.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.interfaces.OnCityPickerItemClickListener;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择: provinces are the groups, their cities the children. A city row opens its counties
 * below it; a tap on the city reports the city, a tap on a county reports the county.
 */
public class CityPickerAdapter extends BaseExpandableListAdapter {

    private final List<ProvinceInfo2> mData = new ArrayList<>();
    private final Context context;
    private final OnCityPickerItemClickListener mListener;
    /**
     * The city whose counties are open; one at a time.
     */
    private CityInfo2 openCity;

    public CityPickerAdapter(Context context, OnCityPickerItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
    }

    /**
     * Replaces all provinces. Null clears the list.
     */
    public void addAndSetAllData(List<ProvinceInfo2> data) {
        // The list is copied, so later changes to the caller's list don't show. openCity is not
        // reset here, but it is compared by reference, so once new objects arrive it matches no
        // city and every row shows closed.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    /**
     * A province with null children counts as having none, so getChild is not asked for its rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        List<CityInfo2> cities = getGroup(groupPosition).getChildren();
        return cities == null ? 0 : cities.size();
    }

    @Override
    public ProvinceInfo2 getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public CityInfo2 getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_picker_parent, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_cityPicker_province)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_picker_child, parent, false);
        }
        bindCity(convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Fills a city row (item_city_picker_child): its name, and its counties when it is the open
     * city.
     */
    void bindCity(View row, final CityInfo2 city) {
        TextView cityTv = row.findViewById(R.id.tv_cityPicker_city);
        FlexboxLayout countyBox = row.findViewById(R.id.flex_cityPicker_county);
        cityTv.setText(city.getName());
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works by reference. With nothing open, tapping A opens A, and tapping
                // A again closes it. Tapping B while A is open opens B and closes A. The listener
                // hears every tap, whether it opens or closes.
                openCity = openCity == city ? null : city;
                if (mListener != null) {
                    mListener.onCityItemClick(city);
                }
                // Rebinds all rows so the county box moves to the new open city; in
                // CityPickerAdapter3 this call is forwarded to the outer adapter.
                notifyDataSetChanged();
            }
        });
        // The box is emptied before any check because rows are recycled; otherwise a row that once
        // showed counties would keep them.
        countyBox.removeAllViews();
        // An open city with null children shows nothing below it, the same as a closed one.
        if (openCity != city || city.getChildren() == null) {
            countyBox.setVisibility(View.GONE);
            return;
        }
        countyBox.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // County views are inflated anew on every bind of the open row, one per CountyInfo2. Each
        // tap reports its county and leaves openCity unchanged.
        for (final CountyInfo2 county : city.getChildren()) {
            TextView countyTv = (TextView) inflater.inflate(R.layout.item_city_picker_county, countyBox, false);
            countyTv.setText(county.getName());
            countyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCountyItemClick(county);
                    }
                }
            });
            countyBox.addView(countyTv);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
