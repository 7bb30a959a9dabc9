/*
 * Loads and shows one withdrawal record. onCreate sets up the status bar spacer and the views,
 * then reads the record id from the launching Intent under Key_Withdraw_Item. withdrawDetails
 * sends that id with the token as cash_id. A success reply fills six TextViews, status "0002"
 * opens the login-expiry dialog, and other statuses or network errors show a toast.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.WithdrawRecordDetailsData;
import com.galretec.buckle.beans.WithdrawRecordDetailsInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithdrawRecordDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared with the list screen, which stores the tapped record's id under it.
     */
    public static final String Key_Withdraw_Item="key-withdraw-item";
    private TextView titleBillTv;
    private TextView moneyTv;
    private TextView balanceTv;
    private TextView freezeAccountTv;
    private TextView transactionTimeTv;
    private TextView transactionDesTv;
    private Subscription withdrawDetailsSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView toolbarTitleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("详情");

        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        titleBillTv = (TextView) findViewById(R.id.tv_withdraw_details_title);
        moneyTv = (TextView) findViewById(R.id.tv_withdraw_details_money);
        balanceTv = (TextView) findViewById(R.id.tv_withdraw_details_balance);
        freezeAccountTv = (TextView) findViewById(R.id.tv_withdraw_details_freezeAccount);
        transactionTimeTv = (TextView) findViewById(R.id.tv_withdraw_details_time);
        transactionDesTv = (TextView) findViewById(R.id.tv_withdraw_details_des);

        // getStringExtra returns null when the extra is missing, and that value goes into the
        // request params unchanged.
        String cashId = getIntent().getStringExtra(Key_Withdraw_Item);
        withdrawDetails(cashId);
    }

    /**
     * Same spacer setup as the list screen: dark status-bar text, and the placeholder is sized to
     * the status bar's height.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout barLayout = (LinearLayout) findViewById(R.id.status_bar);
        barLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) barLayout.getLayoutParams();
        Params.height = statusBarHeight;
        barLayout.setLayoutParams(Params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Sends one request per screen instance, with no retry. The subscription is kept in
     * withdrawDetailsSubscribe so that onDestroy can cancel it.
     */
    private void withdrawDetails(String cash_id) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("cash_id", cash_id);

        withdrawDetailsSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .withdrawDetails(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordDetailsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // Nothing needs closing on completion, because this screen has no refresh
                    // widget.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(WithdrawRecordDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(WithdrawRecordDetailsData data) {
                        if ("0000".equals(data.getStatus())) {
                            WithdrawRecordDetailsInfo info = data.getInfo();
                            // Record statuses "0", "1" and "2" each map to a fixed title. Any
                            // other value leaves the title empty.
                            String title="";
                            String status=info.getStatus();
                            if ("0".equals(status)){
                                title="提现待审中";
                            }else if ("1".equals(status)){
                                title="提现通过并打款";
                            }else if ("2".equals(status)){
                                title="提现驳回/失败";
                            }
                            titleBillTv.setText(title);
                            // Amounts are shown as received, prefixed with the yuan sign. The
                            // second line puts getFee_money into balanceTv.
                            moneyTv.setText(String.format("￥%1$s", info.getCash_money()));
                            balanceTv.setText(String.format("￥%1$s", info.getFee_money()));
                            // The account passes through TDevice.encryptBankAcct before display
                            // and is followed by the bank name in parentheses.
                            freezeAccountTv.setText(String.format("%1$s(%2$s)", TDevice.encryptBankAcct(info.getBank_account()),info.getBank_name()));
                            transactionTimeTv.setText(info.getCreate_time());
                            transactionDesTv.setText(info.getInfo());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(WithdrawRecordDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight, so a late reply does not write into the views of a
        // finished screen.
        if (withdrawDetailsSubscribe != null && !withdrawDetailsSubscribe.isUnsubscribed()) {
            withdrawDetailsSubscribe.unsubscribe();
        }
    }

}
