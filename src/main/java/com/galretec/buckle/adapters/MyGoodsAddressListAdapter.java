/*
 * Lists delivery addresses in a RecyclerView, showing name, phone, a place tag, a default badge
 * and the joined address, and reports row taps and edit taps through two listener methods.
 * refreshAddData replaces the rows for a first or reloaded page and loadMoreAddData appends the
 * next one; getDefaultPhone searches whatever rows are held at the time.
 */
package com.galretec.buckle.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyGoodsAddressItem;
import com.galretec.buckle.interfaces.OnMyGoodsAddressItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表适配器: row taps pick an address, the edit button opens it for editing.
 */
public class MyGoodsAddressListAdapter extends RecyclerView.Adapter<MyGoodsAddressListAdapter.ViewHolder> {

    private final List<MyGoodsAddressItem> mValues = new ArrayList<>();
    private final OnMyGoodsAddressItemClickListener mListener;

    public MyGoodsAddressListAdapter(OnMyGoodsAddressItemClickListener listener) {
        mListener = listener;
    }

    public void refreshAddData(List<MyGoodsAddressItem> items) {
        // Only null is ignored: an empty list still clears the rows, so a reload that returns no
        // addresses empties the list.
        if (items != null) {
            mValues.clear();
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<MyGoodsAddressItem> items) {
        // Unlike refresh, an empty page is ignored, so reaching the end of paging keeps the rows
        // and skips a redraw.
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * The phone of the default address, or "" when no address is the default.
     */
    public String getDefaultPhone() {
        for (MyGoodsAddressItem item : mValues) {
            // TextUtils.equals tolerates a null flag, and if several rows are flagged "1" the
            // first one wins.
            if (TextUtils.equals("1", item.getIs_default())) {
                return item.getTelephone();
            }
        }
        return "";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_goods_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.nameTv.setText(holder.mItem.getName());
        holder.phoneTv.setText(holder.mItem.getTelephone());
        // The four parts are joined with no separator, e.g. "A", "B", "C" and "12 D Rd" give
        // "ABC12 D Rd"; a null part prints as "null" under String.format.
        holder.addressTv.setText(String.format("%1$s%2$s%3$s%4$s", holder.mItem.getProvince(),
                holder.mItem.getCity(), holder.mItem.getCountry(), holder.mItem.getAddress()));
        String type = holder.mItem.getType();
        // "house", "company" and "school" get their labels; any other value, null included, leaves
        // the tag empty so a recycled row drops its old tag.
        holder.tagTv.setText("house".equals(type) ? "家" : "company".equals(type) ? "公司" : "school".equals(type) ? "学校" : "");
        // GONE rather than INVISIBLE, so rows that are not the default reserve no space for the
        // badge; setting it on every bind keeps a recycled row from showing an earlier item's
        // badge.
        holder.defaultTv.setVisibility(TextUtils.equals("1", holder.mItem.getIs_default()) ? View.VISIBLE : View.GONE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });
        // The edit view has its own click listener, so tapping it consumes the touch and reports
        // only onItemEditClick, not the row's onItemClick.
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemEditClick(holder.mItem);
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
        public final TextView nameTv;
        public final TextView phoneTv;
        public final TextView tagTv;
        public final TextView defaultTv;
        public final TextView addressTv;
        public final TextView editTv;
        public MyGoodsAddressItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            nameTv = view.findViewById(R.id.tv_item_goodsAddress_name);
            phoneTv = view.findViewById(R.id.tv_item_goodsAddress_phone);
            tagTv = view.findViewById(R.id.tv_item_goodsAddress_tag);
            defaultTv = view.findViewById(R.id.tv_item_goodsAddress_default);
            addressTv = view.findViewById(R.id.tv_item_goodsAddress_address);
            editTv = view.findViewById(R.id.tv_item_goodsAddress_edit);
        }
    }
}
