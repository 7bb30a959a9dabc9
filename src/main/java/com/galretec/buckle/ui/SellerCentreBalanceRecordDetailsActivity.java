/*
 * Shows the details of one balance record. The record id arrives as an Intent extra and is sent
 * with the app-wide token to uniPayMoneyLogItemInfo, and the reply fills six text views. onCreate
 * must set the layout and look up the views before the request starts, because iniWidgets fires
 * the request only after every TextView field is assigned, and onNext writes into those fields.
 * The request runs on the io scheduler and its result is delivered on the main thread. The
 * Subscription is kept so onDestroy can cancel a reply that would otherwise land on a finished
 * screen.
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

public class SellerCentreBalanceRecordDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller passes the bill item id as a String; a missing extra gives
     * null, and that null goes into the request map unchanged because LinkedHashMap accepts null
     * values.
     */
    public static final String KEY_MY_BILL_ITEM_ID="my-bill-item-id";

    private TextView titleBillTv;
    private TextView moneyTv;
    private TextView balanceTv;
    private TextView freezeAccountTv;
    private TextView transactionTimeTv;
    private TextView transactionDesTv;

    /**
     * Handle to the running detail request, null until getBillDetails runs; onDestroy unsubscribes
     * it so the callbacks stop touching this activity's views.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_balance_record_details);

        // Both helpers call findViewById, so they must run after setContentView has inflated the
        // layout.
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets(){
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("账单详情");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        titleBillTv=findViewById(R.id.tv_myBillItem_title);
        moneyTv=findViewById(R.id.tv_myBillItem_money);
        balanceTv=findViewById(R.id.tv_myBillItem_balance);
        freezeAccountTv=findViewById(R.id.tv_myBillItem_freezeAccount);
        transactionTimeTv=findViewById(R.id.tv_myBillItem_time);
        transactionDesTv=findViewById(R.id.tv_myBillItem_des);

        // The request is made last so all six result views are assigned before any reply can reach
        // onNext.
        Intent i=getIntent();
        String id=i.getStringExtra(KEY_MY_BILL_ITEM_ID);
        getBillDetails(id);
    }

    /**
     * Gives the placeholder view the system status bar's height so content starts below it; the
     * cast holds only while the view's parent in the layout is a LinearLayout.
     */
    private void initStatusBar(){
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar=findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams
                layoutParams= (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        int height=StatusUtils.getStatusBarHeight(this);
        layoutParams.height=height;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view){
        if(view.getId()==R.id.btn_toolbar_back){
            finish();
        }
    }

    private void getBillDetails(String id){
        // LinkedHashMap keeps the parameters in insertion order, token first and id second.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("id",id);
        RetrofitService service= RetrofitUtils.getInstance().create(RetrofitService.class);
        // subscribeOn moves the network call onto the io thread pool, and observeOn brings every
        // callback back to the main thread, where views may be changed.
        subscribe=service.uniPayMoneyLogItemInfo(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BillItemDetailsData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onStart(){
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure only shows a short toast, and the views keep the values they
                        // were inflated with.
                        Toast.makeText(SellerCentreBalanceRecordDetailsActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BillItemDetailsData billItemDetailsData) {
                        String status=billItemDetailsData.getStatus();
                        // Only status "0000" fills the views; "0002" calls showLoginExpireDialog,
                        // and any other status changes nothing on screen.
                        if ("0000".equals(status)){
                            BillListItem billListItem=billItemDetailsData.getInfo();
                            String type=billListItem.getType();
                            // Map the record type to its display title
                            String title="";
                            // Each comparison calls equals on the literal, so a null type cannot
                            // throw; a null type, or one matching none of the ten names, leaves
                            // the title empty.
                            if ("scan".equals(type)){
                                title="扫码支付";
                            }else if ("order".equals(type)){
                                title="订单操作";
                            }else if ("cash".equals(type)){
                                title="提现操作";
                            }else if ("invite".equals(type)){
                                title="推广奖励";
                            }else if ("pay".equals(type)){
                                title="交易分润";
                            }else if ("collect".equals(type)){
                                title="收款分润";
                            }else if ("goods".equals(type)){
                                title="商品佣金";
                            }else if ("system".equals(type)){
                                title="系统调整";
                            }else if ("coupon".equals(type)){
                                title="优惠券";
                            }else if ("materiel".equals(type)){
                                title="物料订单";
                            }
                            titleBillTv.setText(title);
                            // Each amount is shown as returned after the currency sign and a
                            // space, so a money of "12.50" becomes "￥ 12.50"; no number formatting
                            // is applied.
                            moneyTv.setText(String.format("￥ %1$s",billListItem.getMoney()));
                            balanceTv.setText(String.format("￥ %1$s",billListItem.getAccount_money()));
                            freezeAccountTv.setText(String.format("￥ %1$s",billListItem.getFreeze_money()));
                            transactionTimeTv.setText(billListItem.getCreate_time());
                            transactionDesTv.setText(billListItem.getInfo());
                        }else if (TextUtils.equals("0002",status)){
                            showLoginExpireDialog();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a subscription that was never made; unsubscribing keeps onNext and
        // onError from running against this destroyed activity.
        if (subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
