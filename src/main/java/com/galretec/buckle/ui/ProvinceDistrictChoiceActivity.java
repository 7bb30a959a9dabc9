/*
 * Shows the list of provinces that the launching intent carries in a vertical list with dividers,
 * after first sizing a spacer view to the status bar height. Tapping a province opens the city
 * choice screen with that province's sub-list. It also records the province's id and name in the
 * shared DistrictInfo instance, so the choice is kept after this screen. The toolbar back button
 * only finishes the activity.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.ProvinceDistrictAdapter;
import com.galretec.buckle.beans.ProvinceInfo;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnProvinceItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

public class ProvinceDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must put an ArrayList of ProvinceInfo; iniWidgets
     * reads it once, and the list is never reloaded while the screen is open.
     */
    public static final String Key_Province_Item = "province_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_district_choice);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView myDistrictTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        myDistrictTitle.setText("选择地址");
        TextView backBar = (TextView) findViewById(R.id.btn_toolbar_back);
        backBar.setOnClickListener(this);

        Intent dataIntent = getIntent();
        // The provinces arrive as Parcelables, so this list is a copy rebuilt from the intent, not
        // the caller's own objects.
        ArrayList<ProvinceInfo> dataList = dataIntent.getParcelableArrayListExtra(Key_Province_Item);

        RecyclerView recyclerView = findViewById(R.id.recycler_my_districtChoice);
        ProvinceDistrictAdapter adapter = new ProvinceDistrictAdapter(onProvinceItemClickListener);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(this);
        myLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//设置每一项item底部带分割线
        recyclerView.setLayoutManager(myLayoutManager);
        recyclerView.setAdapter(adapter);
        // Rows are handed to the adapter only after it and the layout manager are attached, so the
        // first layout pass already has the data.
        adapter.addMoreData(dataList);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusView = findViewById(R.id.status_bar);
        statusView.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast holds only while status_bar sits inside a LinearLayout; the height set here
        // makes the spacer exactly as tall as the system status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        params.height = statusBarHeight;
        statusView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Initialised during construction, before onCreate runs, so the adapter created in iniWidgets
     * always receives a non-null listener.
     */
    private OnProvinceItemClickListener onProvinceItemClickListener = new OnProvinceItemClickListener() {
        @Override
        public void onItemClick(ProvinceInfo data) {
            Intent cityIntent = new Intent(ProvinceDistrictChoiceActivity.this, CityDistrictChoiceActivity.class);
            // The province's sub-list becomes the city screen's data; this activity is not
            // finished, so going back from the city screen returns here.
            cityIntent.putParcelableArrayListExtra("city_item", data.getSub());
            startActivity(cityIntent);

            // startActivity only queues the launch, so these values are stored before the city
            // screen's onCreate runs.
            DistrictInfo provinceInstance = DistrictInfo.getDistrictInstance();
            provinceInstance.setProvinceId(data.getId());
            provinceInstance.setProvinceName(data.getName());
        }
    };

}
