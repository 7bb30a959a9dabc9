/*
 * Shows the user's coupons in a three-page pager labelled available, used and expired, each page a
 * MyAvailableCouponFragment. The pages differ only by the integer passed to newInstance: 1, 2 and
 * 3. setupWithViewPager binds the TabLayout to the pager, so the tab labels come from
 * MyPagerAdapter.getPageTitle. Pressing the toolbar back button closes the screen.
 */
package com.galretec.buckle.ui;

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
import com.galretec.buckle.fragments.MyAvailableCouponFragment;
import com.galretec.buckle.utils.StatusUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);

        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("优惠券");
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        TabLayout tablayout = findViewById(R.id.tabLayout_my_coupon);
        // These manually added tabs are cleared when setupWithViewPager rebuilds the tabs from the
        // adapter below.
        TabLayout.Tab tab = tablayout.newTab();
        tablayout.addTab(tab);
        TabLayout.Tab tab2 = tablayout.newTab();
        tablayout.addTab(tab2);

        ViewPager viewPager = findViewById(R.id.viewPager_my_coupon);

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        // The values 1, 2 and 3 line up by index with the available, used and expired titles added
        // just after.
        fragmentList.add(MyAvailableCouponFragment.newInstance(1, ""));
        fragmentList.add(MyAvailableCouponFragment.newInstance(2, ""));
        fragmentList.add(MyAvailableCouponFragment.newInstance(3, ""));
        titleList.add("可用");
        titleList.add("已用");
        titleList.add("已过期");
        // Pages are hosted by the support FragmentManager of this activity.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragmentList, titleList));

        tablayout.setupWithViewPager(viewPager);


    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, MyCouponActivity.this);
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
     * Static pager adapter over caller-supplied lists. Positions index both lists, so fragmentList
     * and list_Title must be the same length and in the same order.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> list_Title;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> list_Title) {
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
            // The page count comes from the title list, here 3, and each position from 0 to 2 is
            // passed to getItem.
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
