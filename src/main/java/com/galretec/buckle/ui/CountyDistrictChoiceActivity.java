/*
 * Lists county-level entries passed in by the intent. A tap writes the chosen county's name and id
 * into the shared DistrictInfo instance. The static curSourceDistrict is then compared with the
 * four Source constants to pick which screen opens next. A DistrictRefreshEvent is posted on the
 * default EventBus after any tap. onCreate inflates the layout first, then sizes the status bar
 * spacer, then wires the toolbar and the list.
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
import com.galretec.buckle.adapters.CountyDistrictAdapter;
import com.galretec.buckle.beans.CountyInfo;
import com.galretec.buckle.beans.DistrictRefreshEvent;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.OnCountyItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 请求地区后显示地区列表
 * 区级数据显示
 */
public class CountyDistrictChoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The caller must put an ArrayList of CountyInfo under this key; if the extra is absent,
     * getParcelableArrayListExtra yields null and that null is handed to addMoreData.
     */
    public static final String Key_County_Item = "county_item";

    /**
     * Being static, it is shared by every instance and keeps its last value between visits. The
     * default -1 matches none of the constants below, so a tap then only stores the county and
     * posts the event, with no screen opened.
     */
    public static int curSourceDistrict = -1;
    //对应以上的数值
    public static final int SourceSellerStation = 0;
    public static final int SourceSellerStationModify = 1;
    public static final int SourceGoodsAddress = 2;
    public static final int SourceSellerStation2 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the two init methods, because findViewById returns null
        // until the views are inflated.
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
        ArrayList<CountyInfo> districtInfoList = getIntent().getParcelableArrayListExtra(Key_County_Item);
        //找到相关控件
        RecyclerView recyclerView = findViewById(R.id.recycler_my_districtChoice);
        // The listener field is initialized when the instance is constructed, before onCreate
        // runs, so it is already non-null when handed to the adapter here.
        CountyDistrictAdapter adapter = new CountyDistrictAdapter(onCountyItemClickListener);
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
        // This cast only works while the status_bar view sits inside a LinearLayout; under a
        // different parent type it would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        mViewStatusBar.setLayoutParams(layoutParams);
    }

    private OnCountyItemClickListener onCountyItemClickListener = new OnCountyItemClickListener() {
        @Override
        public void onItemClick(CountyInfo countyInfo) {

            //进行地址赋值
            DistrictInfo districtInfo = DistrictInfo.getDistrictInstance();

            // Only the county fields are written here; any province or city values already in
            // DistrictInfo are left as they were.
            districtInfo.setCountyName(countyInfo.getName());
            districtInfo.setCountyId(countyInfo.getId());

            // Each branch only starts a screen and does not finish this one, so this list stays on
            // the back stack beneath it.
            if (curSourceDistrict == SourceSellerStation) {
                Intent intent = new Intent(CountyDistrictChoiceActivity.this, SellerShopDecorationActivity.class);
                startActivity(intent);
            } else if (curSourceDistrict == SourceSellerStationModify) {
                Intent intent = new Intent(CountyDistrictChoiceActivity.this, SellerStationedModifyActivity.class);
                startActivity(intent);
            } else if (curSourceDistrict == SourceGoodsAddress) {
                Intent intent = new Intent(CountyDistrictChoiceActivity.this, AddGoodsAddressActivity.class);
                startActivity(intent);
            } else if (curSourceDistrict == SourceSellerStation2) {
                Intent intent = new Intent(CountyDistrictChoiceActivity.this, SellerStationed2Activity.class);
                startActivity(intent);
            }

            //发出更新页面
            EventBus.getDefault().post(new DistrictRefreshEvent());
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the toolbar back button is registered with this listener, so other ids are ignored.
        if (id == R.id.btn_toolbar_back) {
            finish();
        }
    }
}
