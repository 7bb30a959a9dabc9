/*
 * Shows CollectMoneyItem rows in a sticky-header list split by month. Each row is filled by
 * CollectMoneyRecordAdapter.bind, and the header comes from the item's groupID and groupTitle.
 * Loading follows the same replace-or-append rules as the day list.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.CollectMoneyItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 收款记录列表适配器 grouped by month: each item's groupID is its header, headed by its
 * groupTitle (yyyy-MM).
 */
public class CollectMoneyRecordAdapter2 extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    private List<CollectMoneyItem> mValues = new ArrayList<>();

    public CollectMoneyRecordAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list keeps the old rows; an empty list clears them.
     */
    public void refreshAddData(List<CollectMoneyItem> data) {
        if (data != null) {
            mValues.clear();
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void loadMoreAddData(List<CollectMoneyItem> data) {
        if (data != null && !data.isEmpty()) {
            mValues.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public CollectMoneyItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in full by bind, so nothing from its previous item remains.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_collect_money_record, parent, false);
        CollectMoneyRecordAdapter.bind(view, getItem(position));
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_collect_money_record_header, parent, false);
        TextView monthTv = view.findViewById(R.id.tv_item_collectMoney_month);
        // The title is read from whichever row position the list asks about; every row of one
        // month is expected to carry the same title.
        monthTv.setText(getItem(position).getGroupTitle());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Sections are runs of neighbouring rows with equal ids, so items must arrive grouped by
        // month; a month split in two gets two headers.
        return getItem(position).getGroupID();
    }
}
