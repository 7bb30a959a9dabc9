/*
 * Holds customer-service contacts for a RecyclerView, turning each item's connect type into a
 * label and its connect value into the second line, and passes a tapped item to the listener.
 * Items only grow through addMore, and each bind rewires the row's click so it reports the item
 * that holder currently holds.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CustomerServiceItem;
import com.galretec.buckle.interfaces.OnCustomerServiceItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服联系方式: one cell per contact, named by its type (0 QQ, 1 WeChat, 2 phone) above its value.
 */
public class CustomerServiceAdapter extends RecyclerView.Adapter<CustomerServiceAdapter.ViewHolder> {

    /**
     * Indexed by connect type, so the order of these labels must match the type codes the items
     * carry.
     */
    private static final String[] TYPE_NAMES = {"QQ客服", "微信客服", "客服热线"};

    private final List<CustomerServiceItem> mValues = new ArrayList<>();
    /**
     * Used only to inflate rows, so it must be able to supply a LayoutInflater.
     */
    private final Context context;
    private final OnCustomerServiceItemClickListener mListener;

    public CustomerServiceAdapter(Context context, OnCustomerServiceItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
    }

    /**
     * Appends; null or empty input is ignored.
     */
    public void addMore(List<CustomerServiceItem> items) {
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        int type = holder.mItem.getConnectType();
        // The range check keeps an unknown code from indexing past the array: type 3 or -1 gives
        // an empty label instead of an exception.
        holder.typeTv.setText(type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
        holder.valueTv.setText(holder.mItem.getConnectValue());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves taps without effect. holder.mItem is read when tapped, so
                // after the holder is rebound it reports the newer item.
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
        public final TextView typeTv;
        public final TextView valueTv;
        public CustomerServiceItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            typeTv = view.findViewById(R.id.tv_item_customerService_type);
            valueTv = view.findViewById(R.id.tv_item_customerService_value);
        }
    }
}
