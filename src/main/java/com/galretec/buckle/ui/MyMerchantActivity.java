/*
 * Hosts a two-page tabbed screen titled 我的商户, where each page is a MyMerchantFragment created with
 * empty arguments. A ViewPager driven by MyPagerAdapter supplies the pages. The TabLayout is bound
 * to that pager, so tapping a tab and swiping both switch pages, and the tab labels come from the
 * adapter's titles.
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

public class MyMerchantActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_merchant);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("我的商户");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_my_merchant);
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_my_merchant);
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        MyMerchantFragment merchantFragment1 = MyMerchantFragment.newInstance("","");
        MyMerchantFragment merchantFragment2 = MyMerchantFragment.newInstance("","");
        fragmentList.add(merchantFragment1);
        fragmentList.add(merchantFragment2);
        // Titles are added in the same order as the fragments: position 0 is 推荐 and position 1 is
        // 赠送, and each becomes a tab label.
        titleList.add("推荐");
        titleList.add("赠送");
        // The activity's support FragmentManager owns the page fragments.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),fragmentList,titleList);
        viewPager.setAdapter(pagerAdapter);
        //tabLayout与ViewPage绑定，否则无法切换
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Sets the status_bar placeholder visible and sizes it to the system status bar height, so the
     * toolbar sits below the status bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Serves a fixed fragment list to a ViewPager, with titles taken by position from a parallel
     * list.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titleList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list,List<String> titles) {
            super(fm);
            fragmentList = list;
            titleList = titles;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            // The page count comes from the title list while getItem indexes the fragment list, so
            // both lists must have the same length. A shorter fragment list would throw when a
            // page past its end is requested.
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
