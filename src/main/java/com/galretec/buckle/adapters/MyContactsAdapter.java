/*
 * Shows contacts as rows of name and phone number, and reports a tapped row's PhoneDto to an
 * OnContactsItemClickListener. Rows are only ever added, through addMoreData, which appends and
 * then redraws the whole list with notifyDataSetChanged.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.PhoneDto;
import com.galretec.buckle.interfaces.OnContactsItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyContactsAdapter extends RecyclerView.Adapter<MyContactsAdapter.ViewHolder> {

    /**
     * The list is final and created here, and there is no method that clears or replaces it, so it
     * only grows. Showing a fresh set of contacts needs a new adapter.
     */
    private final List<PhoneDto> mValues = new ArrayList<>();
    private final OnContactsItemClickListener mListener;

    public MyContactsAdapter(OnContactsItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Null or empty input is ignored. Repeat calls with the same contacts add them again, since
     * nothing checks for duplicates.
     */
    public void addMoreData(List<PhoneDto> items){
        if(null == items || items.isEmpty()){
            return;
        }
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_contacts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mNameView.setText(holder.mItem.getName());
        holder.mPhoneView.setText(holder.mItem.getTelPhone());

        // The listener reads holder.mItem at tap time, so after recycling it reports the contact
        // now bound to this row.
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
        public final TextView mNameView;
        public final TextView mPhoneView;
        public PhoneDto mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = (TextView) view.findViewById(R.id.tv_item_myContacts_name);
            mPhoneView = (TextView) view.findViewById(R.id.tv_item_myContacts_phone);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
