/*
 * Shows the coin count handed over by the caller, above a three-page pager of MyBuckleCoinFragment
 * lists labelled all, income and expense. The count is displayed as the raw string extra, with no
 * parsing. The pages differ only by the first argument passed to newInstance: "", "1" and "2".
 * setupWithViewPager ties the TabLayout to the pager, so each tab title comes from
 * MyPagerAdapter.getPageTitle.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galretec.buckle.R;
import com.galretec.buckle.fragments.MyBuckleCoinFragment;
import com.galretec.buckle.utils.StatusUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyBuckleCoinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the coin count as a String.
     */
    public static final String Key_BuckleCoin_Count = "buckle-coin-count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_buckle_coin);

        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("我的布兜币");
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        TextView coinCountTv = findViewById(R.id.tv_myCoin_count);
        Intent intent0 = getIntent();
        // If the extra is missing this is null, and TextView.setText(null) shows empty text.
        String coinCount0 = intent0.getStringExtra(Key_BuckleCoin_Count);
        coinCountTv.setText(coinCount0);

        TabLayout tablayout = findViewById(R.id.tabLayout_my_coin);
        // The tabs added here are replaced once setupWithViewPager runs below, because it rebuilds
        // the tabs from the adapter's page titles.
        TabLayout.Tab tab = tablayout.newTab();
        tablayout.addTab(tab);
        TabLayout.Tab tab2 = tablayout.newTab();
        tablayout.addTab(tab2);

        ViewPager viewPager = findViewById(R.id.viewPager_my_coin);

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        // The fragment order must match titleList order: index 0 uses filter "", index 1 uses "1"
        // and index 2 uses "2".
        fragmentList.add(MyBuckleCoinFragment.newInstance("", ""));
        fragmentList.add(MyBuckleCoinFragment.newInstance("1", ""));
        fragmentList.add(MyBuckleCoinFragment.newInstance("2", ""));
        titleList.add("全部");
        titleList.add("收入");
        titleList.add("支出");
        // The activity's support FragmentManager hosts the pages, so the fragments follow the
        // activity's lifecycle.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));

        tablayout.setupWithViewPager(viewPager);


    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, MyBuckleCoinActivity.this);
        LinearLayout statusLayout = findViewById(R.id.status_bar);
        statusLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
        statusParams.height = statusBarHeight;
        statusLayout.setLayoutParams(statusParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_toolbar_back) {
            finish();
        }

    }


    /**
     * Pager adapter over fixed lists built by the caller. getItem indexes fragmentList while
     * getCount uses list_Title's size, so both lists must have the same length.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> list_Title;

        public MyPagerAdapter(FragmentManager fm,List<Fragment> fragmentList, List<String> list_Title) {
            super(fm);
            this.fragmentList = fragmentList;
            this.list_Title = list_Title;

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Three titles give three pages. A fragment list shorter than the title list would
            // make getItem throw an IndexOutOfBoundsException.
            return list_Title.size();
        }

        //重写这个方法，将设置每个Tab的标题
        @Override
        public CharSequence getPageTitle(int position) {
            return list_Title.get(position);
        }

        // Pages are kept alive; nothing is destroyed when swiping away
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
