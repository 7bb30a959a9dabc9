/*
 * Supplies a RecyclerView with material order cards showing date, shipping status, product image,
 * name, unit price and quantity, recipient, item count, a two-colour total line, the joined
 * address and a customer-service link. refreshAddData replaces the list, addMoreData and
 * loadMoreAddData append non-empty lists, and clearData empties it; each notifies the whole set.
 * Each bind turns the order time from the server pattern into the display pattern. It also wires
 * two click targets, the card and the service link, to separate listener methods.
 */
package com.galretec.buckle.adapters;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MaterielOrderItem;
import com.galretec.buckle.interfaces.OnMaterielOrderItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 物料订单列表适配器
 */
public class MaterielOrderListAdapter extends RecyclerView.Adapter<MaterielOrderListAdapter.ViewHolder> {

    private List<MaterielOrderItem> mValues = new ArrayList<>();
    private final OnMaterielOrderItemClickListener mListener;
    /**
     * Display pattern for order times; SimpleDateFormat holds mutable state, so these shared
     * instances must only be used from one thread, which binding on the UI thread keeps to.
     */
    private SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Pattern that each order's add time must match to be parsed; both formatters use the device's
     * default locale and time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MaterielOrderListAdapter(OnMaterielOrderItemClickListener listener) {
        mListener = listener;
    }

    public void addMoreData(List<MaterielOrderItem> items) {
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void refreshAddData(List<MaterielOrderItem> data) {
        if (data != null) {
            mValues.clear();
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<MaterielOrderItem> data) {
        if (data != null && !data.isEmpty()) {
            mValues.addAll(data);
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
                .inflate(R.layout.item_materiel_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Parses the add time with format and renders it with sdf, which drops the seconds and
        // adds year, month and day markers. If parsing fails the exception is only printed and
        // dateTv keeps its previous text, which on a recycled holder is the last bound order's
        // date.
        try {
            Date date = format.parse(holder.mItem.getAdd_time());
            holder.dateTv.setText(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only status "1" gets the awaiting-shipment label; any other value, null included, gets
        // the shipped label.
        if (TextUtils.equals(holder.mItem.getStatus(),"1")){
            holder.stateTv.setText("待发货");
        }else{
            holder.stateTv.setText("已发货");
        }

        Glide.with(holder.mView.getContext())
                .load(holder.mItem.getGoods_image())
                .apply(new RequestOptions().placeholder(R.drawable.pic_dtb))
                .into(holder.tp);
        holder.goodsNameTv.setText(holder.mItem.getGoods_name());
        holder.goodsPriceTv.setText(String.format("￥%1$s", holder.mItem.getGoods_price()));
        // The same quantity fills both this x-prefixed count and the item-count line below, so the
        // two always match.
        holder.buyCntTv.setText(String.format("x%1$s", holder.mItem.getGoods_num()));
        holder.personNameTv.setText(holder.mItem.getRealname());

        holder.sumTv.setText(String.format("共计%1$s件商品", holder.mItem.getGoods_num()));
        // The first three characters are the total label and colon and get the first colour;
        // everything from the currency sign on gets the second. E.g. a total of 25.5 gives a
        // string of length 8, coloured as spans 0 to 3 and 3 to 8.
        SpannableString spannableString = new SpannableString(String.format("合计:￥%1$s", holder.mItem.getTotal_money()));
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1C1C1C")),0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC93437")),3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.totalMoneyTv.setText(spannableString);

        // Province, city, the getCountry value and the street address are joined with no
        // separator; a null part is printed as the text null.
        holder.addressTv.setText(String.format("%1$s%2$s%3$s%4$s", holder.mItem.getProvince(), holder.mItem.getCity(), holder.mItem.getCountry(), holder.mItem.getAddress()));
        // The link text is fixed and does not depend on the order data.
        holder.phoneTv.setText("联系客服");

        // Both click listeners read holder.mItem when tapped, so they report the order bound at
        // that moment; with a null listener, taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });

        // Kept separate from the card click so the service link reports onCustomerServiceClick
        // instead of onItemClick.
        holder.phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onCustomerServiceClick(holder.mItem);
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
        public MaterielOrderItem mItem;

        public final TextView dateTv;// 时间
        public final TextView stateTv;//状态

        public final ImageView tp;// 头像
        public final TextView goodsNameTv;//商品名称
        public final TextView goodsPriceTv;//商品价格
        public final TextView buyCntTv;//数量
        public final TextView personNameTv;//收货人

        public final TextView sumTv;//共计多少件商品
        public final TextView totalMoneyTv;//合计金额
        public final TextView addressTv;//收货地址
        public final TextView phoneTv;//联系客服

        public ViewHolder(View view) {
            super(view);
            mView = view;

            dateTv = view.findViewById(R.id.tv_item_materielOrder_date);
            stateTv = view.findViewById(R.id.tv_item_materielOrder_state);
            tp = view.findViewById(R.id.img_item_materielOrder_portrait);
            goodsNameTv = view.findViewById(R.id.tv_item_materielOrder_name);
            goodsPriceTv = view.findViewById(R.id.tv_item_materielOrder_price);
            buyCntTv = view.findViewById(R.id.tv_item_materielOrder_buyCnt);
            personNameTv = view.findViewById(R.id.tv_item_materielOrder_realName);

            sumTv = view.findViewById(R.id.tv_item_materielOrder_sum);
            totalMoneyTv = view.findViewById(R.id.tv_item_materielOrder_totalMoney);
            addressTv = view.findViewById(R.id.tv_item_materielOrder_address);
            phoneTv = view.findViewById(R.id.tv_item_materielOrder_phone);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
