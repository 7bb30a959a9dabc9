/*
 * Registration screen that checks the phone number, SMS code, password pair and agreement box
 * locally, then posts them to the register endpoint. Both network calls go through Retrofit with
 * RxJava, running on the io scheduler and delivering results on the main thread. A successful SMS
 * request starts a countdown on the get-code text. Both responses treat status "0000" as success
 * and "1002" as an already-registered phone; any other status shows the server message. The
 * subscriptions, timer and loading dialog are kept in fields so onDestroy can stop or dismiss
 * whatever is still running.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.galretec.buckle.widgets.TipsDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText phoneEdt;
    private ClearEditText passwordEdt, password2Edt;
    private ClearEditText inviteCodeEdt;
    private ClearEditText validateCodeEdt;
    private TextView validateCodeTv;
    private CheckBox agreeChk;
    private Button registerBtn;
    /**
     * Loading dialog built once in iniWidgets and reused by every register attempt; it is shown in
     * the subscriber's onStart and dismissed on completion, on error or in onDestroy.
     */
    private QMUITipDialog tipDialog;

    /**
     * Replaced on each successful SMS request; the previous timer is cancelled first so two timers
     * never drive validateCodeTv at once.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Only the latest SMS request's subscription is kept here, and onDestroy unsubscribes it.
     */
    private Subscription smsSubscribe;
    /**
     * Latest register request's subscription, kept so onDestroy can unsubscribe it and its
     * callbacks stop touching this activity's views.
     */
    private Subscription registerSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create();
        TextView registerText = findViewById(R.id.tv_toolbar_title);
        registerText.setText("注册");

        TextView backText = findViewById(R.id.btn_toolbar_back);
        phoneEdt = findViewById(R.id.edt_register_phone);
        passwordEdt = findViewById(R.id.edt_register_password);
        password2Edt = findViewById(R.id.edt_register_password2);
        inviteCodeEdt = findViewById(R.id.edt_register_inviteCode);
        validateCodeEdt = findViewById(R.id.edt_register_validateCode);
        validateCodeTv = findViewById(R.id.tv_register_getValidateCode);
        agreeChk = findViewById(R.id.chk_register_protocol);
        TextView userHelpTv = findViewById(R.id.tv_register_protocol);//用户协议
        registerBtn = findViewById(R.id.btn_register_exe);

        backText.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        userHelpTv.setOnClickListener(this);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusView = findViewById(R.id.status_bar);
        statusView.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        params.height = statusBarHeight;
        statusView.setLayoutParams(params);

        // Called last in initStatusBar, after the status bar spacer has its height.
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_exe:
                TDevice.hideSoftInputWindow(this);
                performRegister();
                break;
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            //获取验证码
            case R.id.tv_register_getValidateCode:
                // Trimmed here, and performValidateCode checks it; a blank box produces a toast
                // and no request.
                String phone = phoneEdt.getText().toString().trim();
                performValidateCode(phone);
                break;
            //用户协议
            case R.id.tv_register_protocol:
                Intent protocolIntent = new Intent(this, UserProtocolActivity.class);
                startActivity(protocolIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with one dialog message;
     * e.g. a five-character code fails the length check, and the password fields are not looked
     * at.
     */
    private void performRegister() {
        String phone = phoneEdt.getText().toString().trim();
        // Passwords are trimmed as well, so " abc123 " is checked and sent as "abc123".
        String tempPassword = passwordEdt.getText().toString().trim();
        String password2 = password2Edt.getText().toString().trim();
        String inviteCode = inviteCodeEdt.getText().toString().trim();
        String validateCode = validateCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请输入手机号码");
            return;
        }
        if (!TDevice.isMobileNo(phone)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(validateCode)) {
            showMsgDialog("请输入验证码");
            return;
        }
        // Only a lower bound is checked here, so the code must have at least six characters after
        // trimming.
        if (validateCode.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }
        if (TextUtils.isEmpty(tempPassword)) {
            showMsgDialog("请输入密码");
            return;
        }
        // Together with the next check this allows 6 to 20 characters; e.g. 21 characters fails
        // the upper bound and shows the same message.
        if (tempPassword.length() < 6) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if (tempPassword.length() > 20) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            showMsgDialog("请输入确认密码");
            return;
        }
        // Both values were trimmed, so passwords that differ only in outer spaces count as equal.
        if (!tempPassword.equals(password2)) {
            showMsgDialog("两次输入的密码不一致");
            return;
        }
        if (!agreeChk.isChecked()) {
            showMsgDialog("请您同意协议");
            return;
        }

        // LinkedHashMap keeps the fields in insertion order; the invite code and both openid
        // fields are sent as empty strings when there is no value.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        params.put("code", validateCode);
        params.put("pass", tempPassword);
        params.put("inviteCode", TextUtils.isEmpty(inviteCode) ? "" : inviteCode);
        params.put("wechat_openid", "");
        params.put("qq_openid", "");

        // Subscribing here fires onStart on the calling main thread before the request goes out on
        // the io scheduler.
        registerSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .registerUser(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterUserData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so after a failed status the button is usable again
                        // and the loading dialog closes.
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a transport or parsing error onCompleted is not called, so the button
                        // and dialog are reset here as well.
                        Toast.makeText(RegisterActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RegisterUserData data) {
                        // Success shows the server message and closes the screen; "1002" opens the
                        // already-registered dialog instead of a toast.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(RegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (TextUtils.equals(data.getStatus(), "1002")) {
                            showHasRegisteredDialog();
                        } else {
                            Toast.makeText(RegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabling the button while a request is in flight stops repeated taps
                        // from sending a second registration.
                        registerBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }
    /**
     * Uses toasts rather than the message dialog, and sends the SMS request only for a non-empty
     * phone that passes TDevice.isMobileNo.
     */
    public void performValidateCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TDevice.isMobileNo(phone)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        getValidateCode(phone);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, drops pending callbacks and closes the loading dialog, so nothing
        // updates or shows views of a destroyed activity.
        super.onDestroy();
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }

        if (registerSubscribe != null && !registerSubscribe.isUnsubscribed()) {
            registerSubscribe.unsubscribe();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * SMS request with only the phone number; unlike registration it shows no loading dialog and
     * leaves the get-code text enabled while pending.
     */
    private void getValidateCode(String phone) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .registerSMS(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(RegisterActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData data) {
                        // Only a "0000" response starts the countdown; errors and other statuses
                        // leave the get-code text as it was.
                        if ("0000".equals(data.getStatus())) {
                            Toast.makeText(RegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            if (mCountDownTimerUtils != null) {
                                mCountDownTimerUtils.cancel();
                            }
                            // Counts down 60000 ms in 1000 ms steps on validateCodeTv.
                            mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
                            mCountDownTimerUtils.start();
                        } else if (TextUtils.equals(data.getStatus(), "1002")) {
                            showHasRegisteredDialog();
                        } else {
                            Toast.makeText(RegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * One-button dialog; it is cancelable, so the back key or an outside touch also closes it, and
     * the button only dismisses it.
     */
    protected void showHasRegisteredDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_one);
        TextView messageInfo = tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        messageInfo.setText("该手机号已注册");
        Button btnDismis = tipsDialog.findViewById(R.id.btnConfirm_exit);
        btnDismis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }
}
