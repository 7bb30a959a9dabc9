/*
 * First screen of the ET address chain. It lists provinces from the intent, and a tap opens
 * ETCityDistrictChoiceActivity with that province's children, then records the province id and
 * name in the shared DistrictInfo. No event is posted and no source value is checked here. Routing
 * by AppConfig.curSourceDistrict happens only in the city and county screens.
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
import com.galretec.buckle.adapters.ETProvinceDistrictAdapter;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnETProvinceItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

/**
 * 请求地区后
 * 显示地区列表
 */
public class ETProvinceDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The caller supplies an ArrayList of ProvinceInfo2 under this key; a missing extra passes
     * null to addMoreData.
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
        //自定义标题栏
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("选择地址");
        TextView back = findViewById(R.id.btn_toolbar_back);
        back.setOnClickListener(this);

        //获取传递过来的省数据
        ArrayList<ProvinceInfo2> districtInfoList = getIntent().getParcelableArrayListExtra(Key_Province_Item);
        //找到相关控件
        RecyclerView recyclerView = findViewById(R.id.recycler_my_districtChoice);
        // The adapter takes the listener field, which is set at construction and so is ready
        // before onCreate.
        ETProvinceDistrictAdapter adapter = new ETProvinceDistrictAdapter(onProvinceItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //在recyleout添加数据
        adapter.addMoreData(districtInfoList);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout mViewStatusBar = findViewById(R.id.status_bar);
        // 添加 View 控制状态栏的高度使 title 不覆盖状态栏
        mViewStatusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mViewStatusBar.setLayoutParams(layoutParams);
    }

    private OnETProvinceItemClickListener onProvinceItemClickListener = new OnETProvinceItemClickListener() {
        @Override
        public void onItemClick(ProvinceInfo2 districtInfoBean) {

            //跳转到下个界面
            Intent intent = new Intent(ETProvinceDistrictChoiceActivity.this, ETCityDistrictChoiceActivity.class);
            // The province's children become the city screen's list, under that screen's own key
            // constant.
            intent.putParcelableArrayListExtra(ETCityDistrictChoiceActivity.Key_City_Item, districtInfoBean.getChildren());
            startActivity(intent);

            //进行地址赋值
            DistrictInfo districtInfo = DistrictInfo.getDistrictInstance();

            // startActivity only queues the launch, so these writes finish on the main thread
            // before the city screen's onCreate runs.
            districtInfo.setProvinceId(districtInfoBean.getId());
            districtInfo.setProvinceName(districtInfoBean.getName());
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_toolbar_back) {
            // The back button is the only view wired to this handler.
            finish();
        }
    }
}
