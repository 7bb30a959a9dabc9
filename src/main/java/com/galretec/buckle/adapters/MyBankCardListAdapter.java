/*
 * Shows a user's bank cards in a RecyclerView: each row gets the bank name, a masked card number
 * and a label that appears only on the default card. Callers fill the list with refreshAddData
 * (replace), loadMoreAddData (append) or clearData, and each of these calls notifyDataSetChanged
 * so the whole list redraws. Row taps and taps on the row's "more" view are passed to the
 * OnMyBankCardItemClickListener as onItemClick and onItemDeleteClick, each with the card bound to
 * that row.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.interfaces.OnMyBankCardItemClickListener;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.OnClickEvent;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardListAdapter extends RecyclerView.Adapter<MyBankCardListAdapter.ViewHolder> {

    /**
     * Backing rows. The two-argument constructor puts the caller's own list here, so later
     * refresh, append and clear calls change that list as well.
     */
    private List<BankCardItem> mValues = new ArrayList<>();
    private final OnMyBankCardItemClickListener mListener;

    public MyBankCardListAdapter(OnMyBankCardItemClickListener listener) {
        mListener = listener;
    }

    public MyBankCardListAdapter(List<BankCardItem> items, OnMyBankCardItemClickListener listener) {
        mListener = listener;
        mValues = items;
    }

    /**
     * A null or empty argument returns early, so an empty result keeps the rows already shown;
     * clearData is the only way to empty the list.
     */
    public void refreshAddData(List<BankCardItem> items){
        if(null == items || items.isEmpty()){
            return;
        }
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
    }

    public void loadMoreAddData(List<BankCardItem> items){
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
                .inflate(R.layout.item_mybanke_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.bankNameTv.setText(holder.mItem.getBank_name());
        holder.bankCardNumberTv.setText(TDevice.hideCardNumber(holder.mItem.getBank_num()));
        // Only the exact string "1" marks the default card. Any other value, including null, sets
        // an empty label so a recycled row does not keep the previous card's label.
        if("1".equals(holder.mItem.getIs_default())){
            holder.defaultWithdrawTv.setText("默认提现卡");
        }else{
            holder.defaultWithdrawTv.setText("");
        }

        // The click reads holder.mItem when the tap happens, not when the listener is set, so a
        // recycled holder always reports the card it currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(holder.mItem);
                }
            }
        });

        // This click goes through OnClickEvent with 900 and singleClick, separate from the row
        // click; it sends the same item to the delete callback.
        holder.moreTv.setOnClickListener(new OnClickEvent(900) {
            @Override
            public void singleClick(View v) {
                if (null != mListener) {
                    mListener.onItemDeleteClick(holder.mItem);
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
        public final TextView bankNameTv;
        public final TextView moreTv;
        public final TextView bankCardNumberTv;
        public final TextView defaultWithdrawTv;
        public BankCardItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            bankNameTv  = (TextView)mView.findViewById(R.id.tv_item_bankCard_bankName);
            moreTv = (TextView)mView.findViewById(R.id.tv_item_bankCard_more);
            bankCardNumberTv = (TextView)mView.findViewById(R.id.tv_item_bankCard_bankNumber);
            defaultWithdrawTv = (TextView)mView.findViewById(R.id.tv_item_bankCard_isDefaultWithdraw);
        }

        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
