/*
 * Shows a fixed payment-success screen. onCreate inflates the layout, sizes a status-bar
 * placeholder to the real status-bar height, and wires the toolbar back button and the finish
 * button, both of which close the activity.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

public class PaySuccessDisplayActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_success_display);

        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("支付");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_pay_success_finish)).setOnClickListener(this);
    }

    /**
     * Shows the status_bar placeholder and sets its height to the system status-bar height so the
     * toolbar sits below it. The cast works only while the placeholder's parent is a LinearLayout.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true,this);

        LinearLayout llStatus = (LinearLayout) findViewById(R.id.status_bar);

        llStatus.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llStatus.getLayoutParams();
        params.height = statusBarHeight;
        llStatus.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same finish().
            case R.id.btn_pay_success_finish:
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }
}
