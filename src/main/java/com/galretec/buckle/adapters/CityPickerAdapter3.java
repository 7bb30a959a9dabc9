/*
 * Flattens provinces into one row per city for a sticky-header list. The constructor builds two
 * parallel lists, cities and provinceOf, so row i shows cities[i] under the header of province
 * provinceOf[i]. Row filling and the open-city toggle are handed to a private CityPickerAdapter.
 * Its own data stays empty, and its notifyDataSetChanged is forwarded here.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.interfaces.OnCityPickerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The picker as one list for a StickyListHeadersListView: every city is a row, its province the
 * sticky header above it; city and county taps go to the listener as in CityPickerAdapter.
 */
public class CityPickerAdapter3 extends BaseAdapter implements StickyListHeadersAdapter {

    private final List<CityInfo2> cities = new ArrayList<>();
    private final List<Integer> provinceOf = new ArrayList<>();
    private final List<ProvinceInfo2> provinces;
    private final CityPickerAdapter rows;
    private final Context context;

    public CityPickerAdapter3(Context context, OnCityPickerItemClickListener listener, List<ProvinceInfo2> data) {
        // The province list is kept by reference for header names, while its cities are copied
        // once below. data must be non-null, or size() throws.
        this.context = context;
        this.provinces = data;
        // Because of this override, a city tap inside bindCity refreshes this adapter, which holds
        // the rows, instead of the empty helper.
        this.rows = new CityPickerAdapter(context, listener) {
            @Override
            public void notifyDataSetChanged() {
                CityPickerAdapter3.this.notifyDataSetChanged();
            }
        };
        // Example: P0 with two cities, P1 with null children and P2 with one city give cities c0,
        // c1, c2 and provinceOf 0, 0, 2; P1 gets no rows and no header.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getChildren() != null) {
                for (CityInfo2 city : data.get(i).getChildren()) {
                    cities.add(city);
                    provinceOf.add(i);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public CityInfo2 getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_picker_child, parent, false);
        }
        rows.bindCity(convertView, getItem(position));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_picker_parent, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_cityPicker_province)).setText(provinces.get(provinceOf.get(position)).getName());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the province index, so neighbouring cities of one province share a
        // single sticky header.
        return provinceOf.get(position);
    }
}
