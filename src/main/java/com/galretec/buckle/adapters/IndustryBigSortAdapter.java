/*
 * Feeds a list view with top-level industry entries, one row per entry showing its name. The
 * selected entry gets a different text colour and a visible flag view. Data arrives through
 * addMore, which appends, and clear empties it; both notify the list. toggleSelectedPosition keeps
 * at most one entry flagged, and getView reads that flag on each bind, so the selection follows
 * the data rather than recycled rows.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.IndustryParentInfo;

import java.util.ArrayList;
import java.util.List;

public class IndustryBigSortAdapter extends BaseAdapter {

    /**
     * Created empty and only changed in place; addMore appends rather than replaces, so repeated
     * loads pile up rows unless clear runs first.
     */
    private List<IndustryParentInfo> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public void addMore(List<IndustryParentInfo> data) {
        if (data != null && !data.isEmpty()) {
            this.mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches the inflater from the first context it is given and reuses it for every later row.
     */
    private LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;

    }

    /**
     * Selects only the entry at position and unselects the rest; e.g. with 3 entries and position
     * 1, indexes 0 and 2 end up unselected. An out-of-range position unselects all. There is no
     * notify here, so rows change colour only when the list is next refreshed.
     */
    public void toggleSelectedPosition(int position) {
        int cnt = mData.size();
        for (int i = 0; i < cnt; i++) {
            if (position == i) {
                mData.get(i).setSelected(true);
            } else {
                mData.get(i).setSelected(false);
            }
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IndustryParentInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated and tagged, so the cast below never sees an untagged view.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.item_big_sort, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IndustryParentInfo industryParentInfo = getItem(position);

        holder.titleTv.setText(industryParentInfo.getName());

        if (industryParentInfo.isSelected()) {
            holder.titleTv.setTextColor(parent.getContext().getColor(R.color.colorBlackFont1));
            holder.viewFlag.setVisibility(View.VISIBLE);
        } else {
            holder.titleTv.setTextColor(parent.getContext().getColor(R.color.colorBlackFont));
            // INVISIBLE rather than GONE keeps the flag's space, so row text stays aligned whether
            // or not the entry is selected.
            holder.viewFlag.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView titleTv;
        View viewFlag;

        public ViewHolder(View view) {
            titleTv = view.findViewById(R.id.tv_consult_big_name);
            viewFlag = view.findViewById(R.id.flagView);
        }
    }

}
