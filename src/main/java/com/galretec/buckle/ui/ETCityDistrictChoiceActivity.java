/*
 * Lists city entries from the intent and stores the tapped city's name and id in the shared
 * DistrictInfo. AppConfig.curSourceDistrict then picks the route. A value of 0 opens the bank card
 * screen and 2 opens SellerStationed2Activity, each followed by a SettleCardDistrictRefreshEvent.
 * Any other value passes the city's children on to ETCountyDistrictChoiceActivity for a county
 * pick. ETProvinceDistrictChoiceActivity starts this screen with a CityInfo2 list under
 * Key_City_Item.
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

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.ETCityDistrictAdapter;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.SettleCardDistrictRefreshEvent;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnETCityItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 请求地区后显示地区列表
 * 市级数据显示
 */
public class ETCityDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the ArrayList of CityInfo2 extra; if it is missing, null goes to addMoreData.
     */
    public static final String Key_City_Item = "city_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is inflated before the status bar and widgets are looked up by id.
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

        //获取传递过来的市级数据
        ArrayList<CityInfo2> districtInfoList = getIntent().getParcelableArrayListExtra(Key_City_Item);
        //找到相关控件
        RecyclerView recyclerView = findViewById(R.id.recycler_my_districtChoice);
        // The adapter reports taps through the listener field declared below, which already exists
        // by the time onCreate runs.
        ETCityDistrictAdapter adapter = new ETCityDistrictAdapter(onCityItemClickListener);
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
        // The cast assumes the status_bar view's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mViewStatusBar.setLayoutParams(layoutParams);
    }

    private OnETCityItemClickListener onCityItemClickListener = new OnETCityItemClickListener() {
        @Override
        public void onItemClick(CityInfo2 cityInfo) {

            //进行地址赋值
            DistrictInfo districtInfo = DistrictInfo.getDistrictInstance();

            districtInfo.setCityName(cityInfo.getName());
            districtInfo.setCityId(cityInfo.getId());
            //城市界面判断比较特殊
            //如果是结算卡入口
            if (AppConfig.curSourceDistrict == 0) {
                Intent intent = new Intent(ETCityDistrictChoiceActivity.this, AddBankCardActivity.class);
                startActivity(intent);

                //发出更新页面
                EventBus.getDefault().post(new SettleCardDistrictRefreshEvent());
            } else if (AppConfig.curSourceDistrict == 2) {
                Intent intent = new Intent(ETCityDistrictChoiceActivity.this, SellerStationed2Activity.class);
                startActivity(intent);

                //发出更新页面
                EventBus.getDefault().post(new SettleCardDistrictRefreshEvent());
            } else {
                //跳转到下个界面
                Intent intent = new Intent(ETCityDistrictChoiceActivity.this, ETCountyDistrictChoiceActivity.class);
                // The children are sent under the county screen's own key constant, so the sender
                // and the receiver read the same "county_item" string.
                intent.putParcelableArrayListExtra(ETCountyDistrictChoiceActivity.Key_County_Item, cityInfo.getChildren());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finishing returns to whichever screen started this one, such as the province list.
        if (id == R.id.btn_toolbar_back) {
            finish();
        }
    }
}
