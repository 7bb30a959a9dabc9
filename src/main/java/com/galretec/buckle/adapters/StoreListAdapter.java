/*
 * Lists shops from ShopInfo entries with a rounded logo, name, joined address, return percentage
 * and distance, and reports row taps to the listener. The three loaders differ in how they treat
 * the list. addMoreData and refreshAddData both replace the contents, but only refreshAddData
 * accepts an empty list and so can empty the view. loadMoreAddData appends.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.ShopInfo;
import com.galretec.buckle.interfaces.OnStoreItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {

    private List<ShopInfo> mValues = new ArrayList<>();
    private final OnStoreItemClickListener mListener;
    /**
     * One transform shared by every row; Glide takes the radius, 10, in pixels.
     */
    private RoundedCorners roundedCorners = new RoundedCorners(10);

    public StoreListAdapter(OnStoreItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Clears before adding, so it replaces the rows rather than appending. An empty or null list
     * is ignored and the old rows stay.
     */
    public void addMoreData(List<ShopInfo> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.clear();
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    /**
     * Null leaves the rows alone, while an empty list clears them.
     */
    public void refreshAddData(List<ShopInfo> itemList) {
        if (itemList != null) {
            mValues.clear();
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<ShopInfo> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }


    public void clearData() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_worklog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // fallback covers a null logo model and error covers a failed load; both show the same
        // default drawable.
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                .fallback(R.drawable.sjmrtx)
                .error(R.drawable.sjmrtx);
        Glide.with(holder.itemView.getContext())
                .load(holder.mItem.getShop_logo())
                .apply(options)
                .into(holder.tp);

        holder.titleTv.setText(holder.mItem.getShop_nickname());

        // Joined with no separator: city "A", country "B" and address "C" give "ABC".
        String address = String.format("%1$s%2$s%3$s", holder.mItem.getCity(), holder.mItem.getCountry(), holder.mItem.getAddress());
        holder.addressTv.setText(address);

        // The percent sign is passed as an argument so the format string never has to escape it. A
        // return_percent of "5" gives "返5%" followed by the coin label.
        String profit = String.format("返%1$s%2$s布兜币", holder.mItem.getReturn_percent(), "%");
        holder.profitTv.setText(profit);

        // Distance is shown as the item gives it, with no unit added here.
        holder.distanceTv.setText(holder.mItem.getDistance());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        public final ImageView tp;
        public final TextView titleTv;
        public final TextView addressTv;
        public final TextView profitTv;
        public final TextView distanceTv;
        public ShopInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            tp = (ImageView) view.findViewById(R.id.img_item_workLog_portrait);
            titleTv = (TextView) view.findViewById(R.id.tv_item_workLog_title);
            addressTv = (TextView) view.findViewById(R.id.tv_item_workLog_address);
            profitTv = (TextView) view.findViewById(R.id.tv_item_workLog_profit);
            distanceTv = (TextView) view.findViewById(R.id.tv_item_workLog_distance);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
