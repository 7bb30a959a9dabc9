/*
 * Lists coupons for a scan-to-pay screen with single selection. Each row shows the amount, a label
 * derived from the sale and order money, the title, the validity, and a checkbox that mirrors the
 * item's selected flag. Taps go to the listener, and the caller is expected to pass the tapped
 * item back into updateCouponItemStatus. That method rewrites the selected flags and rebinds, and
 * getSelectedItem then reads the result.
 */
package com.galretec.buckle.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.interfaces.OnMyCouponItemClickListener;

import java.util.LinkedList;
import java.util.List;

public class ScanPayCouponSelAdapter extends RecyclerView.Adapter<ScanPayCouponSelAdapter.ViewHolder> {

    /**
     * Either a list created here or, with the list constructor, the caller's own list object, so
     * appends and clears here also change the caller's list.
     */
    private List<MyCouponItem> mValues;
    private final OnMyCouponItemClickListener mListener;
    private int state;

    public ScanPayCouponSelAdapter(int state, OnMyCouponItemClickListener listener) {
        mValues = new LinkedList<>();
        this.state = state;
        mListener = listener;
    }

    public ScanPayCouponSelAdapter(OnMyCouponItemClickListener listener) {
        mValues = new LinkedList<>();
        mListener = listener;
    }

    public ScanPayCouponSelAdapter(List<MyCouponItem> itemList, OnMyCouponItemClickListener listener) {
        mValues = new LinkedList<>();
        mListener = listener;
        mValues = itemList;
    }

    public void addMoreData(List<MyCouponItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps at most one item selected: the item with the matching id flips its flag and every
     * other item is cleared. For example, with A selected, passing A leaves none selected, while
     * passing B selects only B. Matching uses TextUtils.equals, so two null ids count as equal.
     */
    public void updateCouponItemStatus(MyCouponItem checkItem) {
        String couponId = checkItem.getId();
        for (MyCouponItem myCouponItem : mValues) {
            if (TextUtils.equals(couponId, myCouponItem.getId())) {
                myCouponItem.setSelected(!myCouponItem.isSelected());
            } else {
                myCouponItem.setSelected(false);
            }
        }
        // Full refresh, because any number of checkboxes may have changed.
        notifyDataSetChanged();
    }

    /**
     * Returns the first item flagged as selected, or null when none is.
     */
    public MyCouponItem getSelectedItem() {
        for (MyCouponItem myCouponItem : mValues) {
            if (myCouponItem.isSelected()) {
                return myCouponItem;
            }
        }
        return null;
    }

    public void clearData() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_pay_coupon_sel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.moneyTv.setText(String.format("￥%1$s", holder.mItem.getMoney()));
        // Both amounts are stored as strings and must parse as numbers; Double.parseDouble throws
        // on null or non-numeric text.
        double orderMoney = Double.parseDouble(holder.mItem.getOrder_money());
        double saleMoney = Double.parseDouble(holder.mItem.getSale_money());
        // A positive sale price marks a voucher that is bought, so the sale price line is shown.
        // Otherwise the coupon is free and the label depends on the order minimum: 0 gives the
        // no-threshold label, and a positive value such as 50 gives the spend-50 label.
        if (saleMoney > 0) {//代金券
            holder.orderMoneyTv.setText("代金券");
            holder.saleMoneyTv.setText(String.format("售价:￥%1$s", holder.mItem.getSale_money()));
        } else {
            if (orderMoney == 0) {
                holder.orderMoneyTv.setText("无门槛");
            } else if (orderMoney > 0) {
                holder.orderMoneyTv.setText(String.format("满%1$s使用", holder.mItem.getOrder_money()));
            }
            // Clears text left behind by a voucher previously bound to this recycled row.
            holder.saleMoneyTv.setText("");
        }
        holder.titleTv.setText(holder.mItem.getTitle());
        holder.validateTv.setText(String.format("有效期:\t%1$s", holder.mItem.getValidity_time()));

        holder.instructTv.setText("用券详情>");
        // The checkbox only displays the item's flag; selection changes go through
        // updateCouponItemStatus.
        holder.stateChk.setChecked(holder.mItem.isSelected());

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
        public final LinearLayout moneyLnr;
        public final TextView moneyTv;
        public final TextView orderMoneyTv;
        public final TextView saleMoneyTv;
        public final TextView titleTv;
        public final TextView validateTv;
        public final TextView instructTv;
        public final CheckBox stateChk;
        public MyCouponItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            moneyLnr = view.findViewById(R.id.lnr_item_scanCoupon_money);
            moneyTv = view.findViewById(R.id.tv_item_scanCoupon_money);
            orderMoneyTv = view.findViewById(R.id.tv_item_scanCoupon_orderMoney);
            saleMoneyTv = view.findViewById(R.id.tv_item_scanCoupon_price);
            titleTv = view.findViewById(R.id.tv_item_scanCoupon_title);
            validateTv = view.findViewById(R.id.tv_item_scanCoupon_validate);
            instructTv = view.findViewById(R.id.tv_item_scanCoupon_instruct);
            stateChk = view.findViewById(R.id.chk_item_scanCoupon_sel);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
