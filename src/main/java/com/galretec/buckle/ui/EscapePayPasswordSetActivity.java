package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
*@描述：验证支付密码，通过后进入免密设置
 *
*/

public class EscapePayPasswordSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Password grid; it triggers verification when full, and is cleared after a success or a
     * rejection.
     */
    private GridPasswordView gridPasswordView;

    /**
     * Handle to the current verification request, so a new check or onDestroy can cancel it.
     */
    private Subscription checkPwdSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escape_pay_password);
        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {
        TextView tipTv=(TextView)findViewById(R.id.tv_toolbar_title);
        tipTv.setText("验证支付密码");
        TextView tvBack=(TextView)findViewById(R.id.btn_toolbar_back);
        tvBack.setOnClickListener(this);

        gridPasswordView=(GridPasswordView)findViewById(R.id.pv_escape_pay_password);
        // Only onInputFinish acts, when every cell is filled; single character changes are
        // ignored.
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                checkPayPassword(psw);
            }
        });

        //延时弹出软件盘
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clicking the grid focuses its input, which raises the keyboard 250 ms after
                // setup.
                gridPasswordView.performClick();
            }
        },250);
    }

    //初始化通知栏颜色
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusLay = (LinearLayout) findViewById(R.id.status_bar);
        statusLay.setVisibility(View.VISIBLE);
        int mStatusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The placeholder strip takes the status bar height, e.g. 72 px, so the toolbar sits below
        // the system bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusLay.getLayoutParams();
        layoutParams.height = mStatusBarHeight;
        statusLay.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }
    //验证原密码
    private void checkPayPassword(final String pwd) {

        // Sends the session token with the typed password as "password".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("password", pwd);

        // Cancels a check still running before a new one starts, so only the latest entry's
        // response updates the screen.
        if (checkPwdSubscribe != null && !checkPwdSubscribe.isUnsubscribed()) {
            checkPwdSubscribe.unsubscribe();
        }
        RetrofitService retrofitService = RetrofitUtils.getInstance().create(RetrofitService.class);
        checkPwdSubscribe = retrofitService.modifyOldVerify(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SetPayPasswordData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(EscapePayPasswordSetActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SetPayPasswordData data) {
                        if ("0000".equals(data.getStatus())) {
                            gridPasswordView.clearPassword();
                            Toast.makeText(EscapePayPasswordSetActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent(EscapePayPasswordSetActivity.this,NoSecretSetActivity.class);
                            intent.putExtra("no-secret-pwd",pwd);
                            startActivity(intent);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(EscapePayPasswordSetActivity.this,data.getMessage(),Toast.LENGTH_SHORT).show();
                            gridPasswordView.clearPassword();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished check before the activity is torn down, so no callback touches the
        // grid afterwards.
        if (checkPwdSubscribe != null && !checkPwdSubscribe.isUnsubscribed()) {
            checkPwdSubscribe.unsubscribe();
        }
        super.onDestroy();
    }
}
