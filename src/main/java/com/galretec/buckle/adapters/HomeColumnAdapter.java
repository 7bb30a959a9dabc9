/*
 * Shows home-page columns in a RecyclerView as tiles with an icon above the name and reports a
 * tapped tile's item to the listener. Every call to addMoreData replaces the whole list and
 * redraws, so the caller must pass the full set each time.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.HomeIndustry;
import com.galretec.buckle.interfaces.OnHomeItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目适配器: the built-in columns and the industries, an icon over a label. Each refresh replaces the tiles.
 */
public class HomeColumnAdapter extends RecyclerView.Adapter<HomeColumnAdapter.ViewHolder> {

    private final List<HomeIndustry> mValues = new ArrayList<>();
    private final OnHomeItemClickListener mListener;

    public HomeColumnAdapter(OnHomeItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the given columns in place of the ones shown before. */
    public void addMoreData(List<HomeIndustry> items) {
        // Clearing first makes this a replacement despite the name; items must not be null, since
        // addAll would throw NullPointerException.
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_column, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.nameTv.setText(holder.mItem.getName());
        // An icon id of 0 means the item has no drawable, so R.drawable.hyxz is used instead; the
        // id in the second slot puts it above the text, and 0 in the other slots leaves those
        // sides empty.
        holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, holder.mItem.getIconID() != 0 ? holder.mItem.getIconID() : R.drawable.hyxz, 0, 0);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener taps do nothing; the item reported is the one from the
                // holder's latest bind.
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
        public final TextView nameTv;
        public HomeIndustry mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            nameTv = view.findViewById(R.id.tv_item_home_column);
        }
    }
}
