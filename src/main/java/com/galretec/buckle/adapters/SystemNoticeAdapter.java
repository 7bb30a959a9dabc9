/*
 * Lists system notices from SystemNoticeItem entries with a thumbnail, title, description and
 * time, and reports row taps to the listener with the bound item. The backing list is final, so
 * only its contents change. refreshAddData replaces them, while addMoreData and loadMoreAddData
 * both append in the same way.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.SystemNoticeItem;
import com.galretec.buckle.interfaces.OnSystemNoticeItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link SystemNoticeItem}.
 */
public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.ViewHolder> {

    /**
     * Final, so loaders change its contents rather than swap the list, and every binding reads
     * from this one instance.
     */
    private final List<SystemNoticeItem> mValues = new ArrayList<>();
    private final OnSystemNoticeItemClickListener mListener;

    public SystemNoticeAdapter(OnSystemNoticeItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Same effect as loadMoreAddData; null or empty input is ignored.
     */
    public void addMoreData(List<SystemNoticeItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored, but an empty list clears every row, for example when a refresh returns
     * nothing.
     */
    public void refreshAddData(List<SystemNoticeItem> itemList) {
        if (itemList != null) {
            mValues.clear();
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<SystemNoticeItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sytem_notice_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // pic_dtb is shown while the thumbnail loads.
        Glide.with(holder.mView.getContext())
                .load(holder.mItem.getThumb())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.pic_dtb)
                )
                .into(holder.tp);

        holder.mTitleView.setText(holder.mItem.getTitle());
        holder.mDesView.setText(holder.mItem.getDescription());

        // Time is shown as the item gives it, with no formatting here.
        holder.mTimeView.setText(holder.mItem.getTime());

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
        public SystemNoticeItem mItem;

        public final ImageView tp;
        public final TextView mTitleView;
        public final TextView mDesView;
        public final TextView mTimeView;


        /**
         * Looks up the four child views once, so each binding only sets their content.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            tp = (ImageView) view.findViewById(R.id.img_item_notice_portrait);
            mTitleView = (TextView) view.findViewById(R.id.tv_item_notice_title);
            mDesView = (TextView) view.findViewById(R.id.tv_item_notice_des);
            mTimeView = (TextView) view.findViewById(R.id.tv_item_notice_time);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
