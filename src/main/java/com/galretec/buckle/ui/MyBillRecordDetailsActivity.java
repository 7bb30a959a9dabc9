/*
 * Shows the details of one bill record. The record id arrives as an intent extra and is sent,
 * together with the application's stored token, through a Retrofit service whose RxJava result
 * fills six text views. onCreate sizes the status bar spacer first, then iniWidgets binds every
 * view before calling getBillDetails, so the fields are set by the time onNext runs on the main
 * thread. The request's Subscription is kept in a field so onDestroy can cancel a request that is
 * still in flight.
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
import com.galretec.buckle.beans.BillItemDetailsData;
import com.galretec.buckle.beans.BillListItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyBillRecordDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the bill record id as a String; it is read once,
     * in iniWidgets.
     */
    public static final String KEY_MY_BILL_ITEM_ID = "my-bill-item-id";

    private TextView titleBillTv;
    private TextView moneyTv;
    private TextView balanceTv;
    private TextView freezeAccountTv;
    private TextView transactionTimeTv;
    private TextView transactionDesTv;

    /**
     * Handle to the detail request. It stays null until getBillDetails runs, and onDestroy
     * unsubscribes it so a late response is no longer delivered to this activity's views.
     */
    private Subscription subscribe;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill_item_details);

        // The status bar is set up before the widgets, and iniWidgets ends by starting the network
        // request.
        initStatusBar();
        iniWidgets();


    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("账单详情");
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        titleBillTv = findViewById(R.id.tv_myBillItem_title);
        moneyTv = findViewById(R.id.tv_myBillItem_money);
        balanceTv = findViewById(R.id.tv_myBillItem_balance);
        freezeAccountTv = findViewById(R.id.tv_myBillItem_freezeAccount);
        transactionTimeTv = findViewById(R.id.tv_myBillItem_time);
        transactionDesTv = findViewById(R.id.tv_myBillItem_des);

        Intent intent0 = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then put into the
        // request map unchanged as the id value.
        String billId = intent0.getStringExtra(KEY_MY_BILL_ITEM_ID);
        getBillDetails(billId);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, MyBillRecordDetailsActivity.this);
        LinearLayout statusLayout = findViewById(R.id.status_bar);
        statusLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast requires the spacer's parent to be a LinearLayout. The params must be set back
        // with setLayoutParams for the new height to be applied, so the content starts below the
        // status bar.
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
        statusParams.height = statusBarHeight;
        statusLayout.setLayoutParams(statusParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_toolbar_back) {
            finish();
        }
    }


    private void getBillDetails(String billId) {
        // LinkedHashMap keeps insertion order, so the token entry comes before the id entry.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("id", billId);
        RetrofitService client = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The request runs on the io scheduler and results are delivered on the main thread, which
        // the TextView updates in onNext require.
        subscribe = client.homeBillDetails(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BillItemDetailsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error that reaches the stream shows the same short toast, and the
                        // views keep their layout defaults.
                        Toast.makeText(MyBillRecordDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BillItemDetailsData billDetailsData) {
                        String status = billDetailsData.getStatus();
                        // Only status "0000" fills the views. Status "0002" calls
                        // showLoginExpireDialog, and any other status is ignored with no feedback.
                        if ("0000".equals(status)) {
                            BillListItem billListItem = billDetailsData.getInfo();
                            String type = billListItem.getType();
                            // An unlisted or null type leaves typeStr empty, so the title view is
                            // set to empty text. The comparisons are written as
                            // literal.equals(type), so a null type is safe; for example, type
                            // "scan" takes the first branch.
                            String typeStr = "";
                            if ("scan".equals(type)) {
                                typeStr = "扫码支付";
                            } else if ("order".equals(type)) {
                                typeStr = "订单操作";
                            } else if ("cash".equals(type)) {
                                typeStr = "提现操作";
                            } else if ("invite".equals(type)) {
                                typeStr = "推广奖励";
                            } else if ("pay".equals(type)) {
                                typeStr = "交易分润";
                            } else if ("collect".equals(type)) {
                                typeStr = "收款分润";
                            } else if ("goods".equals(type)) {
                                typeStr = "商品佣金";
                            } else if ("system".equals(type)) {
                                typeStr = "系统调整";
                            } else if ("coupon".equals(type)) {
                                typeStr = "优惠券";
                            } else if ("materiel".equals(type)) {
                                typeStr = "物料订单";
                            }

                            titleBillTv.setText(typeStr);
                            // Amounts are shown as returned, with a "￥ " prefix and no
                            // reformatting: a money value of 12.50 is displayed as "￥ 12.50".
                            moneyTv.setText(String.format("￥ %1$s", billListItem.getMoney()));
                            balanceTv.setText(String.format("￥ %1$s", billListItem.getAccount_money()));
                            freezeAccountTv.setText(String.format("￥ %1$s", billListItem.getFreeze_money()));
                            // The creation time and the description are shown exactly as the
                            // server returned them.
                            transactionTimeTv.setText(billListItem.getCreate_time());
                            transactionDesTv.setText(billListItem.getInfo());
                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips unsubscribing when no request was started or when the request has
        // already finished.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }

}
