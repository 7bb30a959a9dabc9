/*
 * Lets the user recover the payment password by proving identity: the ID card number they type is
 * compared with the one stored in the user info from the application's data manager. If the two
 * match, the app opens PayPasswordSettingSmsNewActivity; if not, it shows a Snackbar; empty input
 * does nothing. onCreate inflates the layout, sizes the status-bar spacer, binds the widgets, then
 * calls initData, which is empty.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.ClearEditText;
import com.google.android.material.snackbar.Snackbar;

public class FetchPayPasswordActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read only when the verify button is clicked.
     */
    private ClearEditText fetchEdt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_pay_password);

        initStatusBar();
        iniWidgets();
        initData();
    }

    private void iniWidgets() {

        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("找回支付密码");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        fetchEdt = (ClearEditText) findViewById(R.id.edt_fetchPay_code);
        Button verifyBtn = (Button) findViewById(R.id.btn_fetchPay_verify);
        verifyBtn.setOnClickListener(this);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);

        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);

        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);

        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        linearParams.height = statusBarHeight;

        statusBar.setLayoutParams(linearParams);

    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                // Hides the keyboard before finishing, so it does not stay open over the previous
                // screen.
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.btn_fetchPay_verify:
                TDevice.hideSoftInputWindow(this);
                // Trimmed, so spaces typed around the number still allow a match.
                String text = fetchEdt.getText().toString().trim();
                // Empty input ends the click silently, with no message.
                if(!TextUtils.isEmpty(text)) {
                    String sourceIDCard = ((GalreTecApplication) getApplication()).getDataManager(this).getUserInfo().getIdcard();
                    // The match is exact and case-sensitive; TextUtils.equals also treats two
                    // nulls as equal.
                    if (TextUtils.equals(sourceIDCard, text)){
                        Intent pwdIntent = new Intent(this, PayPasswordSettingSmsNewActivity.class);
                        // This screen is not finished, so Back from the next screen returns here.
                        startActivity(pwdIntent);
                    } else {
                        Snackbar.make(v, "身份证号码不匹配", Snackbar.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }

    private void initData() {
    }
}
