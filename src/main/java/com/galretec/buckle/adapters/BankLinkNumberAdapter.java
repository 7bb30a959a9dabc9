/*
 * Backs the opening-bank list with UniPayBankNumberInfo rows, and each addMore call replaces them.
 * Every row shows a branch's name and link number. Row views cache their two TextViews in a
 * ViewHolder stored as the view's tag.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.UniPayBankNumberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 开户行列表适配器: the bank branches (name and link number) shown in the opening-bank popup.
 */
public class BankLinkNumberAdapter extends BaseAdapter {

    private final List<UniPayBankNumberInfo> mData = new ArrayList<>();

    /**
     * Shows the branches of the latest answer: each batch replaces the rows before it.
     */
    public void addMore(List<UniPayBankNumberInfo> dataList) {
        // A null batch still clears the list and fires a refresh, so an empty answer leaves no
        // stale branches on screen.
        mData.clear();
        if (dataList != null) {
            mData.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public UniPayBankNumberInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a holder tagged onto it, and a recycled row reads that tag back; this
        // assumes every convertView was made here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_link_number, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UniPayBankNumberInfo item = getItem(position);
        holder.nameTv.setText(item.getLbnk_nm());
        holder.numberTv.setText(item.getLbnk_no());
        return convertView;
    }

    /**
     * Looks each TextView up once per row view rather than on every bind.
     */
    static class ViewHolder {
        final TextView nameTv;
        final TextView numberTv;

        ViewHolder(View view) {
            nameTv = view.findViewById(R.id.tv_item_bankLink_name);
            numberTv = view.findViewById(R.id.tv_item_bankLink_number);
        }
    }
}
