/*
 * Loads the details of one coupon by id and fills a detail screen with them. The id arrives as a
 * string extra under Key_Coupon_Store_Details; iniWidgets looks up the views, hides the QR block
 * and passes the id to getCouponDetails. That method sends the app token and the id through a
 * Retrofit service on the io scheduler and delivers the reply on the main thread, where status
 * "0000" feeds updateDisplay and "0002" opens the login-expired dialog. The subscription is kept
 * in a field so onDestroy can cancel a request that is still running.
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
import com.galretec.buckle.beans.StoreCouponDetailsData;
import com.galretec.buckle.beans.StoreCouponDetailsInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreCouponItemDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the coupon id; its value goes unchanged into the coupon_id request
     * argument.
     */
    public static final String Key_Coupon_Store_Details = "key-coupon-store-details";
    private TextView moneyTv;
    private TextView orderMoneyTv;
    private TextView saleMoneyTv;
    private TextView titleCouponTv;
    private TextView validateTv;
    private LinearLayout qrCodeInfoLnr;
    private TextView instructTv;
    private TextView guideTv;
    private TextView warnTv;
    /**
     * Handle to the pending details request; set in getCouponDetails and cancelled in onDestroy.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_coupon_item_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        titleTv.setText("用券详情");
        backTv.setOnClickListener(this);

        moneyTv = findViewById(R.id.tv_coupon_details_money);
        orderMoneyTv = findViewById(R.id.tv_coupon_details_orderMoney);
        saleMoneyTv = findViewById(R.id.tv_coupon_details_salePrice);
        titleCouponTv = findViewById(R.id.tv_coupon_details_title);
        validateTv = findViewById(R.id.tv_coupon_details_validate);
        qrCodeInfoLnr = findViewById(R.id.lnr_coupon_details_qrInfo);
        instructTv = findViewById(R.id.tv_coupon_details_instruct);
        guideTv = findViewById(R.id.tv_coupon_details_guide);
        warnTv = findViewById(R.id.tv_coupon_details_warn);

        // The QR block starts hidden and nothing in this class makes it visible again.
        qrCodeInfoLnr.setVisibility(View.GONE);

        Intent intent = getIntent();
        // A missing extra yields null, which is still put into the request map as coupon_id.
        String couponData = intent.getStringExtra(Key_Coupon_Store_Details);
        getCouponDetails(couponData);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, StoreCouponItemDetailsActivity.this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(StoreCouponItemDetailsActivity.this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Chooses the threshold label from two amounts that must both parse as numbers, or parseDouble
     * throws. A positive sale price wins: sale 9.9 with order 50 shows the voucher label and a
     * price line with 9.9. With sale 0, order 0 shows the no-threshold label and order 50 shows
     * the spend-threshold label with 50, and the price line is cleared. A negative order amount
     * leaves the label unchanged.
     */
    private void updateDisplay(StoreCouponDetailsInfo unifiedCouponDetailsInfo) {
        // The raw money string is shown after the currency sign without any formatting.
        moneyTv.setText(String.format("￥%1$s", unifiedCouponDetailsInfo.getMoney()));

        double orderMoney = Double.parseDouble(unifiedCouponDetailsInfo.getOrder_money());
        double saleMoney = Double.parseDouble(unifiedCouponDetailsInfo.getSale_money());
        if (saleMoney > 0) {
            orderMoneyTv.setText("代金券");
            saleMoneyTv.setText(String.format("售价:￥%1$s",unifiedCouponDetailsInfo.getSale_money()));
        } else {
            if (orderMoney == 0) {
                orderMoneyTv.setText("无门槛");
            } else if (orderMoney > 0) {
                orderMoneyTv.setText(String.format("满%1$s使用", unifiedCouponDetailsInfo.getOrder_money()));
            }
            saleMoneyTv.setText("");
        }

        titleCouponTv.setText(unifiedCouponDetailsInfo.getTitle());
        // A tab separates the validity label from the date text.
        validateTv.setText(String.format("有效期:\t%1$s", unifiedCouponDetailsInfo.getValidity_time()));

        unifiedCouponDetailsInfo.getStatus();

        guideTv.setText(unifiedCouponDetailsInfo.getNotice_info());
        warnTv.setText(unifiedCouponDetailsInfo.getCareful_info());
        instructTv.setText(unifiedCouponDetailsInfo.getUse_info());

    }

    private void getCouponDetails(String couponData) {
        // LinkedHashMap keeps insertion order, so token comes before coupon_id in the request
        // arguments.
        Map<String, String> args = new LinkedHashMap<>();
        args.put("token", GalreTecApplication.token);
        args.put("coupon_id", couponData);
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).storeCouponDetails(args)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoreCouponDetailsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // Any request or conversion failure only shows a short toast; the views keep
                    // whatever they held before.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(StoreCouponItemDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StoreCouponDetailsData storeCouponDetailsData) {
                        // Status values other than the two checked here are ignored, leaving the
                        // screen as laid out.
                        String status = storeCouponDetailsData.getStatus();
                        if (TextUtils.equals("0000", status)) {
                            StoreCouponDetailsInfo unifiedCouponDetailsInfo = storeCouponDetailsData.getInfo();
                            updateDisplay(unifiedCouponDetailsInfo);

                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        }
                    }
                });    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a late reply from reaching updateDisplay after the activity is gone;
        // the checks skip a request that never started or has already finished.
        super.onDestroy();

        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
