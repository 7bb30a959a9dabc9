/*
 * Backs the pay-method popup's ListView, showing each method's icon, name and radio state, and
 * tracks the choice in the items' own selected flags. checkSelectedOne sets the flags and redraws,
 * getSelectedOne reads them back, so the selection lives in the PayMethod objects rather than in
 * the adapter.
 */
package com.galretec.buckle.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.PayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择适配器 (the list of the pay-method popup): one row a method, one of them selected.
 */
public class PayMethodChoiceAdapter extends BaseAdapter {

    private List<PayMethod> mValues = new ArrayList<>();

    public void addMore(List<PayMethod> items) {
        if (items != null && !items.isEmpty()) {
            mValues.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Selects the row at the position and clears every other one.
     */
    public void checkSelectedOne(int position) {
        for (int i = 0; i < mValues.size(); i++) {
            // One pass sets every flag, so at most one stays selected; a position outside the
            // list, such as -1, clears them all.
            mValues.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The selected method, or null when none is.
     */
    public PayMethod getSelectedOne() {
        // Returns the first selected item; flags already set on appended items are kept, so more
        // than one may be true until checkSelectedOne runs.
        for (PayMethod item : mValues) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public PayMethod getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; every field is set below either way, so a
        // reused row never keeps an earlier method's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_method_choice, parent, false);
        }
        PayMethod item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_item_payMethod_icon)).setImageResource(item.getIconID());
        ((TextView) convertView.findViewById(R.id.tv_item_payMethod_name)).setText(item.getPayMethodName());
        ((RadioButton) convertView.findViewById(R.id.rb_item_payMethod_sel)).setChecked(item.isSelected());
        return convertView;
    }
}
