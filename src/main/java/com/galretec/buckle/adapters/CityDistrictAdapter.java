/*
 * Keeps its own list of CityInfo, which starts empty and only grows through addMoreData, since
 * nothing in the class removes entries. Each row binds one city into the shared district row
 * layout, and a tap passes that city's CityInfo to the listener given at construction. To show
 * another province's cities, a caller needs a fresh adapter.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CityInfo;
import com.galretec.buckle.interfaces.OnCityItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the cities of the chosen province and reports the tapped CityInfo to the listener.
 */
public class CityDistrictAdapter extends RecyclerView.Adapter<CityDistrictAdapter.ViewHolder> {

    private final List<CityInfo> mValues;
    private final OnCityItemClickListener mListener;

    public CityDistrictAdapter(OnCityItemClickListener listener) {
        mValues = new ArrayList<>();
        mListener = listener;
    }

    /**
     * Appends without clearing or removing duplicates, so adding the same three cities twice gives
     * six rows. A null or empty list is ignored and causes no redraw.
     */
    public void addMoreData(List<CityInfo> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the row's layout params are read.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_district_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The bound item is stored on the holder so a tap reports whatever this row shows now,
        // even after the holder is reused for another position.
        holder.mItem = mValues.get(position);
        holder.mColumnView.setText(holder.mItem.getName());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing, with no error.
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mColumnView;

        /**
         * Null until the holder is first bound.
         */
        public CityInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mColumnView = view.findViewById(R.id.tv_item_district_title);
        }
    }
}
