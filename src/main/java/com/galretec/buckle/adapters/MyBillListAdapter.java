/*
 * Lists account bill entries: each row shows a source label taken from the entry's type code, its
 * creation time and a signed amount whose color depends on the prefix. Data arrives through
 * refreshAddData (replace), loadMoreAddData (append) or clearData, and each calls
 * notifyDataSetChanged. A row tap sends the bound BillListItem to the OnMyBillItemClickListener,
 * which may be null, in which case taps do nothing.
 */
package com.galretec.buckle.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.BillListItem;
import com.galretec.buckle.interfaces.OnMyBillItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyBillListAdapter extends RecyclerView.Adapter<MyBillListAdapter.ViewHolder> {

    /**
     * The list that getItemCount and onBindViewHolder read. The two-argument constructor stores
     * the caller's list itself rather than a copy made here.
     */
    private List<BillListItem> mValues = new ArrayList<>();
    private final OnMyBillItemClickListener mListener;

    public MyBillListAdapter(OnMyBillItemClickListener listener) {
        mListener = listener;
    }

    public MyBillListAdapter(List<BillListItem> items, OnMyBillItemClickListener listener) {
        mListener = listener;
        mValues = items;
    }

    /**
     * Only null is ignored here. An empty list clears the rows, so a refresh that returns nothing
     * empties the screen.
     */
    public void refreshAddData(List<BillListItem> items){
        if(null == items){
            return;
        }
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the end. Null or empty pages are skipped without a redraw.
     */
    public void loadMoreAddData(List<BillListItem> items){
        if(null == items || items.isEmpty()){
            return;
        }
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void clearData(){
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
        holder.mItem = mValues.get(position);

        String type = holder.mItem.getType();
        String num = holder.mItem.getMoney();
        String prefix = holder.mItem.getPrefix();

        // The literal comes first in each equals, so a null type never throws; it falls through
        // every check to the empty label. Ten codes are known, and any other code also gives an
        // empty label.
        String sourceName = "scan".equals(type)?"扫码支付":
                "order".equals(type)?"订单操作":
                        "cash".equals(type)?"提现操作":
                                "invite".equals(type)?"推广奖励":
                                        "pay".equals(type)?"交易分润":
                                                "collect".equals(type)?"收款分润":
                                                        "goods".equals(type)?"商品佣金":
                                                                "system".equals(type)?"系统调整":
                                                                        "coupon".equals(type)?"优惠券":
                                                                                "materiel".equals(type)?"物料订单": "";

        holder.sourceTv.setText(sourceName);
        holder.timeTv.setText(holder.mItem.getCreate_time());

        // For example, money "12.50" with prefix "1" shows "+12.50" in the blue_font color, and
        // with prefix "2" shows "-12.50" in black. The amount string is inserted as given, with no
        // parsing or rounding.
        if("1".equals(prefix)){
            holder.amountTv.setTextColor(holder.amountTv.getContext().getColor(R.color.blue_font));
            holder.amountTv.setText(String.format("+%1$s", num));
        }else if("2".equals(prefix)){
            holder.amountTv.setTextColor(Color.BLACK);
            holder.amountTv.setText(String.format("-%1$s", num));
        }

        // The listener reads holder.mItem at click time, so the callback gets the entry bound to
        // this row at that moment.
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
        public final TextView sourceTv;
        public final TextView timeTv;
        public final TextView amountTv;
        public BillListItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            sourceTv  = (TextView)mView.findViewById(R.id.tv_item_myBill_sourceName);
            timeTv = (TextView)mView.findViewById(R.id.tv_item_myBill_time);
            amountTv = (TextView)mView.findViewById(R.id.tv_item_myBill_amount);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
