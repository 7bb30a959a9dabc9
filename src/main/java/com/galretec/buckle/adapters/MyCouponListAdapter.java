/*
 * Shows a user's coupons. Each row gets the face value, a condition label chosen from the sale
 * price and minimum order amount, a sale price, the title, the validity period and a state button.
 * Every row uses the same state, fixed for the whole adapter when it is built. That state chooses
 * the button text, the backgrounds and the price color. Rows come in through refreshAddData, or
 * through loadMoreAddData and addMoreData, which append in the same way, or are emptied with
 * clearData; each calls notifyDataSetChanged. A row tap calls onItemClick, and a tap on the state
 * button calls onInstanceBtnItemClick.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;
import com.galretec.buckle.widgets.OnClickEvent;

import java.util.LinkedList;
import java.util.List;

public class MyCouponListAdapter extends RecyclerView.Adapter<MyCouponListAdapter.ViewHolder> {

    private List<MyCouponItem> mValues = new LinkedList<>();
    private final OnMyCouponItemClickListener mListener;

    /**
     * Only the (state, listener) constructor sets this. The other two leave it 0, which matches
     * none of the three state branches in onBindViewHolder.
     */
    private int state;

    public MyCouponListAdapter(int state, OnMyCouponItemClickListener listener) {
        this.state = state;
        mListener = listener;
    }

    public MyCouponListAdapter(OnMyCouponItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Uses the caller's list directly, so later refresh, append and clear calls also change that
     * list.
     */
    public MyCouponListAdapter(List<MyCouponItem> items, OnMyCouponItemClickListener listener) {
        mListener = listener;
        mValues = items;
    }

    /**
     * Does the same as loadMoreAddData: a null or empty page is skipped, otherwise it is appended
     * and the list redraws.
     */
    public void addMoreData(List<MyCouponItem> items){
        if(null == items || items.isEmpty()){
            return;
        }
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Only null is ignored; an empty list empties the rows.
     */
    public void refreshAddData(List<MyCouponItem> items){
        if(null == items){
            return;
        }
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void loadMoreAddData(List<MyCouponItem> items){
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
                .inflate(R.layout.item_my_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        holder.moneyTv.setText(String.format("￥%1$s", holder.mItem.getMoney()));

        // Both amounts must be numeric strings. Non-numeric text throws NumberFormatException and
        // null throws NullPointerException, so the bind stops at this point.
        double orderMoney = Double.parseDouble(holder.mItem.getOrder_money());
        double price = Double.parseDouble(holder.mItem.getSale_money());

        // A positive sale price wins over the order threshold. For example, sale_money "5" shows
        // the voucher label and "售价:￥5" even when order_money is above zero.
        if(price > 0){
            holder.orderMoneyTv.setText("代金券");
            holder.saleMoneyTv.setText(String.format("售价:￥%1$s", holder.mItem.getSale_money()));
        }else{
            // With no sale price: order_money "0" shows the no-threshold label, and "100" shows
            // "满100使用". A negative amount matches neither branch and leaves this text as it was.
            // The sale price text is always blanked on this path.
            if(orderMoney == 0){
                holder.orderMoneyTv.setText("无门槛");
            }else if(orderMoney > 0){
                holder.orderMoneyTv.setText(String.format("满%1$s使用", holder.mItem.getOrder_money()));
            }

            holder.saleMoneyTv.setText("");
        }

        holder.titleTv.setText(holder.mItem.getTitle());

        holder.validateTv.setText(String.format("有效期:\t%1$s", holder.mItem.getValidity_time()));

        holder.instructTv.setText("用券详情>");

        /**
         * state 1，可使用
         * state 2， 已使用
         * state 3, 已过期
         * */
        if(state == 1){
            // Because state is the same for every row, every bind takes the same branch. With
            // state 0, none of them runs, so the layout's own button text and backgrounds stay.
            holder.stateTv.setText("立即使用");
            holder.moneyLnr.setBackgroundResource(R.drawable.bg_item_coupon_money_avail);
            holder.stateTv.setBackgroundResource(R.drawable.bg_item_coupon_state_avail);

            // The color is looked up through the item view's context, so it follows the current
            // theme's resources.
            holder.saleMoneyTv.setTextColor(holder.itemView.getContext().getColor(R.color.coupon_avail));
        }else if(state == 2){
            holder.stateTv.setText("已使用");
            holder.moneyLnr.setBackgroundResource(R.drawable.bg_item_coupon_money_used);
            holder.stateTv.setBackgroundResource(R.drawable.bg_item_coupon_state_used);

            holder.saleMoneyTv.setTextColor(holder.itemView.getContext().getColor(R.color.coupon_used));
        }else if(state == 3){
            holder.stateTv.setText("已过期");
            holder.moneyLnr.setBackgroundResource(R.drawable.bg_item_coupon_money_invalid);
            holder.stateTv.setBackgroundResource(R.drawable.bg_item_coupon_state_invalid);

            holder.saleMoneyTv.setTextColor(holder.itemView.getContext().getColor(R.color.coupon_invalid));
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });

        // The state button has its own click handler, built with OnClickEvent and 800, apart from
        // the row click. The bound coupon is read from holder.mItem when the tap happens.
        holder.stateTv.setOnClickListener(new OnClickEvent(800) {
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
        public final LinearLayout moneyLnr;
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
            moneyLnr  = (LinearLayout)mView.findViewById(R.id.lnr_item_myCoupon_money);
            moneyTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_money);
            orderMoneyTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_orderMoney);
            saleMoneyTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_price);
            titleTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_title);
            validateTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_validate);
            instructTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_instruct);
            stateTv  = (TextView)mView.findViewById(R.id.tv_item_myCoupon_state);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
