/*
 * Shows the cities passed in the "city_item" extra as a vertical list with dividers. onCreate
 * sizes the status-bar spacer first, then builds the list. Each city tap goes through the listener
 * field: it opens the county screen with that city's sub-list and writes the city's name and id
 * into the shared DistrictInfo instance. The toolbar back button finishes the screen.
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
import com.galretec.buckle.adapters.CityDistrictAdapter;
import com.galretec.buckle.beans.CityInfo;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnCityItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

public class CityDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which callers put a parcelable ArrayList of CityInfo; the list read under it
     * goes straight to the adapter's addMoreData.
     */
    public static final String Key_City_Item = "city_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_district_choice);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("选择地址");
        ((TextView)findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);
        Intent cityIntent=getIntent();
        ArrayList<CityInfo> cityInfoList=cityIntent.getParcelableArrayListExtra(Key_City_Item);
        RecyclerView recyclerDistrict=findViewById(R.id.recycler_my_districtChoice);
        CityDistrictAdapter cityDistrictAdapter=new CityDistrictAdapter(onCityItemClickListener);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerDistrict.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerDistrict.setLayoutManager(linearLayoutManager);
        recyclerDistrict.setAdapter(cityDistrictAdapter);
        cityDistrictAdapter.addMoreData(cityInfoList);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout linearStatusBar= findViewById(R.id.status_bar);
        //只能是LinearLayout。 RelativeLayout无效
        linearStatusBar.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        // The cast only works if the spacer's parent is a LinearLayout. Its height is set to the
        // system status bar height, so the content starts below the bar.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearStatusBar.getLayoutParams();
        linearParams.height = height;
        linearStatusBar.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.btn_toolbar_back) {
            finish();
        }
    }

    /**
     * Runs on each city tap. The next screen gets the city's sub-list under "county_item". The
     * city's name and id go into the DistrictInfo singleton, so they are still there after this
     * activity finishes.
     */
    private OnCityItemClickListener onCityItemClickListener = new OnCityItemClickListener() {
        @Override
        public void onItemClick(CityInfo cityInfo) {
            Intent intent = new Intent(CityDistrictChoiceActivity.this, CountyDistrictChoiceActivity.class);
            intent.putParcelableArrayListExtra("county_item",cityInfo.getSub());
            startActivity(intent);
            DistrictInfo districtInfo=DistrictInfo.getDistrictInstance();
            districtInfo.setCityName(cityInfo.getName());
            districtInfo.setCityId(cityInfo.getId());
        }
    };

}
