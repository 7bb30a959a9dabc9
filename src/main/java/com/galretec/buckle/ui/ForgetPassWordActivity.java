/*
 * Resets an account password with an SMS code, reusing the registration layout with its
 * invite-code row hidden. Tapping the get-code label checks the phone number and requests a code.
 * A "0000" reply starts a 60-second countdown on that label. Submitting checks the phone, the
 * password length (6 to 20), that both password entries match, and that the code has at least six
 * characters, then posts phone, code and password. A "0000" reply closes the screen, and "0002"
 * shows the login-expired dialog. Both requests run on the IO scheduler and deliver results on the
 * main thread. Their subscriptions and the countdown are kept in fields so that onDestroy can
 * cancel them.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.RegisterUserData;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener{

    private ClearEditText phoneEdt;
    private ClearEditText passwordEdt;
    private ClearEditText password2Edt;
    private LinearLayout inviteCodeLnr;
    private View lineView;
    private ClearEditText validateCodeEdt;
    private TextView validateCodeTv;
    private Button fetchPwdBtn;

    /**
     * A loading dialog shown from the reset request's onStart until its onCompleted or onError.
     */
    private QMUITipDialog tipDialog;

    /**
     * Replaced after each successful SMS request; cancelled in onDestroy.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Both subscriptions are kept so onDestroy can unsubscribe them; otherwise a late reply would
     * show toasts or touch views of a destroyed activity.
     */
    private Subscription smsSubscribe;
    private Subscription fetchPwdSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);

        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        phoneEdt = (ClearEditText) findViewById(R.id.edt_register_phone);//手机号码
        passwordEdt = (ClearEditText) findViewById(R.id.edt_register_password);//新密码
        password2Edt = (ClearEditText) findViewById(R.id.edt_register_password2);//确认密码
        inviteCodeLnr = (LinearLayout) findViewById(R.id.lnr_register_inviteCode);//邀请码
        lineView = (View) findViewById(R.id.view_register_inviteCodeLine);
        validateCodeEdt = (ClearEditText) findViewById(R.id.edt_register_validateCode);//验证码
        validateCodeTv = (TextView) findViewById(R.id.tv_register_getValidateCode);//获取验证码
        backBtn.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        // The shared registration layout has an invite-code row; it is hidden here together with
        // its divider line.
        inviteCodeLnr.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        fetchPwdBtn = (Button) findViewById(R.id.btn_forgetPwd_fetch);
        fetchPwdBtn.setOnClickListener(this);

    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);

        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);

        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);

        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        LinearLayout.LayoutParams forgetParams = (LinearLayout.LayoutParams) params;
        forgetParams.height = statusBarHeight;
        statusBar.setLayoutParams(forgetParams);

        SoftHideKeyBoardUtil.assistActivity(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.tv_register_getValidateCode:
                // The phone number is trimmed before validation, so surrounding spaces are
                // ignored.
                performValidateCode(phoneEdt.getText().toString().trim());
                break;
            case R.id.btn_forgetPwd_fetch:
                performFetch();
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows a dialog and stops. Passwords are
     * trimmed first, so " abcde " counts as 5 characters and fails the minimum with the 6-20
     * message.
     */
    private void performFetch() {
        String phone = phoneEdt.getText().toString().trim();
        String password1 = passwordEdt.getText().toString().trim();
        String password2 = password2Edt.getText().toString().trim();
        String smsCode = validateCodeEdt.getText().toString().trim();

        if(TextUtils.isEmpty(phone)){
            showMsgDialog("请输入手机号码");
            return;
        }

        if(!TDevice.isMobileNo(phone)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }

        if(TextUtils.isEmpty(password1)) {
            showMsgDialog("请输入密码");
            return;
        }
        // Together with the next check, this accepts lengths 6 through 20 inclusive; for example,
        // 20 passes and 21 fails.
        if(password1.length() < 6) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if(password1.length() > 20) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if(TextUtils.isEmpty(password2)) {
            showMsgDialog("请输入确认密码");
            return;
        }
        if(!password1.equals(password2)) {
            showMsgDialog("两次输入的密码不一致");
            return;
        }

        if(TextUtils.isEmpty(smsCode)) {
            showMsgDialog("请输入验证码");
            return;
        }
        // Codes of six or more characters of any kind pass this check.
        if(smsCode.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }

        // LinkedHashMap keeps the parameters in the order they are inserted: phone, smsCode,
        // password.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        params.put("password", password1);

        // The network call runs on the IO scheduler and the callbacks run on the main thread, so
        // they can touch views. The stream ends with either onCompleted or onError, and each of
        // them re-enables the button and hides the dialog.
        fetchPwdSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .fetchPwd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterUserData>() {
                    @Override
                    public void onCompleted() {
                        fetchPwdBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ForgetPassWordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        fetchPwdBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RegisterUserData registerUserData) {
                        // The status is compared as a string. On "0000" the server message is
                        // shown and the screen closes.
                        if("0000".equals(registerUserData.getStatus())){
                            Toast.makeText(ForgetPassWordActivity.this, registerUserData.getMessage(), Toast.LENGTH_SHORT).show();

                            finish();
                        } else if (TextUtils.equals("0002", registerUserData.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            // Any other status shows the server's message and leaves the form as
                            // it is, so the user can retry.
                            Toast.makeText(ForgetPassWordActivity.this, registerUserData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs on the subscribing thread (the main thread, from the click)
                        // before the request is sent. Disabling the button blocks a second submit
                        // while the request is pending.
                        fetchPwdBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the countdown so it no longer updates the label once the activity is gone.
        if(mCountDownTimerUtils != null)
            mCountDownTimerUtils.cancel();

        if(smsSubscribe != null && !smsSubscribe.isUnsubscribed()){
            smsSubscribe.unsubscribe();
        }
        if(fetchPwdSubscribe != null && !fetchPwdSubscribe.isUnsubscribed()){
            fetchPwdSubscribe.unsubscribe();
        }
    }

    /**
     * Sends only the phone number. The countdown starts only after a "0000" reply, not when the
     * request is sent.
     */
    private void getValidateCode(String phone) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);

        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .fetchPwdSMS(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ForgetPassWordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData smsValidateCodeData) {
                        if("0000".equals(smsValidateCodeData.getStatus())){
                            // An earlier timer is cancelled first, so two timers never write to
                            // the label at once.
                            if(mCountDownTimerUtils != null)
                                mCountDownTimerUtils.cancel();
                            // The countdown runs for 60000 ms and ticks every 1000 ms, which gives
                            // 60 ticks.
                            mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000L, 1000L);
                            mCountDownTimerUtils.start();

                            Toast.makeText(ForgetPassWordActivity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0002", smsValidateCodeData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            // Failures here use a dialog, while success and network errors use
                            // toasts.
                            showMsgDialog(smsValidateCodeData.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Checks the phone number before requesting a code, and reports problems as toasts rather than
     * dialogs. Empty input fails first, then numbers that are not in mobile format.
     */
    public void performValidateCode(String phone) {
        if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if(!TDevice.isMobileNo(phone)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        getValidateCode(phone);
    }
}
