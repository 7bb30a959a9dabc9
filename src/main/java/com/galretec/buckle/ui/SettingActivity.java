/*
 * Settings screen that shows the app version and the user's real-name verification state, and
 * links to the other account screens. On creation it registers with EventBus and fetches the
 * personal info with the session token. A successful reply updates the verification label and
 * writes the profile into the local user_info store on a background thread. Posting
 * SettingRefreshEvent repeats the fetch. Logout resets the token, removes the push alias, finishes
 * every tracked activity and opens LoginActivity. EventBus registration and the pending request
 * are released in onDestroy.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.PersonalInfoData;
import com.galretec.buckle.beans.SettingRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.utils.L;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private String versionNameStr;
    /**
     * Label for the verification state, rewritten by updateDisplay after each successful fetch.
     */
    private TextView validateTv;
    private QMUITipDialog tipDialog;
    /**
     * Subscription of the latest personal-info request. getPersonalInfo replaces it, and onDestroy
     * cancels it.
     */
    private Subscription personalInfoSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This registration must be matched by the unregister in onDestroy. Until then,
        // SettingRefreshEvent posts call onEventMainThread.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
        initData();
    }

    private void initData() {
        versionNameStr = getString(R.string.version_name);
    }

    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("设置");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);
        TextView versionNameTv = findViewById(R.id.tv_setting_versionName);
        TextView declareTv = findViewById(R.id.tv_setting_declare);
        TextView modifyPwdTv = findViewById(R.id.tv_setting_modifyPwd);
        TextView payPwdTv = findViewById(R.id.tv_setting_payPwd);
        TextView scoreTv = findViewById(R.id.tv_setting_score);
        TextView policyTv = findViewById(R.id.tv_setting_policy);
        TextView protocolTv = findViewById(R.id.tv_setting_protocol);
        LinearLayout validatedLayout = findViewById(R.id.lnr_setting_isValidated);
        validateTv = findViewById(R.id.tv_setting_validate);
        Button exitButton = findViewById(R.id.btn_setting_exit);
        declareTv.setOnClickListener(this);
        modifyPwdTv.setOnClickListener(this);
        payPwdTv.setOnClickListener(this);
        scoreTv.setOnClickListener(this);
        policyTv.setOnClickListener(this);
        validatedLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        // The version label is filled from TDevice.getVersionName. The same line formats it as
        // "版本号:" followed by the name.
        String sVersionName = String.format("版本号:%1$s", TDevice.getVersionName(this));
        versionNameTv.setText(sVersionName);
        getPersonalInfo();
    }

    /**
     * Only the exact string "1" counts as verified and shows the primary color. Any other value,
     * including null, shows the gray unverified label.
     */
    private void updateDisplay(String realNameStatus) {
        if (TextUtils.equals("1", realNameStatus)) {
            validateTv.setText("(已认证)");
            validateTv.setTextColor(getColor(R.color.colorPrimary));
        } else {
            validateTv.setText("(未认证)");
            validateTv.setTextColor(Color.GRAY);
        }
    }

    /**
     * Sends only the session token. The loading dialog is shown in onStart and hidden on both
     * completion and error, so it never stays up after the request ends.
     */
    private void getPersonalInfo() {
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        // A request still pending is cancelled before this field is overwritten.
        if (personalInfoSubscribe != null && !personalInfoSubscribe.isUnsubscribed()) {
            personalInfoSubscribe.unsubscribe();
        }
        personalInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .personalInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PersonalInfoData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(PersonalInfoData data) {
                        // Status 0000 updates both the label and the local database. Status 0002
                        // opens the login-expired dialog. Any other status shows the server's
                        // message as a toast.
                        if ("0000".equals(data.getStatus())) {
                            PersonalInfo personalInfo = data.getInfo();
                            updateDisplay(personalInfo.getRealname_status());
                            updateLocalInfo(personalInfo);
                        } else {
                            if (TextUtils.equals("0002", data.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(SettingActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Sets the status-bar spacer to the height reported by StatusUtils, so the toolbar sits just
     * below the system bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        final LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        statusParams.height = statusHeight;
        statusBar.setLayoutParams(statusParams);

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        switch (id) {
            case R.id.tv_setting_declare:
                intent = new Intent(this, SpecialDeclareActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_modifyPwd:
                intent = new Intent(this, ModifyPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_payPwd:
                intent = new Intent(this, PayPasswordSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_setting_score:
                break;
            case R.id.tv_setting_policy:
                intent = new Intent(this, PrivatePolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.lnr_setting_isValidated:
                intent = new Intent(this, RealNameAuthenticateActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_setting_exit:
                showExitDialog();
                break;
            case R.id.tv_setting_protocol:
                intent = new Intent(this, UserProtocolActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Builds a two-button confirmation dialog from dialog_message_btn_two. The dialog is
     * cancelable, so tapping outside it or pressing back closes it the same way as the cancel
     * button.
     */
    private void showExitDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tv_msg = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tv_msg.setText("确定要退出吗?");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // Logout steps run in this order. The token is reset, then the JPush alias is
                // deleted with 1 as the request sequence. Next, all activities tracked by
                // AppManager are finished, and LoginActivity is started afterwards so it is not
                // among the finished screens.
                GalreTecApplication.setToken(SettingActivity.this, "");
                JPushInterface.deleteAlias(SettingActivity.this, 1);
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Triggered by a SettingRefreshEvent post from another screen. It starts a new fetch, and
     * getPersonalInfo first cancels any fetch still pending.
     */
    @Subscribe
    public void onEventMainThread(SettingRefreshEvent event) {
        getPersonalInfo();
    }

    /**
     * Unregisters from EventBus, cancels a pending fetch and dismisses a visible loading dialog,
     * so no callback or window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (personalInfoSubscribe != null) {
            if (!personalInfoSubscribe.isUnsubscribed()) {
                personalInfoSubscribe.unsubscribe();
            }
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Writes the fetched profile into the user_info record on the io scheduler. The returned count
     * is checked on the main thread, and a positive count only produces a log line.
     */
    private void updateLocalInfo(final PersonalInfo user) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                {
                    GalreTecApplication application = (GalreTecApplication) getApplication();
                    int id = application.getDataManager(SettingActivity.this).updateLocalUser("user_info", user);
                    subscriber.onNext(id);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer > 0) {
                            L.e("id222", "更新成功!");
                        }
                    }
                });
    }
}
