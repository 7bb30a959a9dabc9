/*
 * Shows county entries from the intent. On a tap it stores the county name and id in DistrictInfo,
 * which already holds the province and city when this screen is reached through the province and
 * city lists. When AppConfig.curSourceDistrict is 1 it opens SellerStationed2Activity, and when it
 * is 3 it opens SellerShopDecorationActivity. Each of those two branches posts an
 * ETDistrictRefreshEvent. Any other value stores the county and does nothing more.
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
import com.galretec.buckle.adapters.ETCountyDistrictAdapter;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.ETDistrictRefreshEvent;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnETCountyItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 请求地区后
 * 显示地区列表
 * 区级数据显示
 */
public class ETCountyDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same string as the key in CountyDistrictChoiceActivity; ETCityDistrictChoiceActivity fills
     * it through this constant.
     */
    public static final String Key_County_Item = "county_item";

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

        //获取传递过来的区级数据
        ArrayList<CountyInfo2> districtInfoList = getIntent().getParcelableArrayListExtra(Key_County_Item);
        //找到相关控件
        RecyclerView recyclerView = findViewById(R.id.recycler_my_districtChoice);
        // The listener field is set at construction, so it is non-null when passed to the adapter.
        ETCountyDistrictAdapter adapter = new ETCountyDistrictAdapter(onCountyItemClickListener);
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
        // The cast needs the status_bar view to sit in a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mViewStatusBar.setLayoutParams(layoutParams);
    }

    private OnETCountyItemClickListener onCountyItemClickListener = new OnETCountyItemClickListener() {
        @Override
        public void onItemClick(CountyInfo2 countyInfo) {

            //进行地址赋值
            DistrictInfo districtInfo = DistrictInfo.getDistrictInstance();

            districtInfo.setCountyName(countyInfo.getName());
            districtInfo.setCountyId(countyInfo.getId());

            // Coming from ETCityDistrictChoiceActivity, values 0 and 2 never reach this screen,
            // because that screen routes them elsewhere; only the remaining values arrive, and of
            // those just 1 and 3 act.
            if (AppConfig.curSourceDistrict == 1) {
                Intent intent = new Intent(ETCountyDistrictChoiceActivity.this, SellerStationed2Activity.class);
                startActivity(intent);

                //发出更新页面
                EventBus.getDefault().post(new ETDistrictRefreshEvent());
            } else if (AppConfig.curSourceDistrict == 3){
                //跳转到设置界面
                Intent intent = new Intent(ETCountyDistrictChoiceActivity.this, SellerShopDecorationActivity.class);
                // The started screen sits on top of the province, city and county lists, which all
                // stay open on the back stack.
                startActivity(intent);

                //发出更新页面
                EventBus.getDefault().post(new ETDistrictRefreshEvent());
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_toolbar_back) {
            finish();
        }
    }
}
