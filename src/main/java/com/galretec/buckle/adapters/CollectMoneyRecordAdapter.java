/*
 * Lists one day's CollectMoneyItem rows in a RecyclerView and reports a tapped row's item to the
 * listener. refreshAddData replaces the rows, and loadMoreAddData appends a page. The static bind
 * fills a row and is shared with CollectMoneyRecordAdapter2, so both lists look the same.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CollectMoneyItem;
import com.galretec.buckle.interfaces.OnCollectMoneyItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 收款记录列表适配器 (one day's collections)
 */
public class CollectMoneyRecordAdapter extends RecyclerView.Adapter<CollectMoneyRecordAdapter.ViewHolder> {

    private List<CollectMoneyItem> mValues = new ArrayList<>();
    private final OnCollectMoneyItemClickListener mListener;

    public CollectMoneyRecordAdapter(OnCollectMoneyItemClickListener listener) {
        mListener = listener;
    }

    /**
     * A null list is ignored and keeps the old rows, while an empty list clears them.
     */
    public void refreshAddData(List<CollectMoneyItem> data) {
        if (data != null) {
            mValues.clear();
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * A null or empty page changes nothing and triggers no refresh.
     */
    public void loadMoreAddData(List<CollectMoneyItem> data) {
        if (data != null && !data.isEmpty()) {
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collect_money_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        bind(holder.mView, holder.mItem);
        // The handler reads holder.mItem at tap time, so it reports the item of the latest bind;
        // with a null listener, taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
    }

    /**
     * Fills one row of item_collect_money_record; the month list shares it.
     */
    static void bind(View view, CollectMoneyItem item) {
        ImageView portraitIv = view.findViewById(R.id.iv_item_collectMoney_portrait);
        TextView nameTv = view.findViewById(R.id.tv_item_collectMoney_name);
        TextView timeTv = view.findViewById(R.id.tv_item_collectMoney_time);
        TextView moneyTv = view.findViewById(R.id.tv_item_collectMoney_money);
        TextView statusTv = view.findViewById(R.id.tv_item_collectMoney_status);
        // Glide shows the default portrait both when the URL is null (fallback) and when loading
        // fails (error).
        Glide.with(view.getContext()).load(item.getUserpic())
                .apply(new RequestOptions().fallback(R.drawable.grzxtxtx).error(R.drawable.grzxtxtx))
                .into(portraitIv);
        nameTv.setText(item.getNickname());
        timeTv.setText(item.getAdd_time());
        // A pay_money of 12.50 shows as +12.50; the value is printed as given, with no number
        // formatting.
        moneyTv.setText(String.format("+%1$s", item.getPay_money()));
        // Status codes 0, 1 and 2 map to pending, success and closed; any other value, null
        // included, leaves the text empty.
        String status = "";
        if ("0".equals(item.getStatus())) {
            status = "待支付";
        } else if ("1".equals(item.getStatus())) {
            status = "交易成功";
        } else if ("2".equals(item.getStatus())) {
            status = "交易关闭";
        }
        statusTv.setText(status);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Keeps the row view and its current item; bind finds the views inside the row again on each
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public CollectMoneyItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}
