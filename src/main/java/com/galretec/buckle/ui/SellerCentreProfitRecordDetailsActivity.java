/*
 * Shows the details of one payment record. Setup reads the record id from the launching intent,
 * requests that record from the server, and on status "0000" passes the returned item to
 * updateDisplay, which fills the avatar and text views. Status "0002" shows the login-expired
 * dialog, and other statuses show the server's message as a toast. onDestroy cancels the request
 * if it is still pending.
 */
package com.galretec.buckle.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.CollectMoneyDetailsData;
import com.galretec.buckle.beans.CollectMoneyItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreProfitRecordDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra key for the record id as a string. The list screen writes it and iniWidgets reads it
     * with getStringExtra.
     */
    public static final String Key_CollectMoney_Item_ID = "collect-money-item-id";

    private CircleImageView portraitIv;
    private TextView titleBillTv;
    private TextView moneyTv;
    private TextView transactionStatusTv;
    private TextView payMethodTv;
    private TextView cheapAccountTv;
    private TextView balanceTv;
    private TextView transactionTimeTv;
    private TextView orderNumberTv;
    private TextView payNumberTv;
    private TextView transactionDesTv;
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_item_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets(){
        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("账单详情");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        portraitIv = findViewById(R.id.iv_collectMoney_details_portrait);
        titleBillTv = findViewById(R.id.tv_collectMoney_details_title);
        moneyTv = findViewById(R.id.tv_collectMoney_details_money);
        transactionStatusTv = findViewById(R.id.tv_collectMoney_details_transactionStatus);
        payMethodTv = findViewById(R.id.tv_collectMoney_details_payMethod);
        cheapAccountTv = findViewById(R.id.tv_collectMoney_details_cheapAccount);
        balanceTv = findViewById(R.id.tv_collectMoney_details_orderAccount);
        transactionTimeTv = findViewById(R.id.tv_collectMoney_details_createTime);
        orderNumberTv = findViewById(R.id.tv_collectMoney_details_orderNumber);
        payNumberTv = findViewById(R.id.tv_collectMoney_details_payNumber);
        transactionDesTv = findViewById(R.id.tv_collectMoney_details_des);
        // If the launching intent lacks this extra, getStringExtra returns null and the request is
        // sent with a null id.
        getRecordDetails(getIntent().getStringExtra(Key_CollectMoney_Item_ID));
    }

    private void getRecordDetails(String item_id){
        //Assemble parameters of HTTP request
        Map<String,String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("token", GalreTecApplication.token);
        paramsMap.put("id",item_id);

        // Runs the call on the IO scheduler and delivers results on the main thread, so onNext can
        // update views directly.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).sellerCollectMoneyRecordDetails(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectMoneyDetailsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only shows a toast, so the views keep the text from the layout.
                        Toast.makeText(SellerCentreProfitRecordDetailsActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CollectMoneyDetailsData collectMoneyDetailsData) {
                        if ("0000".equals(collectMoneyDetailsData.getStatus())) {
                            //Refresh content view of item
                            updateDisplay(collectMoneyDetailsData.getInfo());
                        } else if (TextUtils.equals("0002",collectMoneyDetailsData.getStatus())) {
                        //Token expire
                        showLoginExpireDialog();
                        } else {
                            //Other failed status
                            String message = collectMoneyDetailsData.getMessage();
                            Toast.makeText(SellerCentreProfitRecordDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void updateDisplay(CollectMoneyItem item){
        //Set up Glide Request options
        RequestOptions options = new RequestOptions()
                .fallback(R.drawable.grzxtxtx)
                .error(R.drawable.grzxtxtx);
        // Glide shows the fallback image when the picture URL is null and the error image when
        // loading fails.
        Glide.with(this).load(item.getUserpic()).apply(options).into(portraitIv);

        // Codes outside 0 to 2 leave the status text empty. Only codes 1 and 2 recolor the amount,
        // so "0" keeps the layout's color.
        String status = "";  //0:待支付  1:交易成功  2:交易关闭
        String payStatusStr = item.getStatus();
        if ("0".equals(payStatusStr)){
            status = "待支付";
        }
        if("1".equals(payStatusStr)){
            status = "交易成功";
            moneyTv.setTextColor(Color.parseColor("#FF3334"));
        }
        if ("2".equals(payStatusStr)){
            status = "交易关闭";
            moneyTv.setTextColor(Color.BLACK);
        }
        titleBillTv.setText(item.getNickname());
        // The amount gets a plus sign but no currency symbol, so a pay_money of "12.50" shows
        // "+12.50".
        moneyTv.setText(String.format("+%1$s",item.getPay_money()));
        transactionStatusTv.setText(status);
        String paymentCode = item.getPayment_code();
        // A payment code other than these three leaves the payment method text as the layout sets
        // it.
        if (TextUtils.equals(paymentCode,"alipay")){
            payMethodTv.setText("支付宝");
        }else if (TextUtils.equals(paymentCode,"weixin")){
            payMethodTv.setText("微信");
        }else if (TextUtils.equals(paymentCode,"account")){
            payMethodTv.setText("余额支付");
        }
        // The discount is shown as a deduction, so "3.00" becomes "-￥3.00". The order amount below
        // shows as "￥" plus the value.
        cheapAccountTv.setText(String.format("-￥%1$s",item.getDiscount_money()));
        balanceTv.setText(String.format("￥%1$s",item.getOrder_money()));
        transactionTimeTv.setText(item.getAdd_time());
        orderNumberTv.setText(item.getOrder_no());
        payNumberTv.setText(item.getPay_order_no());
        transactionDesTv.setText(item.getDeal_info());

    }

    //Size the status bar placeholder to the system status bar height
    private void initStatusBar(){
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // Cancels before the superclass teardown so a late response cannot reach updateDisplay on
        // a destroyed screen.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
