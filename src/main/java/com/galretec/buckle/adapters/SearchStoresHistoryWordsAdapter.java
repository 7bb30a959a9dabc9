/*
 * Displays saved store-search keywords and forwards a tapped keyword to an optional listener.
 * addMoreData replaces the whole list instead of appending, so each call shows exactly the batch
 * passed in, and clearData empties it.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.SearchStoresWord;
import com.galretec.buckle.interfaces.OnSearchStoresWordItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class SearchStoresHistoryWordsAdapter  extends RecyclerView.Adapter<SearchStoresHistoryWordsAdapter.ViewHolder> {

    private List<SearchStoresWord> mValues;
    /**
     * Stays null with the no-argument constructor, in which case taps are ignored.
     */
    private OnSearchStoresWordItemClickListener mListener;

    public SearchStoresHistoryWordsAdapter() {
        mValues = new LinkedList<>();
    }

    public SearchStoresHistoryWordsAdapter(OnSearchStoresWordItemClickListener listener) {
        mValues = new LinkedList<>();
        mListener = listener;
    }

    /**
     * A non-empty batch replaces the current contents. A null or empty batch leaves the old
     * keywords on screen, so clearData is the way to empty the list.
     */
    public void addMoreData(List<SearchStoresWord> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.clear();
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_stores_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The bound item is kept on the holder for the click handler.
        holder.mItem = mValues.get(position);
        holder.titleTv.setText(holder.mItem.getKeyWord());

        // The handler reads holder.mItem when tapped, which holds the item most recently bound to
        // this row.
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
        public final TextView titleTv;
        public SearchStoresWord mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTv = view.findViewById(R.id.tv_search_stores_words);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
