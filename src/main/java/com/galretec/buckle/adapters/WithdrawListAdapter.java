/*
 * Drives a RecyclerView of WithdrawRecord rows. Each row shows a status label mapped from the
 * record's status code, the creation time and the cash amount with a leading minus. Callers fill
 * the list with the refresh or load methods, each of which ends in notifyDataSetChanged. A click
 * on a row hands the record bound to that row to the optional listener.
 */
package com.galretec.buckle.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link WithdrawRecord}.
 */
public class WithdrawListAdapter extends RecyclerView.Adapter<WithdrawListAdapter.ViewHolder> {

    /**
     * Starts as an empty list. The two-argument constructor replaces it with the caller's list
     * itself, so clear and addAll then modify that same list, and a null list makes them throw.
     */
    private List<WithdrawRecord> mValues = new ArrayList<>();
    /**
     * May be null; clicks check for this before calling it.
     */
    private final OnWithdrawRecordClickListener mListener;

    public WithdrawListAdapter(OnWithdrawRecordClickListener listener) {
        mListener = listener;
    }

    public WithdrawListAdapter(List<WithdrawRecord> items, OnWithdrawRecordClickListener listener) {
        mListener = listener;
        mValues = items;
    }

    /**
     * Replaces all rows. A null list is ignored, but an empty list clears the adapter.
     */
    public void refreshAddData(List<WithdrawRecord> withdrawRecordList) {
        if (withdrawRecordList != null) {
            mValues.clear();
            mValues.addAll(withdrawRecordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the end. A null or empty list changes nothing.
     */
    public void loadMoreAddData(List<WithdrawRecord> withdrawRecordList) {
        if (withdrawRecordList != null && !withdrawRecordList.isEmpty()) {
            mValues.addAll(withdrawRecordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Behaves exactly like loadMoreAddData.
     */
    public void addMoreData(List<WithdrawRecord> withdrawRecordList) {
        if (withdrawRecordList != null && !withdrawRecordList.isEmpty()) {
            mValues.addAll(withdrawRecordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all rows, but only when the new list is non-empty. An empty or null list keeps the
     * old rows, unlike refreshAddData.
     */
    public void addMoreData2(List<WithdrawRecord> withdrawRecordList) {
        if (withdrawRecordList != null && !withdrawRecordList.isEmpty()) {
            mValues.clear();
            mValues.addAll(withdrawRecordList);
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
                .inflate(R.layout.item_mybill_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The record is stored on the holder so the click handler reports whatever record this row
        // shows at click time.
        holder.mItem = mValues.get(position);
        String status = holder.mItem.getStatus();
        // Status "0" maps to "pending review", "1" to "withdrawal succeeded" and "2" to
        // "withdrawal failed". Any other value, including null, leaves the label empty.
        String sourceStr = "";
        if (TextUtils.equals(status, "0")) {
            sourceStr = "等待审核";
        } else if (TextUtils.equals(status, "1")) {
            sourceStr = "提现成功";
        } else if (TextUtils.equals(status, "2")) {
            sourceStr = "提现失败";
        }
        holder.sourceTv.setText(sourceStr);
        holder.timeTv.setText(holder.mItem.getCreate_time());
        // For example, a cash_money of "50.00" is shown as "-50.00".
        holder.amountTv.setText(String.format("-%1$s", holder.mItem.getCash_money()));
        // A new listener is set on each bind and replaces the one from the row's previous item.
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

    /**
     * Caches the row's three TextViews so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView sourceTv;
        public final TextView timeTv;
        public final TextView amountTv;
        public WithdrawRecord mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            sourceTv = view.findViewById(R.id.tv_item_myBill_sourceName);
            timeTv = view.findViewById(R.id.tv_item_myBill_time);
            amountTv = view.findViewById(R.id.tv_item_myBill_amount);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
