/*
 * Lets a logged-in user change the login password with an SMS code. The phone field is filled from
 * the stored user info and locked. Tapping the code link starts a 60-second countdown and requests
 * the code. Tapping submit validates the form and posts the new password with the code and the
 * session token. Both requests run on the io scheduler and report on the main thread, and their
 * Subscriptions and the countdown are kept in fields so onDestroy can cancel them. A status of
 * "0002" from either request opens the login-expired dialog.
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
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.RegisterUserData;
import com.galretec.buckle.beans.SmsValidateCodeData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.AppManager;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.galretec.buckle.widgets.TipsDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改密码
 */
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in iniWidgets. phoneEdt is still read in onClick and performModify even though the
     * user cannot edit it.
     */
    private ClearEditText phoneEdt,
            passwordEdt, password2Edt,
            validateCodeEdt;
    private TextView validateCodeTv;
    private Button modifyPwdBtn;

    /**
     * Null until the first code request; performValidateCode assigns a new timer on each request,
     * and onDestroy cancels the one held here.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initStatusBar and iniWidgets both look up views in this layout, so setContentView has to
        // run before them.
        setContentView(R.layout.activity_modify_pass_word);
        initStatusBar();
        iniWidgets();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view: back closes the screen, the code link requests
        // an SMS code and the submit button sends the change.
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_register_getValidateCode:
                //发送验证码
                performValidateCode(phoneEdt.getText().toString().trim());
                break;
            case R.id.btn_forgetPwd_modify:
                //提交密码
                TDevice.hideSoftInputWindow(this);
                performModify();
                break;
        }
    }

    /**
     * Binds the views and wires clicks. It hides the invite-code row and its divider line, which
     * this screen does not use, and fills in the phone number.
     */
    private void iniWidgets() {
        TextView toolbarTitleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("修改密码");
        TextView toolbarBackBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbarBackBtn.setOnClickListener(this);
        phoneEdt = (ClearEditText) findViewById(R.id.edt_register_phone);
        passwordEdt = (ClearEditText) findViewById(R.id.edt_register_password);
        password2Edt = (ClearEditText) findViewById(R.id.edt_register_password2);
        LinearLayout inviteCodeLlt = (LinearLayout) findViewById(R.id.lnr_register_inviteCode);
        View inviteCodeView = findViewById(R.id.view_register_inviteCodeLine);
        validateCodeEdt = (ClearEditText) findViewById(R.id.edt_register_validateCode);
        // Focus starts on the code field because the phone field above it is filled and disabled.
        validateCodeEdt.requestFocus();
        validateCodeTv = (TextView) findViewById(R.id.tv_register_getValidateCode);
        toolbarBackBtn.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        inviteCodeLlt.setVisibility(View.GONE);
        inviteCodeView.setVisibility(View.GONE);
        modifyPwdBtn = (Button) findViewById(R.id.btn_forgetPwd_modify);
        modifyPwdBtn.setOnClickListener(this);

        // The phone shown comes from the stored PersonalInfo, so the phone checks in performModify
        // and performValidateCode run against that value, not against user input.
        PersonalInfo personalInfo = ((GalreTecApplication)getApplication()).getDataManager(this).getUserInfo();
        phoneEdt.setText(personalInfo.getTelephone());
        phoneEdt.setEnabled(false);
    }

    private void initStatusBar() {
        // Gives the status_bar placeholder the system status bar height so the toolbar sits below
        // it, then applies SoftHideKeyBoardUtil to this activity.
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout lnrStatusBar = (LinearLayout) findViewById(R.id.status_bar);
        lnrStatusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lnrStatusBar.getLayoutParams();
        params.height = statusBarHeight;
        lnrStatusBar.setLayoutParams(params);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its message and returns,
     * so one tap gives at most one message. For example, a 5-character password stops at the
     * length check before the confirmation field is read.
     */
    private void performModify() {
        String phoneNumber = phoneEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString().trim();
        String password2 = password2Edt.getText().toString().trim();
        String validateCode = validateCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showMsgDialog("请输入手机号码");
            return;
        }
        if (!TDevice.isMobileNo(phoneNumber)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMsgDialog("请输入密码");
            return;
        }
        // Together with the next check this allows 6 to 20 characters after trimming: 6 and 20
        // pass, 5 and 21 fail.
        if (password.length() < 6) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if (password.length() > 20) {
            showMsgDialog("请输入6-20位密码");
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            showMsgDialog("请输入确认密码");
            return;
        }
        if (!password.equals(password2)) {
            showMsgDialog("两次输入的密码不一致");
            return;
        }
        if (TextUtils.isEmpty(validateCode)) {
            showMsgDialog("请输入验证码");
            return;
        }
        // Only the lower bound is enforced here, so any trimmed code of six or more characters
        // passes.
        if (validateCode.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }

        // The request carries the session token, the new password and the SMS code; the phone
        // number is not put in the map.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("password", password);
        params.put("smsCode", validateCode);
        // Stored in modifyPwdSubscribe so onDestroy can unsubscribe a request that is still
        // running.
        modifyPwdSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .modifyPwd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterUserData>() {

                    @Override
                    public void onCompleted() {
                        // Re-enables the button that onStart disabled, once the request finishes
                        // normally.
                        modifyPwdBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPassWordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // Also re-enables the button, since onCompleted is not called after an
                        // error.
                        modifyPwdBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(RegisterUserData modifyPwdData) {
                        String status = modifyPwdData.getStatus();
                        // "0000" leads to the success dialog, and any status other than "0000" or
                        // "0002" shows the server's message.
                        if ("0000".equals(status)) {
                            showModifySuccessDialog();
                        } else if (TextUtils.equals("0002", status)) {
                            //重新登录
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(modifyPwdData.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button stays disabled while the request is in flight, so repeated
                        // taps cannot send a second change.
                        modifyPwdBtn.setEnabled(false);
                    }
                });
    }

    /**
     * Shows a one-button dialog. Its confirm action clears the token, calls AppManager's
     * finishAllActivity and starts LoginActivity.
     */
    protected void showModifySuccessDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(ModifyPassWordActivity.this, R.layout.dialog_message_btn_one);
        TextView infoTV = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info);
        infoTV.setText("密码修改成功");
        Button button = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // After a successful change the token is replaced with an empty string and the
                // activity stack is closed before LoginActivity starts, so the user must log
                // in again.
                GalreTecApplication.setToken(ModifyPassWordActivity.this, "");
                AppManager.getAppManager().finishAllActivity();
                Intent intent =new Intent(ModifyPassWordActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        // If the dialog is cancelled instead of confirmed, none of the confirm steps run and the
        // user stays on this screen.
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * 获取验证码
     */
    private void getValidateCode(String phoneNumber) {
        // The request map holds only the session token.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Stored in smsSubscribe so onDestroy can unsubscribe it.
        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .modifyPwdSMS(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsValidateCodeData>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ModifyPassWordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData smsValidateCodeData) {
                        String status = smsValidateCodeData.getStatus();
                        if ("0000".equals(status)) {
                            // On success the server's message is shown as a toast, not a dialog.
                            Toast.makeText(ModifyPassWordActivity.this, smsValidateCodeData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0002", status)) {
                            // 重新登录
                            showLoginExpireDialog();
                        } else {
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
     * 发送验证码操作
     */
    public void performValidateCode(String phoneNumber) {
        // Applies the same phone checks as performModify before any countdown or request starts.
        if (TextUtils.isEmpty(phoneNumber)) {
            showMsgDialog("请先输入手机号码");
            return;
        }
        if (!TDevice.isMobileNo(phoneNumber)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }
        // Counts 60000 ms in 1000 ms ticks on validateCodeTv, which is 60 one-second steps. It
        // starts before the request, so it keeps running even if the request fails.
        mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
        mCountDownTimerUtils.start();
        getValidateCode(phoneNumber);
    }

    private Subscription smsSubscribe;
    private Subscription modifyPwdSubscribe;
    @Override
    protected void onDestroy() {
        // Cancels the countdown and any request still running, so their callbacks do not reach
        // this activity's views after it is destroyed.
        super.onDestroy();
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }
        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }
        if (modifyPwdSubscribe != null && !modifyPwdSubscribe.isUnsubscribed()) {
            modifyPwdSubscribe.unsubscribe();
        }
    }
}
