/*
 * Hosts the login and register tabs used to link a QQ or WeChat openid to an account, and swaps
 * two fragments in one container. The openids arrive as intent extras. When the login fragment
 * reports success through onLoginBindSuccess, the activity sends a QQ or WeChat bind, stores the
 * openid locally, reloads the profile and restarts on the main screen. Both requests share one
 * loading dialog and are held as subscriptions that onDestroy cancels. Fragment references are
 * saved and restored by key, so tab switching reuses fragments the system recreated.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.fragments.LoginBindFragment;
import com.galretec.buckle.fragments.RegisterBindFragment;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 登录与绑定界面
 *
 */
public class LoginAndBindActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
        , View.OnClickListener, LoginBindFragment.OnLoginBindListener {
    /**用户登录微信返回openid标记*/
    public static final String Key_Login_Wechat_OpenID = "wechat-open-id";
    /**登录QQ返回openid标记*/
    public static final String Key_Login_QQ_OpenID = "open-id";
    /**登录方式标记*/
    public static final String Key_Login_Type = "login-type";
    /**微信登录方式*/
    public static final int Login_Type_WX = 0;
    /**QQ登录方式*/
    public static final int Login_Type_QQ = 1;

    private RadioGroup radioGroup;
    private LoginBindFragment loginBindFragment;
    private RegisterBindFragment registerBindFragment;

    /**
     * Every fragment placed in the container, whether restored or newly added. showFragment hides
     * every entry except the one being shown.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * One loading dialog shared by the bind request and the profile reload that follows it, so
     * either request may be the one that dismisses it.
     */
    private QMUITipDialog tipDialog;
    /**
     * Openid extras read in onCreate; either is null when the intent lacks that extra.
     */
    private String openid_QQ;
    private String openid_wechat;
    /**
     * Kept so onDestroy can cancel a bind request that is still running.
     */
    private Subscription bindSubscribe;
    /**
     * Also read by the bind callbacks to tell whether the profile reload is still pending.
     */
    private Subscription personalInfoSubscribe;

    /**
     * Bundle keys shared by onSaveInstanceState and initSaveInstance; a fragment is found again
     * only if both sides use the same key.
     */
    private static final String LOGIN_FRAGMENT_KEY = "loginFragment";
    private static final String REGISTER_FRAGMENT_KEY = "registerFragment";
    private GalreTecApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_and_bind);
        StatusUtils.setStatusTextColor(true, this);
        SoftHideKeyBoardUtil.assistActivity(this);
        // Restore runs before initWidgets, so the default tab click there reuses a restored
        // fragment instead of creating a second one.
        initSaveInstance(savedInstanceState);
        initWidgets();
        // The openids are read after initWidgets, so any tab shown by its default click still sees
        // them as null; the register tab receives them on each later selection.
        Intent intent = this.getIntent();
        openid_QQ = intent.getStringExtra(Key_Login_QQ_OpenID);
        openid_wechat = intent.getStringExtra(Key_Login_Wechat_OpenID);
    }

    private void initSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On recreation the fragment manager has already re-attached these fragments. Only
            // their references are recovered here and listed, because addFragment skips fragments
            // that report isAdded.
            loginBindFragment = (LoginBindFragment) getSupportFragmentManager().getFragment(savedInstanceState, LOGIN_FRAGMENT_KEY);
            registerBindFragment = (RegisterBindFragment) getSupportFragmentManager().getFragment(savedInstanceState, REGISTER_FRAGMENT_KEY);
            addToList(loginBindFragment);
            addToList(registerBindFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (loginBindFragment != null) {
            getSupportFragmentManager().putFragment(outState, LOGIN_FRAGMENT_KEY, loginBindFragment);
        }
        if (registerBindFragment != null) {
            getSupportFragmentManager().putFragment(outState, REGISTER_FRAGMENT_KEY, registerBindFragment);
        }
    }

    /**添加碎片信息到列表中*/
    private void addToList(Fragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    /**添加碎片到容器中*/
    private void addFragment(Fragment fragment) {
        // A fragment already in the manager is not added again, which also keeps it from being
        // listed twice.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fr_login_bind_container, fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /**显示碎片并隐藏所有其他碎片*/
    private void showFragment(Fragment fragment) {
        // Each hide and the final show are committed as separate transactions. The show comes
        // last, so the target ends visible even if an earlier selection hid it.
        for (Fragment item : fragmentList) {
            if (item != fragment) {
                getSupportFragmentManager().beginTransaction().hide(item).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    private void initWidgets() {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载").create();
        radioGroup = findViewById(R.id.rGroup_login_alter_bind);
        radioGroup.setOnCheckedChangeListener(this);
        // Clicking the first radio button checks it, which fires onCheckedChanged and shows that
        // tab as the default.
        radioGroup.getChildAt(0).performClick();
        app = (GalreTecApplication) getApplication();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_login_bind:
                // Fragments are created on first selection and reused on every later one.
                if (loginBindFragment == null) {
                    loginBindFragment = LoginBindFragment.newInstance("", "");
                }
                addFragment(loginBindFragment);
                showFragment(loginBindFragment);
                break;
            case R.id.rb_register_bind:
                if (registerBindFragment == null) {
                    registerBindFragment = RegisterBindFragment.newInstance("", "");
                }
                addFragment(registerBindFragment);
                showFragment(registerBindFragment);
                // The openids are handed over on every selection of this tab, after the fragment
                // has been added and shown.
                registerBindFragment.setOpenid(openid_QQ);
                registerBindFragment.setOpenid_Wechat(openid_wechat);
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_forgetPassword:
                startActivity(new Intent(this, ForgetPassWordActivity.class));
                break;
            default:
        }
    }

    /**微信绑定*/
    private void performWeChatBind(final String openID) {
        // The request carries the session token and the openid; LinkedHashMap keeps the parameters
        // in insertion order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("open_id", openID);
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).weChatBind(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        // When onNext has started the profile reload, that request keeps the
                        // dialog open and dismisses it when it ends. Only otherwise, for example
                        // after a failed bind status, is the dialog closed here.
                        if (personalInfoSubscribe == null || personalInfoSubscribe.isUnsubscribed()) {
                            tipDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(LoginAndBindActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        // Only status "0000" counts as success. Any other status shows the server
                        // message and leaves the user on this screen.
                        boolean isSuccess = "0000".equals(modifyPersonData.getStatus());
                        if (isSuccess) {
                            // The openid is stored locally before the profile is reloaded.
                            updateLocalWxOpenID(openID);
                            getPersonalInfo();
                        } else {
                            Toast.makeText(LoginAndBindActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    private void getPersonalInfo() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        // Fetches the profile with the session token on an io thread and delivers the result on
        // the main thread.
        personalInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).personalInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersonalInfoData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(LoginAndBindActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // The dialog is closed on failure as well, because onCompleted does not
                        // run after onError.
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(PersonalInfoData personalInfoData) {
                        boolean isSuccess = "0000".equals(personalInfoData.getStatus());
                        if (isSuccess) {
                            PersonalInfo personalInfo = personalInfoData.getInfo();
                            // On success the profile is written locally and every activity tracked
                            // by AppManager is finished. MainActivity is started only after that
                            // call.
                            RetrofitUtils.updateLoginLocalInfo(LoginAndBindActivity.this, personalInfo);
                            AppManager.getAppManager().finishAllActivity();
                            startActivity(new Intent(LoginAndBindActivity.this, MainActivity.class));
                        } else {
                            Toast.makeText(LoginAndBindActivity.this, personalInfoData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // At this point the dialog is still showing from the bind request; this
                        // call keeps it up until the profile reload ends.
                        tipDialog.show();
                    }
                });
    }

    /**QQ绑定*/
    private void performQQBind(final String openID) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("open_id", openID);
        // Same flow as the WeChat bind, but it sends the QQ bind request and stores the QQ openid
        // on success.
        bindSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).qqBind(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        // Left open when onNext has already started the profile reload, which
                        // dismisses the dialog itself.
                        if (personalInfoSubscribe == null || personalInfoSubscribe.isUnsubscribed()) {
                            tipDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(LoginAndBindActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        boolean isSuccess = "0000".equals(modifyPersonData.getStatus());
                        if (isSuccess) {
                            updateLocalQQOpenID(openID);
                            getPersonalInfo();
                        } else {
                            Toast.makeText(LoginAndBindActivity.this, modifyPersonData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    private void updateLocalQQOpenID(String openid_QQ) {
        // Stores the openid under the "user_info" entry of the application's data manager.
        app.getDataManager(LoginAndBindActivity.this).updateQQOpenID("user_info", openid_QQ);
    }

    private void updateLocalWxOpenID(String openid_wechat) {
        app.getDataManager(LoginAndBindActivity.this).updateWXOpenID("user_info", openid_wechat);
    }

    @Override
    public void onLoginBindSuccess() {
        Log.e("登录并绑定微信id："+openid_wechat, "登录并绑定qqid"+openid_QQ);
        // QQ is checked first. When both openids are present only the QQ bind runs, and when both
        // are null or empty nothing is sent.
        if (openid_QQ != null && openid_QQ.length() > 0) {
            performQQBind(openid_QQ);
        } else if (openid_wechat != null && openid_wechat.length() > 0) {
            performWeChatBind(openid_wechat);
        }
    }

    /**
     * A bind or profile reload still in flight is cancelled here so its callbacks no longer reach
     * this activity's dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bindSubscribe != null && !bindSubscribe.isUnsubscribed()) {
            bindSubscribe.unsubscribe();
        }
        if (personalInfoSubscribe != null && !personalInfoSubscribe.isUnsubscribed()) {
            personalInfoSubscribe.unsubscribe();
        }
    }
}
