/*
 * Checks the user's current payment password before it is changed. A grid password view is tapped
 * automatically shortly after setup. Once the user fills it, the value is posted with the session
 * token. On "0000" the screen opens PayPasswordSettingNewActivity with a source marker and the
 * verified password as extras, then finishes. On "0002" it shows the login-expired dialog, and on
 * any other status it shows the server message and clears the grid. The toolbar back button and
 * the hardware back key both start PayPasswordSettingActivity.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.SetPayPasswordData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 身份验证界面
 */
public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys and the source value that checkPayPassword attaches to the intent for
     * PayPasswordSettingNewActivity.
     */
    public static final String Key_ModifyPayPwd_Source = "modify-pay-pass-source";
    public static final int Value_ModifyPayPwd_Source = 0;
    public static final String Key_ModifyPayPwd_Pwd = "modify-pay-pass-origin";

    private GridPasswordView gridPasswordView;
    private TextView errorReasonTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_password);
        initStatusBar();
        iniWidgets();
        initData();
    }

    private void initData() {
        
    }

    private void iniWidgets() {
        TextView toolbarTitleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("身份验证");
        TextView toolbarBackBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbarBackBtn.setOnClickListener(this);
        gridPasswordView = (GridPasswordView) findViewById(R.id.pv_modifyPay_container);
        // Verification starts only from onInputFinish; onTextChanged does nothing.
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }
            @Override
            public void onInputFinish(String psw) {
                checkPayPassword(psw);
            }
        });
        // A click on the grid is simulated 250 ms after setup, so it behaves as if tapped once the
        // screen is shown, without the user touching it.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);
        // Shows the server's message when the check fails.
        errorReasonTv = (TextView) findViewById(R.id.tv_modifyPay_newErrorReason);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout lnrStatusBar = (LinearLayout) findViewById(R.id.status_bar);
        lnrStatusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lnrStatusBar.getLayoutParams();
        params.height = statusBarHeight;
        lnrStatusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                // Starts PayPasswordSettingActivity without finishing this activity.
                Intent intent =new Intent(ModifyPayPasswordActivity.this, PayPasswordSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * pwd is final because the anonymous subscriber passes it on as an intent extra.
     */
    private void checkPayPassword(final String pwd) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("password", pwd);
        // Stored in checkPwdSubscribe so onDestroy can unsubscribe a pending check.
        checkPwdSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .modifyOldVerify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SetPayPasswordData>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPayPasswordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SetPayPasswordData setPayPasswordData) {
                        String status = setPayPasswordData.getStatus();
                        if ("0000".equals(status)) {
                            Toast.makeText(ModifyPayPasswordActivity.this, setPayPasswordData.getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ModifyPayPasswordActivity.this, PayPasswordSettingNewActivity.class);
                            // Passes both the source marker and the password that was just
                            // verified to the next screen.
                            intent.putExtra(Key_ModifyPayPwd_Source, Value_ModifyPayPwd_Source);
                            intent.putExtra(Key_ModifyPayPwd_Pwd, pwd);
                            startActivity(intent);
                            // The grid is cleared before finish, so the entered digits are not
                            // left in the view.
                            gridPasswordView.clearPassword();
                            finish();
                        } else if (TextUtils.equals("0002", status)) {
                            //重新登录
                            showLoginExpireDialog();
                        }
                        else {
                            // On failure the reason is shown and the grid is emptied, so the next
                            // full entry fires onInputFinish and runs the check again.
                            errorReasonTv.setText(setPayPasswordData.getMessage());
                            gridPasswordView.clearPassword();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private Subscription checkPwdSubscribe;

    @Override
    protected void onDestroy() {
        // The pending check is unsubscribed before super.onDestroy, so its callbacks no longer
        // touch errorReasonTv or the grid.
        if (checkPwdSubscribe != null && !checkPwdSubscribe.isUnsubscribed()) {
            checkPwdSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts PayPasswordSettingActivity on the down event, and the event still goes to
        // super.onKeyDown, so the default back handling is not suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent =new Intent(ModifyPayPasswordActivity.this, PayPasswordSettingActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
