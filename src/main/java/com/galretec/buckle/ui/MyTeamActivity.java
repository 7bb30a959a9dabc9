/*
 * Shows a team screen with a toolbar, areas for direct and indirect member counts, and a vertical
 * RecyclerView of profit rows. onCreate inflates the layout, sizes the status-bar placeholder and
 * wires the widgets. The list is filled from getStores, which builds ten identical sample entries.
 * Row clicks go to onMyTeamProfitItemClickListener, whose handler does nothing.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyTeamProfitListAdapter;
import com.galretec.buckle.beans.MyTeamProfitInfo;
import com.galretec.buckle.interfaces.OnMyTeamProfitItemClickListener;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;
import java.util.List;

public class MyTeamActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("我的团队");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        LinearLayout direct_person = findViewById(R.id.lnr_myTeam_directLayout);
        TextView directPersonNumber = findViewById(R.id.tv_myTeam_directPerson);
        LinearLayout indirect_person = findViewById(R.id.lnr_myTeam_indirectLayout);
        TextView indirectPersonNumber = findViewById(R.id.tv_myTeam_indirectPerson);
        direct_person.setOnClickListener(this);
        indirect_person.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_myTeam_profit);

        // The listener field is assigned by its initializer when the activity object is
        // constructed, before onCreate runs, so the adapter receives a non-null listener here.
        MyTeamProfitListAdapter storeListAdapter = new MyTeamProfitListAdapter(getStores(), onMyTeamProfitItemClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Without a layout manager, a RecyclerView lays out no rows. The vertical
        // LinearLayoutManager stacks the profit rows top to bottom.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(storeListAdapter);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        //获取状态栏高度
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast requires the placeholder to sit inside a LinearLayout. Setting its height to
        // the status bar height keeps the toolbar clear of the system bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        status_bar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * 模拟数据
     */
    private List<MyTeamProfitInfo> getStores() {
        List<MyTeamProfitInfo> stores = new ArrayList<>();
        // Each of the ten passes creates a new object with the same name, date and profit "5.00",
        // so the list shows ten identical rows.
        for (int i = 0; i < 10; i++) {
            MyTeamProfitInfo storeInfo = new MyTeamProfitInfo();
            storeInfo.setName("汤姆家的牛排");
            storeInfo.setTime("2020-08-14");
            storeInfo.setProfit("5.00");
            stores.add(storeInfo);
        }
        return stores;
    }

    /**
     * Handler passed to the profit list adapter; its body is empty, so tapping a row changes
     * nothing.
     */
    private OnMyTeamProfitItemClickListener onMyTeamProfitItemClickListener = new OnMyTeamProfitItemClickListener() {
        @Override
        public void onItemClick(MyTeamProfitInfo myTeamProfitInfo) {
        }
    };
}
