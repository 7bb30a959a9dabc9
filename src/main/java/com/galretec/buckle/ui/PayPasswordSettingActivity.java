/*
 * Shows the payment-password settings menu with three choices: change the password, recover it by
 * SMS, and set small-amount password exemption. The change choice picks the setup screen or the
 * modify screen from the cached user's password flag. The exemption choice first checks the cached
 * user type.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.utils.StatusUtils;

public class PayPasswordSettingActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password_setting);
        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {
        TextView tvTitle =findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("支付密码设置");
        TextView btnBack =findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);
        TextView modifyTv=findViewById(R.id.tv_payPwd_modify);
        TextView fetchTv=findViewById(R.id.tv_payPwd_fetch);
        TextView escapePayPasswordTv=findViewById(R.id.tv_payPwd_exempt);
        modifyTv.setOnClickListener(this);
        fetchTv.setOnClickListener(this);
        escapePayPasswordTv.setOnClickListener(this);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Both screens reached from the first two choices get curSource = 0 before they open.
        Intent intent;
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_payPwd_modify://修改支付密码
                //跳转到修改支付密码页面之前先判断本地personalInfo对象上是否存储有密码信息, 并进行相应的跳转
                checkPayPwd();

                break;
            case R.id.tv_payPwd_fetch://找回支付密码
                intent=new Intent(this,PayPasswordSettingSmsNewActivity.class);
                AppConfig.curSource=0;
                startActivity(intent);
                break;
            case R.id.tv_payPwd_exempt:
                checkRole();
                break;
        }
    }

    /**
     * Routes on the cached paypass value: "0" opens the new-password setup screen, and any other
     * non-empty value opens the modify screen. If there is no cached user, or the value is null or
     * empty, the tap does nothing.
     */
    private void checkPayPwd(){
        GalreTecApplication application=(GalreTecApplication)getApplication();
        PersonalInfo personalInfo = application.getDataManager(this).getUserInfo();
        if (personalInfo!=null){
            String payPwdStatus=personalInfo.getPaypass();
            Intent intent;
            if (!TextUtils.isEmpty(payPwdStatus)){
                if ("0".equals(payPwdStatus)){
                    intent=new Intent(this,PayPasswordSettingNewActivity.class);
                    AppConfig.curSource=0;
                    startActivity(intent);
                }else{
                    intent=new Intent(this,ModifyPayPasswordActivity.class);
                    AppConfig.curSource=0;
                    startActivity(intent);
                }

            }
        }
    }


    /**
     * With no cached user, curRole is null and matches neither allowed type, so the message dialog
     * is shown.
     */
    private void checkRole(){
        GalreTecApplication application=(GalreTecApplication)getApplication();
        PersonalInfo personalInfo = application.getDataManager(this).getUserInfo();
        String curRole = personalInfo != null ? personalInfo.getUser_type() : null;
        if (!TextUtils.equals("00",curRole)&&!TextUtils.equals("02",curRole)){
            // 仅角色 00 和 02 可设置小额免密
            showMsgDialog("当前角色不可设置小额免密");
            return;
        }
        startActivity(new Intent(this,EscapePayPasswordSetActivity.class));
    }

    private void initData() {
    }
}
