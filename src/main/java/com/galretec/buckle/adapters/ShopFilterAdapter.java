/*
 * Backs a single-choice shop filter list where each row shows a filter name and a checkbox.
 * checkSelectedItem flags one item and redraws the list. getView then colours the chosen row blue
 * and shows its check icon, while other rows get black text and no icon. Row views are reused
 * through a ViewHolder kept in the tag, which keeps the checkbox's original icon so it can be
 * restored.
 */
package com.galretec.buckle.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.ShopFilterItem;

import java.util.ArrayList;
import java.util.List;

public class ShopFilterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ShopFilterItem> mData = new ArrayList<>();
    private Context context;

    public ShopFilterAdapter(Context context) {
        this.context = context;
    }

    public void addMore( List<ShopFilterItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            mData.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike clear, this does not notify the view, so rows on screen stay until the next redraw.
     */
    public void clearData() {
        if (!mData.isEmpty()){
            mData.clear();
        }
    }

    /**
     * Any index outside 0..size-1 leaves no item flagged; either way the list redraws.
     */
    public void checkSelectedItem(int selectedPosition) {
        int size = mData.size();
        for(int i = 0; i < size; i++) {
            ShopFilterItem item = mData.get(i);
            if (selectedPosition == i) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mData != null && !mData.isEmpty()) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Created once from the first context passed in and reused for every later row.
     */
    private LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ShopFilterItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_shop_filter, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopFilterItem item = getItem(position);
        holder.filterNameTv.setText(item.getFilterName());
        // Both branches set colour and icon because a reused row may still carry the other state.
        if (item.isSelected()){
            // The getColor overload that takes a theme needs API level 23 or higher; a null theme
            // resolves the plain colour resource.
            holder.filterNameTv.setTextColor(context.getResources().getColor(R.color.colorBlueFont,null));
            holder.checkBox.setButtonDrawable(holder.checkDrawable);
        }else {
            holder.filterNameTv.setTextColor(context.getResources().getColor(R.color.colorBlackFont,null));
            holder.checkBox.setButtonDrawable(null);
        }
        holder.checkBox.setChecked(item.isSelected());
        return convertView;
    }

    static class ViewHolder{
        TextView filterNameTv;
        CheckBox checkBox;
        Drawable checkDrawable;
        public ViewHolder(View view) {
            filterNameTv = view.findViewById(R.id.tv_filter_shop_item_name);
            checkBox = view.findViewById(R.id.chk_filter_shop_item_select);
            // Saved when the holder is created, before getView can null it, so selected rows can
            // get the icon back.
            checkDrawable = checkBox.getButtonDrawable();
        }
    }

}
