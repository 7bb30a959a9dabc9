/*
 * Takes the first entry of a new payment password, rejects some digit patterns, and hands an
 * accepted entry to PayPasswordSettingNew2Activity through the Key_Pay_Pass_First extra before
 * finishing itself. The grid callbacks do the work: typing hides the error hint, and a finished
 * entry runs the TDevice pattern checks. When the screen was launched with source 0, a finished
 * entry is also compared against the original password from the intent. Back navigation reads the
 * shared AppConfig.curSource to choose which screen to open, using the same mapping as
 * PayPasswordSettingSmsNewActivity.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.jungly.gridpasswordview.GridPasswordView;

public class PayPasswordSettingNewActivity extends BaseActivity implements View.OnClickListener {

    private GridPasswordView gridPasswordView;

    private TextView errorReasonTv;
    private TextView errorHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_pay_password_setting_new);

        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("设置支付密码");

        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);

        // The hint starts hidden and is shown only through updateErrotTv.
        errorHint = (TextView) findViewById(R.id.tv_payPwd_setting_new_newErrorReason);
        updateErrotTv(false, null);

        gridPasswordView = (GridPasswordView) findViewById(R.id.pv_payPwd_setting_new);

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Hides a visible error as soon as the user edits the grid again after a
                // rejection.
                if (errorHint.getVisibility() == View.VISIBLE) {
                    updateErrotTv(false, null);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                // The checks run in order and stop at the first failure: TDevice.equalStr, then
                // TDevice.isOrderNumeric or isOrderNumeric_. Each rejection empties the grid and
                // shows its own hint.
                if (TDevice.equalStr(psw)) {
                    gridPasswordView.clearPassword();
                    updateErrotTv(true, "支付密码不能是重复的数字");
                    return;
                }
                if (TDevice.isOrderNumeric(psw) || TDevice.isOrderNumeric_(psw)) {
                    gridPasswordView.clearPassword();
                    updateErrotTv(true, "支付密码不能是连续的数字");
                    return;
                }

                // A missing extra gives -1, which takes the else branch.
                // PayPasswordSettingSmsNewActivity starts this screen without extras, so on that
                // path the entry is never compared with an original password.
                int source = getIntent().getIntExtra("modify-pay-pass-source", -1);
                Log.e("source：", source + "");

                if (source == 0) {
                    String originPass = getIntent().getStringExtra("modify-pay-pass-origin");

                    // Only source 0 compares the entry with the original password; an entry equal
                    // to it is rejected with a hint and the grid is emptied.
                    if (TextUtils.equals(originPass, psw)) {
                        gridPasswordView.clearPassword();

                        updateErrotTv(true, "您输入的新密码与原密码相同");
                    } else {
                        // Calling finish() after startActivity takes this screen off the back
                        // stack, so leaving the confirm screen does not return here.
                        gridPasswordView.clearPassword();
                        Intent intent = new Intent(PayPasswordSettingNewActivity.this, PayPasswordSettingNew2Activity.class);
                        intent.putExtra(PayPasswordSettingNew2Activity.Key_Pay_Pass_First, psw);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Every other source, -1 included, forwards the entry at once without clearing
                    // the grid.
                    Intent intent = new Intent(PayPasswordSettingNewActivity.this, PayPasswordSettingNew2Activity.class);
                    intent.putExtra(PayPasswordSettingNew2Activity.Key_Pay_Pass_First, psw);
                    startActivity(intent);
                    finish();
                }

            }
        });

        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);

        errorReasonTv = (TextView) findViewById(R.id.tv_modifyPay_newErrorReason);
    }

    /**
     * With show false, the view is only hidden; its old text stays until the next show call
     * replaces it.
     */
    private void updateErrotTv(boolean show, String reason) {
        if (show) {
            errorHint.setVisibility(View.VISIBLE);
            errorHint.setText(reason);
        } else {
            errorHint.setVisibility(View.GONE);
        }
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
            // The toolbar button opens the source-specific screen and then finishes. The hardware
            // back key reaches the same perform2Back through onKeyDown.
            perform2Back();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            perform2Back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps AppConfig.curSource values 0 to 8 to the screen to reopen. Any other value starts
     * nothing, and the back action only closes this screen.
     */
    private void perform2Back() {
        if (AppConfig.curSource == 0) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, PayPasswordSettingActivity.class));
        } else if (AppConfig.curSource == 1) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, MainActivity.class));
        } else if (AppConfig.curSource == 2) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, BuyCouponActivity.class));
        } else if (AppConfig.curSource == 3) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, Pay2SellerActivity.class));
        } else if (AppConfig.curSource == 4) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, Pay2SellerScanActivity.class));
        } else if (AppConfig.curSource == 5) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, MaterielHomeDetailsActivity.class));
        } else if (AppConfig.curSource == 6) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, AccountBalanceActivity.class));
        } else if (AppConfig.curSource == 7) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, WithdrawForNormalActivity.class));
        } else if (AppConfig.curSource == 8) {
            startActivity(new Intent(PayPasswordSettingNewActivity.this, SellerCentreWithdrawActivity.class));
        }

    }

    private void initData() {
    }
}
