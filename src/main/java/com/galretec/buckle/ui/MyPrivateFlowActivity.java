/*
 * Shows a two-page swipeable screen whose pages are MyPrivateFlowFragment and
 * MyPrivateFlowFragment2, with a toolbar title and a back button that closes the activity.
 * onCreate inflates the layout, sizes the status-bar placeholder, then wires the widgets.
 * iniWidgets builds parallel fragment and title lists, wraps them in the nested MyPagerAdapter and
 * binds the pager to the TabLayout.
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
import com.galretec.buckle.fragments.MyPrivateFlowFragment;
import com.galretec.buckle.fragments.MyPrivateFlowFragment2;
import com.galretec.buckle.utils.StatusUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyPrivateFlowActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the two init methods, because both look up views by
        // id and would get null otherwise.
        setContentView(R.layout.activity_my_private_flow);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("我的私域流量");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so these two
        // blank tabs are replaced by tabs labelled from list_title.
        TabLayout tabLayout = findViewById(R.id.tabLayout_private_flow);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        ViewPager viewPager = findViewById(R.id.viewPager_private_flow);
        List<Fragment> list_fragment = new ArrayList<>();
        List<String> list_title = new ArrayList<>();

        // The fragment and title lists are parallel: index 0 pairs the first fragment with the
        // first title, and index 1 pairs the second fragment with the second title.
        list_fragment.add(MyPrivateFlowFragment.newInstance("",""));
        list_fragment.add(MyPrivateFlowFragment2.newInstance("",""));

        list_title.add("一级");
        list_title.add("二级");

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(myPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        //获取状态栏高度
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast assumes the placeholder sits in a LinearLayout; giving it the status bar's
        // height pushes the toolbar below the system bar.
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
     * Pager adapter backed by two caller-supplied lists. The page count comes from the titles, so
     * the fragment list needs at least as many entries, or getItem throws
     * IndexOutOfBoundsException.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;
        private List<String> list_Title;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list_fragment,List<String> list_Title) {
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
