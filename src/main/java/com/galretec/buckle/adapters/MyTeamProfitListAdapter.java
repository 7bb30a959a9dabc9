/*
 * Shows team profit records in a RecyclerView, each with name, time and the profit after a plus
 * sign, and passes a tapped record to the listener. The rows are fixed when the adapter is built;
 * nothing here adds or removes them later.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyTeamProfitInfo;
import com.galretec.buckle.interfaces.OnMyTeamProfitItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队收益列表适配器
 */
public class MyTeamProfitListAdapter extends RecyclerView.Adapter<MyTeamProfitListAdapter.ViewHolder> {

    private final List<MyTeamProfitInfo> mValues = new ArrayList<>();
    private final OnMyTeamProfitItemClickListener mListener;

    public MyTeamProfitListAdapter(List<MyTeamProfitInfo> items, OnMyTeamProfitItemClickListener listener) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // the screen; null gives an empty list.
        if (items != null) {
            mValues.addAll(items);
        }
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_team_profit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.nameTv.setText(holder.mItem.getName());
        holder.timeTv.setText(holder.mItem.getTime());
        // The profit string is shown as given with "+" in front, e.g. "12.50" becomes "+12.50".
        holder.profitTv.setText(String.format("+%1$s", holder.mItem.getProfit()));

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener ignores taps; the record reported is the holder's current one,
                // read at tap time.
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
        /**
         * Set on every bind and read by the click listener, so it always names the record the row
         * now shows.
         */
        public MyTeamProfitInfo mItem;

        public final TextView nameTv;//名称
        public final TextView timeTv;//时间
        public final TextView profitTv;//收益

        public ViewHolder(View view) {
            super(view);
            mView = view;
            nameTv = view.findViewById(R.id.tv_item_myTeam_name);
            timeTv = view.findViewById(R.id.tv_item_myTeam_time);
            profitTv = view.findViewById(R.id.tv_item_myTeam_profit);
        }
    }
}
