/*
 * Lists a seller's own coupons with their listing status, amounts and minimum spend, and gives
 * each row two tap targets: the main area and a button that toggles listing. Data arrives through
 * refreshAddData, which replaces, or loadMoreAddData, which appends. Taps go to the listener.
 * updateItemById flips an item's status locally between "1" (listed) and "0" (unlisted) and
 * rebinds, which swaps the status label, its colour, and the button's text and background.
 */
package com.galretec.buckle.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.SellerCentreCouponItem;
import com.galretec.buckle.interfaces.OnSellerCentreCouponItemClickListener;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SellerCentreCouponListAdapter extends RecyclerView.Adapter<SellerCentreCouponListAdapter.ViewHolder> {

    /**
     * May be the caller's own list when built with the list constructor, so clears and appends
     * here also alter it.
     */
    private List<SellerCentreCouponItem> mValues;
    private final OnSellerCentreCouponItemClickListener mListener;

    public SellerCentreCouponListAdapter(OnSellerCentreCouponItemClickListener listener) {
        mValues = new LinkedList<>();
        mListener = listener;
    }

    public SellerCentreCouponListAdapter(List<SellerCentreCouponItem> itemList, OnSellerCentreCouponItemClickListener listener) {
        mValues = new LinkedList<>();
        mListener = listener;
        mValues = itemList;
    }

    /**
     * Unlike loadMoreAddData, this accepts an empty non-null list and empties the adapter, which
     * suits a refresh that returned no results.
     */
    public void refreshAddData(List<SellerCentreCouponItem> itemList) {
        if (itemList != null) {
            mValues.clear();
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<SellerCentreCouponItem> itemList) {
        // Null or empty pages are ignored, so reaching the end of paging triggers no refresh.
        if (itemList != null && !itemList.isEmpty()) {
            mValues.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        mValues.clear();
        notifyDataSetChanged();
    }

    /**
     * Flips only the first item whose id matches: "1" becomes "0", and any other value, "0"
     * included, becomes "1". An id with no match changes nothing, though the list still refreshes.
     */
    public void updateItemById(String couponId) {
        for (ListIterator<SellerCentreCouponItem> it = mValues.listIterator();it.hasNext();){
            SellerCentreCouponItem e = it.next();
            if (TextUtils.equals(couponId,e.getId())){
                e.setStatus(TextUtils.equals("1",e.getStatus()) ? "0" :"1");
                break;
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_seller_centre_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.titleTv.setText(holder.mItem.getTitle());
        String status = holder.mItem.getStatus();
        // Status "1" shows the listed label in red and offers the unlist action on a gray button.
        // Status "0" shows the unlisted label in gray and offers listing on a primary-colour
        // button. Any other value leaves these views as they were.
        if ("1".equals(status)) {
            holder.availableTv.setText("上架");
            holder.availableTv.setTextColor(Color.RED);
            holder.transformBtn.setText("下架");
            holder.transformBtn.setBackgroundColor(
                    holder.transformBtn.getContext().getColor(R.color.coupon_bg_gray));
        } else if ("0".equals(status)) {
            holder.availableTv.setText("下架");
            holder.availableTv.setTextColor(Color.GRAY);
            holder.transformBtn.setText("上架");
            holder.transformBtn.setBackgroundColor(
                    holder.transformBtn.getContext().getColor(R.color.colorPrimary));
        }
        // Both amounts are strings that must parse as numbers, or Double.parseDouble throws.
        double str_minus = Double.parseDouble(holder.mItem.getOrder_money());
        double sale_money = Double.parseDouble(holder.mItem.getSale_money());
        // A positive sale price means a voucher sold for that price. Otherwise the coupon is free
        // to claim, and its face value is labelled as a discount amount.
        if(sale_money>0){
            holder.voucherTv.setText(String.format("代金券金额:%1$s元", holder.mItem.getMoney()));
            holder.saleTv.setText(String.format("售价:%1$s元", holder.mItem.getSale_money()));
        }else {
            holder.voucherTv.setText(String.format("优惠券金额:%1$s元", holder.mItem.getMoney()));
            holder.saleTv.setText("免费领取");
        }
        // For example, order money "100" shows a minimum spend of 100 yuan, while "0" or a
        // negative value shows the no-threshold label.
        if(str_minus>0){
            holder.lowestTv.setText(String.format("最低消费金额:%1$s元", holder.mItem.getOrder_money()));
        }else {
            holder.lowestTv.setText("无门槛");
        }
        // An empty listener still makes the whole row clickable under Android's rules while doing
        // nothing on tap; only the main area and the button report to the listener.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.mainLnr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemMainClick(holder.mItem);
                }
            }
        });
        holder.transformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemTransformClick(holder.mItem);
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
        public final LinearLayout mainLnr;
        public final TextView titleTv;
        public final TextView availableTv;
        public final TextView voucherTv;
        public final TextView lowestTv;
        public final TextView saleTv;
        public final Button transformBtn;
        public SellerCentreCouponItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mainLnr = view.findViewById(R.id.lnr_item_coupon_main);
            titleTv = view.findViewById(R.id.tv_item_coupon_title);
            availableTv = view.findViewById(R.id.tv_item_coupon_available);
            voucherTv = view.findViewById(R.id.tv_item_coupon_voucher);
            lowestTv = view.findViewById(R.id.tv_item_coupon_lowest);
            saleTv = view.findViewById(R.id.tv_item_coupon_sale);
            transformBtn = view.findViewById(R.id.btn_item_coupon_transform);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
