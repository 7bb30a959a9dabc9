/*
 * Handles the first step of a phone change: it shows the stored number, asks the server to send an
 * SMS code identified only by the session token, and verifies the code the user enters. When
 * verification returns "0000", it opens ModifyPhoneNumber2Activity to collect the new number.
 * Clicks route through onClick to performValidateCode and performCheck, and each network call runs
 * on the io scheduler with results delivered on the main thread.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyPersonData;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A read-only view that shows the stored number; the user cannot edit it on this screen.
     */
    private TextView phoneTv;
    private ClearEditText checkCodeEdt;
    private TextView validateCodeTv;
    private Button nextStepBtn;

    /**
     * Becomes true on every tap of the get-code link, whether or not the code was actually sent.
     */
    private boolean isValidateCode;

    private CountDownTimerUtils mCountDownTimerUtils;

    private Subscription smsSubscribe;
    private Subscription checkSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number);

        initStatusBar();

        iniWidgets();
    }

    private void iniWidgets() {
        TextView toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbar_title.setText("验证手机号码");

        TextView toolbar_back = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbar_back.setOnClickListener(this);

        phoneTv = (TextView) findViewById(R.id.tv_modifyPhone_phone);
        checkCodeEdt = (ClearEditText) findViewById(R.id.edt_modifyPhone_checkCode);
        validateCodeTv = (TextView) findViewById(R.id.tv_modifyPhone_getValidateCode);
        nextStepBtn = (Button) findViewById(R.id.btn_modifyPhone_next);

        validateCodeTv.setOnClickListener(this);
        nextStepBtn.setOnClickListener(this);

        // Loads PersonalInfo synchronously through the data manager while the activity is being
        // created.
        GalreTecApplication app = (GalreTecApplication) getApplication();
        PersonalInfo personalInfo = app.getDataManager(this).getUserInfo();

        phoneTv.setText(personalInfo.getTelephone());
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight;
        statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                // Back finishes this activity, returning to whatever screen opened it.
                finish();
                break;

            case R.id.tv_modifyPhone_getValidateCode:
                isValidateCode = true;
                // The displayed number is used only for the emptiness check; getValidateCode sends
                // just the token.
                String phoneNum = phoneTv.getText().toString().trim();
                performValidateCode(phoneNum);
                break;

            case R.id.btn_modifyPhone_next:
                TDevice.hideSoftInputWindow(this);
                performCheck();
                break;
        }
    }

    /**
     * Only emptiness is checked here, and the countdown starts before the request is sent, so it
     * runs even when the request later fails.
     */
    public void performValidateCode(String phone) {

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
            mCountDownTimerUtils.start();
            getValidateCode();
        }
    }

    private void getValidateCode() {

        Map<String, String> params = new LinkedHashMap<>();
        // Only the token is sent, so the server decides which number receives the code.
        params.put("token", GalreTecApplication.token);

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        smsSubscribe = service.modifyPhoneOldSMS(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPhoneNumberActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData smsValidateCodeData) {
                        // Both "0000" and any status other than "0002" toast the server message;
                        // "0002" opens the login-expired dialog.
                        if ("0000".equals(smsValidateCodeData.getStatus())) {
                            Toast.makeText(ModifyPhoneNumberActivity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();

                        } else if (TextUtils.equals("0002", smsValidateCodeData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(ModifyPhoneNumberActivity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    /**
     * There are no phone checks here. The code is checked for emptiness, then for the requested
     * flag, then for a minimum length of six; for example, "12345" stops with a dialog, while
     * "123456" is sent.
     */
    private void performCheck() {

        String checkCode = checkCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode)) {
            showMsgDialog("请输入手机号验证码");
            return;
        }

        if (!isValidateCode) {
            showMsgDialog("请先获取验证码");
            return;
        }

        if (checkCode.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("smsCode", checkCode);

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);

        // This screen has no loading dialog; disabling the button in onStart is the only guard
        // against a second submission.
        checkSubscribe = service.modifyPhoneOldSMSVerify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyPersonData>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both re-enable the button, because a stream ends
                        // with exactly one of them.
                        nextStepBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPhoneNumberActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        nextStepBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(ModifyPersonData modifyPersonData) {
                        if ("0000".equals(modifyPersonData.getStatus())) {
                            // This activity is not finished when the next one starts, so it stays
                            // on the back stack beneath step two.
                            startActivity(new Intent(ModifyPhoneNumberActivity.this, ModifyPhoneNumber2Activity.class));
                        } else if (TextUtils.equals("0002", modifyPersonData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(modifyPersonData.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        nextStepBtn.setEnabled(false);
                    }
                });
    }

    /**
     * Cancels the countdown and unsubscribes any requests still pending, so their callbacks cannot
     * run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }

        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }

        if (checkSubscribe != null && !checkSubscribe.isUnsubscribed()) {
            checkSubscribe.unsubscribe();
        }
    }
}
