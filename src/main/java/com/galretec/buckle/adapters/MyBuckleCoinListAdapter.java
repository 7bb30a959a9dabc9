/*
 * Shows the history of coin point changes. Each row gets a formatted date, a label chosen from the
 * type code, a signed point change and the account's running point total. refreshAddData replaces
 * the rows, loadMoreAddData appends, and clearData empties; each then calls notifyDataSetChanged.
 * The listener is optional: the no-argument constructor leaves it null, and then row taps do
 * nothing.
 */
package com.galretec.buckle.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.BuckleCoinItem;
import com.galretec.buckle.interfaces.OnBuckleCoinItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MyBuckleCoinListAdapter extends RecyclerView.Adapter<MyBuckleCoinListAdapter.ViewHolder> {

    /**
     * Starts empty. Unlike the other adapters here, no constructor takes an initial list, so rows
     * come only through the data methods.
     */
    private List<BuckleCoinItem> mValues = new LinkedList<>();
    private OnBuckleCoinItemClickListener mListener;

    /**
     * One formatter is shared by every bind. It works to the minute and uses the device's default
     * locale and time zone, so the same timestamp can show differently on different devices.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public MyBuckleCoinListAdapter() {

    }

    public MyBuckleCoinListAdapter(OnBuckleCoinItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Null is ignored, but an empty list clears the rows.
     */
    public void refreshAddData(List<BuckleCoinItem> items){
        if(null == items){
            return;
        }
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void loadMoreAddData(List<BuckleCoinItem> items){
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
                .inflate(R.layout.item_my_coin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The seconds-to-milliseconds step below builds a string, for example "1600000000" becomes
        // "1600000000000". A null or non-numeric create_time makes Long.parseLong throw, which
        // stops this bind.
        holder.mItem = mValues.get(position);

        // create_time is in seconds; append "000" to get milliseconds
        holder.datetimeTv.setText(sdf.format(new Date(Long.parseLong( TextUtils.concat(holder.mItem.getCreate_time(),"000").toString()))));

        String type = holder.mItem.getType();
        // TextUtils.equals accepts null, so a missing type gives an empty title instead of
        // throwing. Only four codes get a label.
        String information = TextUtils.equals(type, "order")?"订单操作":TextUtils.equals(type, "invite")?"邀请奖励":TextUtils.equals(type, "system")?"系统调整":TextUtils.equals(type, "scan")?"扫码支付":"";
        holder.titleTv.setText(information);

        // Only prefix "1" counts as a gain: points "5" shows "+" then a tab then "5" in
        // colorPrimary. Every other value, including null, is shown as a deduction in black.
        if(TextUtils.equals(holder.mItem.getPrefix(), "1")){
            holder.perCountTv.setText(String.format("+\t%1$s", holder.mItem.getPoints()));
            holder.perCountTv.setTextColor(holder.perCountTv.getContext().getColor(R.color.colorPrimary));
        }else{
            holder.perCountTv.setText(String.format("-\t%1$s", holder.mItem.getPoints()));
            holder.perCountTv.setTextColor(Color.BLACK);
        }

        // Shows the account total carried on this entry, not a sum worked out by the adapter.
        holder.allCountTv.setText(String.format("布兜币:\t%1$s", holder.mItem.getAccount_points()));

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
        public final TextView titleTv;
        public final TextView perCountTv;
        public final TextView allCountTv;
        public final TextView datetimeTv;
        public BuckleCoinItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            titleTv  = (TextView)mView.findViewById(R.id.tv_item_myCoin_title);
            perCountTv = (TextView)mView.findViewById(R.id.tv_item_myCoin_perCount);
            allCountTv = (TextView)mView.findViewById(R.id.tv_item_myCoin_allCount);
            datetimeTv = (TextView)mView.findViewById(R.id.tv_item_myCoin_datetime);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
