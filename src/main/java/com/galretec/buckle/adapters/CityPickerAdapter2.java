package com.galretec.buckle.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.interfaces.OnCityPickerItemClickListener;
import com.galretec.buckle.widgets.IphoneTreeView;

import java.util.ArrayList;

/**
 * The province/city/county picker of CityPickerAdapter for an IphoneTreeView, whose pinned header
 * shows the province that is open at the top of the list.
 */
public class CityPickerAdapter2 extends CityPickerAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

    public CityPickerAdapter2(Context context, OnCityPickerItemClickListener listener, IphoneTreeView treeView, ArrayList<ProvinceInfo2> data) {
        super(context, listener);
        addAndSetAllData(data);
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition) {
        ((TextView) header.findViewById(R.id.tv_cityPicker_province)).setText(getGroup(groupPosition).getName());
    }
}
