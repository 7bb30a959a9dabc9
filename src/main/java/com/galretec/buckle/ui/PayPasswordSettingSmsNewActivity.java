/*
 * Verifies the user by SMS before a payment password is set or recovered. The phone number comes
 * from the locally stored user info. Requesting a code starts a countdown on the code button and
 * calls modifyPayPwdSms with the session token. The check button validates the typed code and
 * sends it to modifyPayPwdVerify: status 0000 opens PayPasswordSettingNewActivity and finishes
 * this screen, 0002 opens the inherited login-expired dialog, and other statuses toast the server
 * message. AppConfig.curSource, shared with the other password screens, picks the toolbar title
 * and the screen that back navigation opens.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.RegisterUserData;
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

public class PayPasswordSettingSmsNewActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneTv;
    private ClearEditText checkCodeEdt;
    private Button checkBtn;
    private TextView validateCodeTv;

    /**
     * Replaced on each code request and kept so that onDestroy can cancel the latest countdown.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    /**
     * Both are kept so that onDestroy can unsubscribe whichever request is still running.
     */
    private Subscription smsSubscribe, checkSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_setting_sms_new);

        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        // Source 0 gets one title and every other value gets the other. The same field picks the
        // back destination in perform2Back.
        if(AppConfig.curSource == 0){
            tvTitle.setText("找回支付密码");
        }else{
            tvTitle.setText("设置支付密码");
        }

        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);

        phoneTv = (TextView) findViewById(R.id.tv_payPwdNew_phone);
        checkCodeEdt = (ClearEditText) findViewById(R.id.edt_payPwdNew_checkCode);
        validateCodeTv = (TextView) findViewById(R.id.tv_payPwdNew_getValidateCode);
        checkBtn = (Button) findViewById(R.id.btn_payPwdNew_check);

        validateCodeTv.setOnClickListener(this);
        checkBtn.setOnClickListener(this);

        GalreTecApplication application = (GalreTecApplication) getApplication();
        // The phone number shown comes from the stored user info, not from user input, so the
        // later empty checks only fail when the stored number is empty or blank.
        PersonalInfo personalInfo = application.getDataManager(this).getUserInfo();
        String phone = personalInfo.getTelephone();

        phoneTv.setText(phone);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout mStatusBarView = (LinearLayout) findViewById(R.id.status_bar);
        mStatusBarView.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mStatusBarView.getLayoutParams();
        lp.height = statusBarHeight;
        mStatusBarView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_toolbar_back) {
            // Hides the soft keyboard before navigating away.
            TDevice.hideSoftInputWindow(this);
            perform2Back();
        } else if (id == R.id.btn_payPwdNew_check) {
            performCheck();
        } else if (id == R.id.tv_payPwdNew_getValidateCode) {
            // The displayed number is trimmed and passed on, but it is used only for the empty
            // check.
            performValidateCode(phoneTv.getText().toString().trim());
        }
    }

    public void performValidateCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request is sent. It keeps running whatever the request
        // returns, including a network error.
        mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
        mCountDownTimerUtils.start();
        getValidateCode();
    }

    private void getValidateCode() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The request carries only the token; the phone argument of performValidateCode is never
        // sent.
        params.put("token", GalreTecApplication.token);

        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).modifyPayPwdSms(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PayPasswordSettingSmsNewActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData registerData) {
                        // Status 0000 and unknown statuses both toast the server message. Only
                        // 0002 is handled differently, by opening the login-expired dialog.
                        String status = registerData.getStatus();
                        if ("0000".equals(status)) {
                            Toast.makeText(PayPasswordSettingSmsNewActivity.this, registerData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PayPasswordSettingSmsNewActivity.this, registerData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Validation runs before any request, and each failure shows a message dialog and returns. The
     * order is empty phone, empty code, then a code shorter than 6 characters. Example: 12345 is
     * stopped by the length check, but 1234567 passes because only the lower bound is tested.
     */
    private void performCheck() {
        String phone = phoneTv.getText().toString().trim();
        String checkCode = checkCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            showMsgDialog("请输入手机验证码");
            return;
        } else {
            if (checkCode.length() < 6) {
                showMsgDialog("验证码为6位数字");
                return;
            }
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", GalreTecApplication.token);
        // Sends the token and the trimmed code; LinkedHashMap keeps that order when the map is
        // iterated.
        params.put("smsCode", checkCode);

        checkSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).modifyPayPwdVerify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterUserData>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button stays disabled while the request runs, which blocks a second
                        // submission. onCompleted and onError both re-enable it, covering both
                        // ways the request can end.
                        checkBtn.setEnabled(false);
                    }

                    @Override
                    public void onCompleted() {
                        checkBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PayPasswordSettingSmsNewActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        checkBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(RegisterUserData registerData) {
                        String status = registerData.getStatus();
                        if ("0000".equals(status)) {
                            Toast.makeText(PayPasswordSettingSmsNewActivity.this, registerData.getMessage(), Toast.LENGTH_SHORT).show();
                            // Starts the password entry screen with no extras, so its source
                            // lookup falls back to -1 and skips the original-password comparison.
                            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, PayPasswordSettingNewActivity.class));
                            finish();
                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(PayPasswordSettingSmsNewActivity.this, registerData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last countdown and any running request so that none of them keeps working on
        // this screen after it is destroyed.
        if (null != mCountDownTimerUtils) {
            mCountDownTimerUtils.cancel();
        }

        if (null != smsSubscribe && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }
        if (null != checkSubscribe && !checkSubscribe.isUnsubscribed()) {
            checkSubscribe.unsubscribe();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as the toolbar button but does not hide the keyboard.
        // Returning the super result lets the default back handling proceed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            perform2Back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the same source-to-screen mapping as PayPasswordSettingNewActivity; values outside 0 to
     * 8 start nothing.
     */
    private void perform2Back() {
        if(AppConfig.curSource == 0){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, PayPasswordSettingActivity.class));
        }else if(AppConfig.curSource == 1){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this,MainActivity.class));
        }else if(AppConfig.curSource == 2){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, BuyCouponActivity.class));
        }else if(AppConfig.curSource == 3){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, Pay2SellerActivity.class));
        }else if(AppConfig.curSource == 4){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, Pay2SellerScanActivity.class));
        }else if(AppConfig.curSource == 5){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, MaterielHomeDetailsActivity.class));
        }else if(AppConfig.curSource == 6){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, AccountBalanceActivity.class));
        }else if(AppConfig.curSource == 7){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, WithdrawForNormalActivity.class));
        }else if(AppConfig.curSource == 8){
            startActivity(new Intent(PayPasswordSettingSmsNewActivity.this, SellerCentreWithdrawActivity.class));
        }

    }

    private void initData() {
    }
}
