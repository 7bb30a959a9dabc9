/*
 * Material mall screen with a toolbar back button and three bottom tabs that swap fragments in one
 * container. It uses the same pattern as the main screen: build a fragment on first use, add it
 * once, hide the others, then move the selected state between buttons. Fragment references survive
 * recreation through saved-state keys. A status-bar spacer is sized at start-up, and a balance
 * request is kept as a subscription that onDestroy cancels.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBillListAdapter;
import com.galretec.buckle.beans.MyBillListData;
import com.galretec.buckle.fragments.MaterielEquipFragment;
import com.galretec.buckle.fragments.MaterielHomeFragment;
import com.galretec.buckle.fragments.MaterielOrderFragment;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 物料商城界面
 *
 */
public class MaterielMallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab buttons in index order: 0 home, 1 equipment, 2 order, matching the values onClick
     * assigns.
     */
    private Button[] mTabs = new Button[3];
    private int index;
    private int currentTabIndex;
    private MaterielHomeFragment homeFragment;
    private MaterielEquipFragment equipFragment;
    private MaterielOrderFragment orderFragment;
    /**
     * Every fragment placed in the container; showFragment hides all entries except the one being
     * shown.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Bundle keys shared by onSaveInstanceState and initSaveInstance; a fragment is restored only
     * if both sides use the same key.
     */
    private static final String HOME_FRAGMENT_KEY = "homeFragment";
    private static final String EQUIP_FRAGMENT_KEY = "equipFragment";
    private static final String ORDER_FRAGMENT_KEY = "orderFragment";
    /**
     * Held so onDestroy can cancel a balance request that is still running.
     */
    private Subscription myMainInfoSubscribe;
    private TextView moneyTv;
    private MyBillListAdapter billListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materiel_mall);
        // Restore runs before iniWidgets, so the default tab click reuses a restored fragment
        // rather than creating another.
        initSaveInstance(savedInstanceState);
        initStatusBar();
        iniWidgets();
    }

    private void initSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fragment manager has already re-attached these fragments; only their references
            // are recovered and listed, since addFragment skips fragments that report isAdded.
            homeFragment = (MaterielHomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
            equipFragment = (MaterielEquipFragment) getSupportFragmentManager().getFragment(savedInstanceState, EQUIP_FRAGMENT_KEY);
            orderFragment = (MaterielOrderFragment) getSupportFragmentManager().getFragment(savedInstanceState, ORDER_FRAGMENT_KEY);
            addToList(homeFragment);
            addToList(equipFragment);
            addToList(orderFragment);
        }
    }

    private void addToList(Fragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    private void addFragment(Fragment fragment) {
        // Skipping fragments already in the manager also keeps the list free of duplicates.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fr_materielMall_container, fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /**
     * Hides each other fragment in its own transaction and commits the show last, so the target
     * ends visible.
     */
    private void showFragment(Fragment fragment) {
        for (Fragment item : fragmentList) {
            if (item != fragment) {
                getSupportFragmentManager().beginTransaction().hide(item).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("物料商城");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);
        mTabs[0] = findViewById(R.id.btn_materielMall_home);
        mTabs[1] = findViewById(R.id.btn_materielMall_equipment);
        mTabs[2] = findViewById(R.id.btn_materielMall_order);

        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);
        mTabs[2].setOnClickListener(this);

        // Clicking the first tab runs onClick, which shows the home fragment and marks that button
        // as selected.
        mTabs[0].performClick();//设置默认页
    }

    /**
     * Makes the spacer view visible and sets its height to the status bar height, so the content
     * below starts under the bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        status_bar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_materielMall_home:
                index = 0;
                StatusUtils.setStatusTextColor(true, this);
                if (homeFragment == null) {
                    homeFragment = MaterielHomeFragment.newInstance("", "");
                }
                addFragment(homeFragment);
                showFragment(homeFragment);
                break;
            case R.id.btn_materielMall_equipment:
                index = 1;
                StatusUtils.setStatusTextColor(true, this);
                if (equipFragment == null) {
                    equipFragment = MaterielEquipFragment.newInstance("", "");
                }
                addFragment(equipFragment);
                showFragment(equipFragment);
                break;
            case R.id.btn_materielMall_order:
                index = 2;
                StatusUtils.setStatusTextColor(true, this);
                if (orderFragment == null) {
                    orderFragment = MaterielOrderFragment.newInstance("", "");
                }
                addFragment(orderFragment);
                showFragment(orderFragment);
                break;
            // Back finishes the screen and returns early, so the tab selection code below is
            // skipped.
            case R.id.btn_toolbar_back:
                finish();
                return;
            default:
        }
        // The previous button is cleared before the new one is set, so tapping the current tab
        // keeps it selected. Example: tapping order from home gives index 2, clears mTabs[0] and
        // selects mTabs[2].
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (homeFragment != null) {
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT_KEY, homeFragment);
        }
        if (equipFragment != null) {
            getSupportFragmentManager().putFragment(outState, EQUIP_FRAGMENT_KEY, equipFragment);
        }
        if (orderFragment != null) {
            getSupportFragmentManager().putFragment(outState, ORDER_FRAGMENT_KEY, orderFragment);
        }
    }

    /**网络：获取我的主要信息*/
    private void getMyMainInfo() {
        // Sends the session token to the balance endpoint on an io thread and delivers the result
        // on the main thread; a failure shows the network error toast.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).myAccountBalance(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyBillListData>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MaterielMallActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyBillListData myMainInfoData) {
                        "0000".equals(myMainInfoData.getStatus());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before super.onDestroy, so its callbacks no longer
        // reach this activity.
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }
        super.onDestroy();
    }
}
