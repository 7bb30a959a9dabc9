/*
 * Fetches and displays the details of one seller withdrawal, identified by the id that the record
 * list passes in the intent extra keyed by Key_Withdraw_Item. onCreate sets up the status bar and
 * the views, then iniWidgets reads the id and calls withdrawDetails. That method posts the token
 * and cash_id to uniPayShopperWithdrawRecordDetails on an IO thread. The response is handled on
 * the main thread and written into the six TextViews looked up earlier, so those lookups must
 * happen before the request starts. onDestroy unsubscribes the request if it is still running.
 */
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

public class SellerCentreWithdrawRecordDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key shared with the record list, which puts the record id under it.
     */
    public static final String Key_Withdraw_Item = "key-withdraw-item";

    private TextView titleBillTv;//提现状态
    private TextView moneyTv;//提现金额
    private TextView balanceTv;//提现服务费
    private TextView freezeAccountTv;//提现账户
    private TextView transactionTimeTv;//创建时间
    private TextView transactionDesTv;//备注
    private Subscription withdrawDetailsSubscribe;//商家提现详情查询RxJava订阅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_withdraw_record_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView tvTitle = (TextView)findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("详情");
        TextView btnBack = (TextView)findViewById(R.id.btn_toolbar_back);//返回按钮
        btnBack.setOnClickListener(this);
        titleBillTv = (TextView)findViewById(R.id.tv_withdraw_details_title);
        moneyTv = (TextView)findViewById(R.id.tv_withdraw_details_money);
        balanceTv = (TextView)findViewById(R.id.tv_withdraw_details_balance);
        freezeAccountTv = (TextView)findViewById(R.id.tv_withdraw_details_freezeAccount);
        transactionTimeTv = (TextView)findViewById(R.id.tv_withdraw_details_time);
        transactionDesTv = (TextView)findViewById(R.id.tv_withdraw_details_des);

        //提现记录
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing or was not stored as a String, and
        // that null goes into the form map as cash_id unchanged.
        String withdrawId = intent.getStringExtra(Key_Withdraw_Item);//获取提现id
        withdrawDetails(withdrawId);
    }

    /**
     * 沉浸式状态栏
     */
    private void initStatusBar() {
        //修改状态栏文字颜色，修改状态栏高度
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout status_bar = (LinearLayout) this.findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int status_bar_height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        lp.height = status_bar_height;
        status_bar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    //获取提现详情
    private void withdrawDetails(String itemId) {
        Map<String, String> keyStr = new LinkedHashMap<>();
        keyStr.put("token", GalreTecApplication.token);
        keyStr.put("cash_id", itemId);//提现id
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        withdrawDetailsSubscribe = service.uniPayShopperWithdrawRecordDetails(keyStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordDetailsData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error the fields keep their layout defaults, and the
                        // request is not retried.
                        Toast.makeText(SellerCentreWithdrawRecordDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(WithdrawRecordDetailsData withdrawDetails) {
                        // "0000" means success, "0002" opens the inherited login-expiry dialog,
                        // and any other status shows the server's message as a toast.
                        if ("0000".equals(withdrawDetails.getStatus())) {
                            WithdrawRecordDetailsInfo withdrawRecord = withdrawDetails.getInfo();
                            String withdrawTitle = "";
                            // Status codes map to titles: "0" is pending review, "1" is approved
                            // and paid, and "2" is rejected or failed; any other value leaves the
                            // title empty.
                            if ("0".equals(withdrawRecord.getStatus())) {
                                withdrawTitle = "提现待审中";
                            } else if ("1".equals(withdrawRecord.getStatus())) {
                                withdrawTitle = "提现通过并打款";
                            } else if ("2".equals(withdrawRecord.getStatus())) {
                                withdrawTitle = "提现驳回/失败";
                            }
                            titleBillTv.setText(withdrawTitle);
                            // Amounts are shown as returned, with a yuan sign in front; for
                            // example, a cash_money of "100.00" displays as ￥100.00.
                            moneyTv.setText(String.format("￥%1$s", withdrawRecord.getCash_money()));
                            balanceTv.setText(String.format("￥%1$s", withdrawRecord.getFee_money()));
                            // The account line is the bank account passed through
                            // TDevice.encryptBankAcct, followed by the bank name in parentheses.
                            freezeAccountTv.setText(String.format("%1$s(%2$s)", TDevice.encryptBankAcct(withdrawRecord.getBank_account()), withdrawRecord.getBank_name()));
                            transactionTimeTv.setText(withdrawRecord.getCreate_time());
                            transactionDesTv.setText(withdrawRecord.getInfo());
                        } else {
                            if (TextUtils.equals("0002", withdrawDetails.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(SellerCentreWithdrawRecordDetailsActivity.this, withdrawDetails.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑RxJava subscription资源
        if (withdrawDetailsSubscribe != null && !withdrawDetailsSubscribe.isUnsubscribed()) {
            // Unsubscribing drops a response that is still pending, so onNext does not write into
            // the views of a destroyed activity.
            withdrawDetailsSubscribe.unsubscribe();
        }
    }
}
