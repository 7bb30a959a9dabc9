/*
 * Main screen with four bottom tab buttons, each showing its own fragment in one container. A
 * click builds the fragment on first use, adds it once and hides all the others. The click then
 * moves the selected state from the previous button to the new one. Fragment references are saved
 * and restored by key so recreated fragments are reused. The back key needs a second press within
 * five seconds to close the screen.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galretec.buckle.R;
import com.galretec.buckle.fragments.FriendFragment;
import com.galretec.buckle.fragments.HomeFragment;
import com.galretec.buckle.fragments.MallFragment;
import com.galretec.buckle.fragments.MeFragment;
import com.galretec.buckle.services.ConfigIntentService;
import com.galretec.buckle.utils.StatusUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** 按钮组 */
    private Button mTabs[] = new Button[4];

    /** 界面索引 */
    private int index;
    /** 当前界面索引 */
    private int currentTabIndex;
    /** 界面碎片 */
    private HomeFragment homeFragment;
    /**
     * Tab fragments, each created on first selection and kept for reuse.
     */
    private MallFragment mallFragment;
    private FriendFragment friendFragment;
    private MeFragment meFragment;
    /** 是否双击 */
    private boolean isDoubleClick;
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
    private static final String MALL_FRAGMENT_KEY = "mallFragment";
    private static final String FRIEND_FRAGMENT_KEY = "friendFragment";
    private static final String ME_FRAGMENT_KEY = "meFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusUtils.setStatusBar(this, false, false);
        // Restore runs before initWidgets, so the default tab click reuses a restored fragment
        // instead of creating a duplicate.
        initSaveInstance(savedInstanceState);
        initWidgets();

        // Runs on every creation, including recreation after a configuration change.
        ConfigIntentService.startActionBaz(this, "", "");
    }

    private void initSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The fragment manager has already re-attached these fragments; only their references
            // are recovered and listed, since addFragment skips fragments that report isAdded.
            homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
            mallFragment = (MallFragment) getSupportFragmentManager().getFragment(savedInstanceState, MALL_FRAGMENT_KEY);
            friendFragment = (FriendFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRIEND_FRAGMENT_KEY);
            meFragment = (MeFragment) getSupportFragmentManager().getFragment(savedInstanceState, ME_FRAGMENT_KEY);
            addToList(homeFragment);
            addToList(mallFragment);
            addToList(friendFragment);
            addToList(meFragment);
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
            getSupportFragmentManager().beginTransaction().add(R.id.fr_main_container, fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /**
     * Hides each other fragment in its own transaction, then commits the show last so the target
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

    /** 初始化组件 */
    private void initWidgets() {
        // The array order fixes each tab's index: 0 home, 1 mall, 2 friend, 3 me, matching the
        // values onClick assigns.
        mTabs[0] = findViewById(R.id.btn_menu_home);
        mTabs[1] = findViewById(R.id.btn_menu_mall);
        mTabs[2] = findViewById(R.id.btn_menu_friend);
        mTabs[3] = findViewById(R.id.btn_menu_me);

        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);
        mTabs[2].setOnClickListener(this);
        mTabs[3].setOnClickListener(this);

        mTabs[0].performClick();//设置默认页
    }

    /** 按钮事件 */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_home:
                // Each tab sets its own status-bar text colour: the home and me tabs pass false,
                // the mall and friend tabs pass true.
                index = 0;
                StatusUtils.setStatusTextColor(false, this);
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance("", "");
                }
                addFragment(homeFragment);
                showFragment(homeFragment);
                //刷新
                homeFragment.performRefresh();
                break;
            case R.id.btn_menu_mall:
                index = 1;
                StatusUtils.setStatusTextColor(true, this);
                if (mallFragment == null) {
                    mallFragment = MallFragment.newInstance("", "");
                }
                addFragment(mallFragment);
                showFragment(mallFragment);
                break;
            case R.id.btn_menu_friend:
                index = 2;
                StatusUtils.setStatusTextColor(true, this);
                if (friendFragment == null) {
                    friendFragment = FriendFragment.newInstance("", "");
                }
                addFragment(friendFragment);
                showFragment(friendFragment);
                break;
            case R.id.btn_menu_me:
                index = 3;
                StatusUtils.setStatusTextColor(false, this);
                if (meFragment == null) {
                    meFragment = MeFragment.newInstance("", "");
                }
                addFragment(meFragment);
                showFragment(meFragment);
                meFragment.performRefresh();
                break;
            default:
        }
        // The previous button is cleared before the new one is set, so a repeated tap on the same
        // tab leaves it selected. Example: tapping me from home gives index 3, clears mTabs[0],
        // selects mTabs[3] and stores 3. An unmatched id leaves index unchanged, so the selection
        // stays as it was.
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
        if (mallFragment != null) {
            getSupportFragmentManager().putFragment(outState, MALL_FRAGMENT_KEY, mallFragment);
        }
        if (friendFragment != null) {
            getSupportFragmentManager().putFragment(outState, FRIEND_FRAGMENT_KEY, friendFragment);
        }
        if (meFragment != null) {
            getSupportFragmentManager().putFragment(outState, ME_FRAGMENT_KEY, meFragment);
        }
    }

    /**连续按两次返回键退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press sets the flag, shows a hint and starts a timer that clears the flag
        // after 5000 ms. A second press before then finishes the activity. Returning true stops
        // the default back handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDoubleClick) {
                finish();
            } else {
                isDoubleClick = true;
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isDoubleClick = false;
                        // The timer runs its task on its own thread; cancelling it after the
                        // single run lets that thread end.
                        timer.cancel();
                    }
                }, 5000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view handles is reported as consumed.
        return true;
    }
}
