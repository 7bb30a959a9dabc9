/*
 * Lists coupons from MyCouponItem entries, showing amount, threshold or sale price, title and
 * validity, plus an action button. Money fields arrive as strings and are parsed as doubles to
 * pick the labels. A positive sale price marks a coupon that is bought. Otherwise it is claimed,
 * with or without a minimum spend. Row taps and action-button taps go to separate listener methods
 * with the bound item.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.widgets.OnClickEvent;

import java.util.LinkedList;
import java.util.List;

public class StoreCouponListAdapter extends RecyclerView.Adapter<StoreCouponListAdapter.ViewHolder> {

    private List<MyCouponItem> mValues = new LinkedList<>();
    private final OnMyCouponItemClickListener mListener;

    private int state;

    public StoreCouponListAdapter(int state, OnMyCouponItemClickListener listener) {
        this.state = state;
        mListener = listener;
    }

    public StoreCouponListAdapter(OnMyCouponItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list itself, so addMoreData and clearData change that list too.
     */
    public StoreCouponListAdapter(List<MyCouponItem> items, OnMyCouponItemClickListener listener) {
        mListener = listener;
        mValues = items;
    }

    public void addMoreData(List<MyCouponItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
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
                .inflate(R.layout.item_my_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The money string is shown as given after a ￥ sign, without parsing.
        holder.moneyTv.setText(String.format("￥%1$s", holder.mItem.getMoney()));
        // Both amounts must be numeric strings; null or non-numeric text makes parseDouble throw.
        double orderMoney = Double.parseDouble(holder.mItem.getOrder_money());
        double saleMoney = Double.parseDouble(holder.mItem.getSale_money());
        // Example: sale_money "5" shows the voucher label, the price text "售价:￥5" and the buy-now
        // button text.
        if (saleMoney>0){
            holder.orderMoneyTv.setText("代金券");
            holder.saleMoneyTv.setText(String.format("售价:￥%1$s", holder.mItem.getSale_money()));
            holder.stateTv.setText("立即购买");
        }else {
            // With sale_money "0" and order_money "0" the label reads no-threshold. order_money
            // "100" gives "满100使用", usable from a spend of 100. A negative amount matches neither
            // branch and leaves the label as it was.
            if (orderMoney==0){
                holder.orderMoneyTv.setText("无门槛");
            }else if (orderMoney>0){
                holder.orderMoneyTv.setText(String.format("满%1$s使用", holder.mItem.getOrder_money()));
            }
            // Cleared because the holder may be reused from a row that showed a sale price.
            holder.saleMoneyTv.setText("");
            holder.stateTv.setText("立即领取");
        }
        holder.titleTv.setText(holder.mItem.getTitle());
        holder.validateTv.setText(String.format("有效期:\t%1$s", holder.mItem.getValidity_time()));
        holder.instructTv.setText("用券详情>");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });

        // Goes through OnClickEvent, built with 900L, whose singleClick takes the place of onClick
        // here.
        holder.stateTv.setOnClickListener(new OnClickEvent(900L) {
            @Override
            public void singleClick(View v) {
                if (null != mListener) {
                    mListener.onInstanceBtnItemClick(holder.mItem);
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
        public final TextView moneyTv;
        public final TextView orderMoneyTv;
        public final TextView saleMoneyTv;
        public final TextView titleTv;
        public final TextView validateTv;
        public final TextView instructTv;
        public final TextView stateTv;
        public MyCouponItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            moneyTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_money);
            orderMoneyTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_orderMoney);
            saleMoneyTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_price);
            titleTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_title);
            validateTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_validate);
            instructTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_instruct);
            stateTv = (TextView) view.findViewById(R.id.tv_item_myCoupon_state);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
