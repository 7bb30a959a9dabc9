/*
 * Shows a two-tab product screen whose pages are two separate MyMerchantFragment instances, with a
 * toolbar title and a back button that finishes the activity. onCreate inflates the layout, sizes
 * the status-bar placeholder, then builds fragment and title lists. It passes these to
 * MyMerchantActivity.MyPagerAdapter and binds the pager to the tab bar.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galretec.buckle.R;
import com.galretec.buckle.fragments.MyMerchantFragment;
import com.galretec.buckle.utils.StatusUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyProductActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("我的商品");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        // setupWithViewPager below replaces these two blank tabs with tabs named by the adapter's
        // page titles.
        TabLayout tabLayout = findViewById(R.id.tabLayout_my_merchant);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        ViewPager viewPager = findViewById(R.id.viewPager_my_merchant);
        List<Fragment> list_fragment = new ArrayList<>();
        List<String> list_title = new ArrayList<>();

        // Two distinct instances are created so each page owns its own fragment. Both receive the
        // same two empty-string arguments.
        list_fragment.add(MyMerchantFragment.newInstance("",""));
        list_fragment.add(MyMerchantFragment.newInstance("",""));

        list_title.add("价格");
        list_title.add("销量");

        // The lists and this activity's fragment manager are handed to the adapter nested in
        // MyMerchantActivity. The page count and tab labels come from list_title.
        MyMerchantActivity.MyPagerAdapter myPagerAdapter = new MyMerchantActivity.MyPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(myPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        //获取状态栏高度
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast requires the placeholder's parent to be a LinearLayout. Its height is set to
        // the measured status bar height so the content starts below that bar.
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
     * List-backed pager adapter: the page count is the title list's size, and getItem and
     * getPageTitle index the two lists by the same position. The fragment list must be at least as
     * long as the title list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> list_Title;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list_fragment, List<String> list_Title) {
            super(fm);
            this.fragmentList = list_fragment;
            this.list_Title=list_Title;
        }

        @Override
        public Fragment getItem(int position)
        { return fragmentList.get(position);
        }

        @Override
        public int getCount() { return list_Title.size(); }

        @Override
        public CharSequence getPageTitle(int position) { return list_Title.get(position); }
    }
}
