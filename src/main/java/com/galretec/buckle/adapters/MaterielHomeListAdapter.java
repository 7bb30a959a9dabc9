/*
 * Supplies a RecyclerView with material product cards, each showing an image loaded through Glide,
 * the name, a price and a sales count, and passing taps to the listener given at construction.
 * refreshAddData replaces the list, addMoreData and loadMoreAddData both append non-empty lists,
 * and clearData empties it; each notifies the whole data set. Binding stores the item in
 * holder.mItem, which the click handler also reads, so a tap reports the item the holder shows at
 * that moment.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MaterielItem;
import com.galretec.buckle.interfaces.OnMaterielItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 物料列表适配器
 */
public class MaterielHomeListAdapter extends RecyclerView.Adapter<MaterielHomeListAdapter.ViewHolder> {

    private List<MaterielItem> mValues = new ArrayList<>();
    private final OnMaterielItemClickListener mListener;

    public MaterielHomeListAdapter(OnMaterielItemClickListener listener) {
        mListener = listener;
    }

    public void addMoreData(List<MaterielItem> items){
        if (items!=null&&!items.isEmpty()){
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored, but an empty list still clears the current entries, so a refresh
     * with no results shows an empty list.
     */
    public void refreshAddData(List<MaterielItem> data){
        if (data!=null) {
            mValues.clear();
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<MaterielItem> data){
        if (data!=null&&!data.isEmpty()){
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clearData(){
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_materiel_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // The placeholder drawable shows until the image loads; Glide replaces any earlier request
        // on the same image view, so a recycled holder does not keep loading the old item's image.
        Glide.with(holder.mView.getContext())
                .load(holder.mItem.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.pic_dtb))
                .into(holder.tp);
        holder.titleTv.setText(holder.mItem.getName());
        // Always blanked here, so text from the layout or an earlier bind never shows.
        holder.addressTv.setText("");
        // Values are inserted as strings; e.g. a price of 9.9 shows as ￥9.9, and a sale count of
        // 120 shows the sold label followed by 120+.
        holder.priceTv.setText(String.format("￥%1$s", holder.mItem.getPrice()));
        holder.saleTv.setText(String.format("已卖%1$s+", holder.mItem.getSale_count()));

        // A new listener is attached on every bind; the null check lets the adapter work when
        // built with a null listener.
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
        public MaterielItem mItem;

        public final ImageView tp;
        public final TextView titleTv;//标题
        public final TextView addressTv;//地址
        public final TextView priceTv;//价格
        public final TextView saleTv;//销量

        public ViewHolder(View view) {
            super(view);
            mView = view;

            tp = view.findViewById(R.id.img_item_materielHome_portrait);
            titleTv = view.findViewById(R.id.tv_item_materielHome_title);
            addressTv = view.findViewById(R.id.tv_item_materielHome_des);
            priceTv = view.findViewById(R.id.tv_item_materielHome_price);
            saleTv = view.findViewById(R.id.tv_item_materielHome_sale);

        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
