/*
 * Runs the assisted-registration screen, where the user enters a phone number, an SMS code and a
 * password to create an account that carries the current user's invite code. onClick sends each
 * tap to its handler: the back button closes the screen, the code button checks the phone and asks
 * for an SMS, and the submit button checks every field and posts the registration. Both requests
 * run on the io scheduler and report back on the main thread. Their subscriptions and the
 * countdown are kept in fields so that onDestroy can stop any request that is still running.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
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

/**
 * Reuses the ordinary registration layout and hides the parts that assisted registration does not
 * need.
 */
public class HelpRegisterActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText phoneEdt;
    private ClearEditText validateCodeEdt;
    private TextView validateCodeTv;
    private ClearEditText passwordEdt;
    private ClearEditText password2Edt;
    private CheckBox agreeChk;
    private Button registerBtn;


    private LinearLayout inviteCodeLnr;
    private View inviteCodeLineView;

    /**
     * Created again after each successful SMS request and cancelled in onDestroy, so it holds at
     * most the latest countdown.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Kept so that onDestroy can unsubscribe a registration request that has not finished yet.
     */
    private Subscription registerSubscribe;

    private Subscription smsSubscribe;
    /**
     * Loading dialog that is shown only while the registration request is running.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initStatusBar and iniWidgets, because both look up views in this layout
        // with findViewById.
        setContentView(R.layout.activity_register);

        initStatusBar();

        iniWidgets();

    }


    /**
     * The invite-code row is hidden because the code is not typed in; performRegister reads it
     * from the logged-in user instead.
     */
    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView toolbarTitleTv = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("协助注册");

        TextView toolbarBackTv = findViewById(R.id.btn_toolbar_back);

        ImageView clearCacheIv = findViewById(R.id.iv_register_logo);
        clearCacheIv.setVisibility(View.GONE);

        phoneEdt = findViewById(R.id.edt_register_phone);
        passwordEdt = findViewById(R.id.edt_register_password);
        password2Edt = findViewById(R.id.edt_register_password2);
        inviteCodeLnr = findViewById(R.id.lnr_register_inviteCode);
        inviteCodeLineView = findViewById(R.id.view_register_inviteCodeLine);
        validateCodeEdt = findViewById(R.id.edt_register_validateCode);
        validateCodeTv = findViewById(R.id.tv_register_getValidateCode);
        agreeChk = findViewById(R.id.chk_register_protocol);
        LinearLayout agreeLnr = findViewById(R.id.lnr_register_protocol);
        agreeLnr.setVisibility(View.GONE);   //隐藏点勾的

        registerBtn = findViewById(R.id.btn_register_exe);

        clearCacheIv.setVisibility(View.GONE);
        toolbarBackTv.setOnClickListener(this);
        validateCodeTv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);


        inviteCodeLnr.setVisibility(View.GONE);
        inviteCodeLineView.setVisibility(View.GONE);
        registerBtn.setText("提交");
    }


    /**
     * Sets the placeholder bar to the system status bar height, so the content starts just below
     * the status bar.
     */
    private void initStatusBar() {

        StatusUtils.setStatusTextColor(true, this); //修改状态栏字体为黑色
        LinearLayout statusBar = findViewById(R.id.status_bar); //获取状态栏占位LinearLayout
        statusBar.setVisibility(View.VISIBLE);  //显示状态栏占位LinearLayout

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);   //获取状态栏高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams(); //获取状态栏占位LinearLayout的布局参数
        lp.height = statusBarHeight;  //修改LinearLayout位置的高度为状态栏高度实现状态栏沉浸
        statusBar.setLayoutParams(lp); //重新设置状态栏LinearLayout的高度
        SoftHideKeyBoardUtil.assistActivity(this);//适配输入法


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                this.finish();
                break;
            case R.id.btn_register_exe:
                TDevice.hideSoftInputWindow(this);
                performRegister();
                break;
            case R.id.tv_register_getValidateCode:
                // Trimmed in the same way as in performRegister, so the number that gets the SMS
                // matches the number that is submitted.
                String phone = phoneEdt.getText().toString().trim();
                performValidateCode(phone);
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops. For example,
     * a valid phone with the code "12345" fails the length check (5 < 6), so no request is sent.
     * The password length after trimming must be from 6 to 20, so 21 characters are refused.
     */
    private void performRegister() {


        String phone = phoneEdt.getText().toString().trim();
        String pass = passwordEdt.getText().toString().trim();
        String pass2 = password2Edt.getText().toString().trim();
        String code = validateCodeEdt.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请输入手机号码");
            return;
        }

        if (!TDevice.isMobileNo(phone)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showMsgDialog("请输入验证码");
            return;
        }

        if (code.length() < 6) {
            showMsgDialog("验证码为6位数字");
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            showMsgDialog("请输入密码");
            return;
        }

        if (pass.length() < 6) {
            showMsgDialog("请输入6-20位密码");
            return;
        }

        if (pass.length() > 20) {
            showMsgDialog("请输入6-20位密码");
            return;
        }


        if (TextUtils.isEmpty(pass2)) {
            showMsgDialog("请输入确认密码");
            return;
        }

        if (!pass.equals(pass2)) {
            showMsgDialog("两次输入的密码不一致");
            return;
        }

        // The current user's invite code is sent as inviteCode, which ties the new account to the
        // person helping.
        GalreTecApplication application = (GalreTecApplication) getApplication();
        String inviteCode = application.getDataManager(this).getUserInfo().getInvite_code();

        // A LinkedHashMap keeps the fields in the order they are put in. The two openid fields are
        // always sent empty.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("pass", pass);
        params.put("inviteCode", inviteCode);
        params.put("wechat_openid", "");
        params.put("qq_openid", "");


        // onStart runs before the request, and then onNext followed by onCompleted, or onError
        // alone. Both of the last two enable the button again and close the loading dialog.
        registerSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .registerUser(params)
                .subscribeOn(Schedulers.io())  //在子线程访问网路接口
                .observeOn(AndroidSchedulers.mainThread()) //在主线程更新UI
                .subscribe(new Subscriber<RegisterUserData>() {
                    @Override
                    public void onCompleted() {
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(HelpRegisterActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        registerBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(RegisterUserData data) {

                        // The status "0000" means success and opens a dialog that finishes the
                        // screen. Any other status shows the server message in a toast and leaves
                        // the form open for correction.
                        if ("0000".equals(data.getStatus())) {
                            showMsgDialog2(data.getMessage());

                        } else {
                            Toast.makeText(HelpRegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Turning the button off stops a second submission while this request is
                        // running.
                        registerBtn.setEnabled(false);

                        tipDialog.show();
                    }
                });

    }

    /**
     * Tapping the single button closes the dialog and finishes the activity. Because the dialog is
     * cancelable, the back key closes only the dialog and keeps the screen.
     */
    private void showMsgDialog2(String msg) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(
                this, R.layout.dialog_message_btn_one);   //生成一个提示框
        TextView message = tipsDialog.findViewById(R.id.tv_dialog_msg_info); //获取提示框的信息TextView
        message.setText(msg);                   //设置提示信息

        Button cancelBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);  //获取提示框的按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {  //设置按钮事件
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                finish();
            }
        });

        tipsDialog.setCancelable(true);           //设置返回键是否可关闭提示框
        tipsDialog.show();                        //显示提示框
    }

    /**
     * Uses the same phone checks as performRegister, so an SMS is only requested for a number that
     * would also pass at submission.
     */
    public void performValidateCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showMsgDialog("请先输入手机号码");
            return;
        }

        if (!TDevice.isMobileNo(phone)) {
            showMsgDialog("请输入正确的手机号码");
            return;
        }

        getValidateCode(phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops it from updating validateCodeTv after the screen has been
        // destroyed.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
        }

        if (smsSubscribe != null && !smsSubscribe.isUnsubscribed()) {
            smsSubscribe.unsubscribe();
        }

        // The loading dialog is closed only when the registration request is still running,
        // because that is the only time it can be showing.
        if (registerSubscribe != null && !registerSubscribe.isUnsubscribed()) {
            registerSubscribe.unsubscribe();
            tipDialog.dismiss();
        }
    }

    /**
     * Sends the phone number to the SMS endpoint. Only a "0000" reply starts the countdown on the
     * code button.
     */
    private void getValidateCode(String phone) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("phone", phone);

        smsSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .registerSMS(params)
                .subscribeOn(Schedulers.io())  //在子线程访问网路接口
                .observeOn(AndroidSchedulers.mainThread()) //在主线程更新UI
                .subscribe(new Subscriber<SmsValidateCodeData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(HelpRegisterActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SmsValidateCodeData data) {

                        if ("0000".equals(data.getStatus())) {
                            // Any earlier countdown is cancelled first, so two timers never update
                            // the same text view.
                            if (mCountDownTimerUtils != null) {
                                mCountDownTimerUtils.cancel();
                            }
                            // 60000 ms in steps of 1000 ms gives 60 ticks, one per second.
                            mCountDownTimerUtils = new CountDownTimerUtils(validateCodeTv, 60000, 1000);
                            mCountDownTimerUtils.start();
                            Toast.makeText(HelpRegisterActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A failed status shows the server message in a dialog, and no
                            // countdown is started.
                            showMsgDialog(data.getMessage());
                        }


                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }


}
