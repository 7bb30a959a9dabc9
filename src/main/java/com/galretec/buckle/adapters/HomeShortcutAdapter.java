/*
 * Shows a fixed set of shortcut tiles in a RecyclerView, an icon above the column name, and passes
 * a tapped tile's HomeColumn to the listener. The list is given once in the constructor and no
 * method here changes it.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.HomeColumn;
import com.galretec.buckle.interfaces.OnHomeShortcutItemClickListener;

import java.util.List;

/**
 * 首页快捷栏适配器: the home tab's four shortcuts, an icon over a label.
 */
public class HomeShortcutAdapter extends RecyclerView.Adapter<HomeShortcutAdapter.ViewHolder> {

    private final List<HomeColumn> mValues;
    private final OnHomeShortcutItemClickListener mListener;

    public HomeShortcutAdapter(List<HomeColumn> items, OnHomeShortcutItemClickListener listener) {
        // Keeps the caller's list rather than a copy, so changes the caller makes to it appear
        // only after the caller notifies the adapter; a null list would fail in getItemCount.
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_column, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.nameTv.setText(holder.mItem.getColumnName());
        // There is no fallback icon here: an icon id of 0 shows the label with no icon above it.
        holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, holder.mItem.getIconId(), 0, 0);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener ignores taps; holder.mItem is read at tap time, so it is the
                // latest bound item.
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
        public HomeColumn mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            nameTv = view.findViewById(R.id.tv_item_home_column);
        }
    }
}
