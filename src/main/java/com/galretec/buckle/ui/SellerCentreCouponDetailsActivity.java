/*
 * Shows one coupon's settings and sales figures. The coupon id from the Intent is sent with the
 * app-wide token to sellerCouponItemDetails, and the reply is written into fifteen text views. A
 * loading dialog built in iniWidgets is shown from onStart when the request subscribes, and it is
 * dismissed on completion, on error and in onDestroy, so it must exist before getCouponDetails is
 * called. Callbacks arrive on the main thread. The stored Subscription lets onDestroy cancel a
 * reply that would otherwise reach the views of a finished activity.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.SellerCentreCouponDetailsData;
import com.galretec.buckle.beans.SellerCentreCouponItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreCouponDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extra carries the coupon id as a String; if the extra is missing, getStringExtra gives
     * null, and that null is sent as the id.
     */
    public static final String Key_SellerCentre_CouponItem ="sellerCentre-coupon-item";

    private TextView couponTitleTv;
    private TextView deductionTv;
    private TextView lowestConsumeTv;
    private TextView priceTv;
    private TextView countTv;
    private TextView upperLimitTv;
    private TextView dayCountTv;
    private TextView statusTv;
    private TextView deliverCntTv;
    private TextView verifyCntTv;
    private TextView invalidCntTv;
    private TextView saleCntTv;
    private TextView guideTv;
    private TextView warnTv;
    private TextView instructionTv;

    private Subscription subscribe;
    /**
     * Loading indicator used by all three subscriber callbacks and by onDestroy; it is created in
     * iniWidgets, so any use before that point would hit null.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_coupon_details);

        // Both helpers look up views, so they must follow setContentView.
        initStatusBar();
        iniWidgets();
    }

    /**
     * Gives the placeholder view the system status bar's height so the toolbar sits below the bar;
     * the cast relies on the view's parent being a LinearLayout.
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

    private void iniWidgets(){
        // Built before the request starts, because onStart calls tipDialog.show() during
        // subscribe.
        tipDialog
                = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("优惠券详情");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        couponTitleTv=findViewById(R.id.tv_couponPublish_title);
        deductionTv=findViewById(R.id.tv_couponPublish_deduction);
        lowestConsumeTv=findViewById(R.id.tv_couponPublish_lowestConsume);
        priceTv=findViewById(R.id.tv_couponPublish_price);
        countTv=findViewById(R.id.tv_couponPublish_publishCnt);
        upperLimitTv=findViewById(R.id.tv_couponPublish_upperLimit);
        dayCountTv=findViewById(R.id.tv_couponPublish_dayCount);
        statusTv=findViewById(R.id.tv_couponPublish_status);
        deliverCntTv=findViewById(R.id.tv_sellerCentre_deliverCnt);
        verifyCntTv=findViewById(R.id.tv_sellerCentre_verifyCnt);
        invalidCntTv=findViewById(R.id.tv_sellerCentre_invalidateCnt);
        saleCntTv=findViewById(R.id.tv_sellerCentre_saleCnt);
        guideTv=findViewById(R.id.tv_sellerCentre_guide);
        warnTv=findViewById(R.id.tv_sellerCentre_warn);
        instructionTv=findViewById(R.id.tv_sellerCentre_instruction);

        // The request is made last so every view field is set before onNext can write to it.
        Intent i=getIntent();
        String couponId=i.getStringExtra(Key_SellerCentre_CouponItem);
        getCouponDetails(couponId);
    }

    @Override
    public void onClick(View view){
        if(view.getId()==R.id.btn_toolbar_back){
            finish();
        }
    }

    private void getCouponDetails(String couponId){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("id",couponId);
        RetrofitService service=RetrofitUtils.getInstance().create(RetrofitService.class);
        // subscribe first runs onStart on this thread, which shows the dialog; the call then runs
        // on the io scheduler and its results come back on the main thread.
        subscribe=service.sellerCouponItemDetails(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreCouponDetailsData>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is dismissed both here and in onError, because a stream ends
                        // with exactly one of those two callbacks.
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreCouponDetailsActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onNext(SellerCentreCouponDetailsData sellerCentreCouponDetailsData) {
                        String status=sellerCentreCouponDetailsData.getStatus();
                        // Only "0000" fills the views; "0002" calls showLoginExpireDialog, and any
                        // other status shows the reply's own message in a toast.
                        if ("0000".equals(status)){
                            SellerCentreCouponItem item=sellerCentreCouponDetailsData.getInfo();
                            couponTitleTv.setText(item.getTitle());
                            // Amounts are placed after the currency sign exactly as returned, so a
                            // money of "5" shows as "￥5".
                            deductionTv.setText(String.format("￥%1$s",item.getMoney()));
                            lowestConsumeTv.setText(String.format("￥%1$s",item.getOrder_money()));
                            priceTv.setText(String.format("￥%1$s",item.getSale_money()));
                            // "0" means no limit
                            String grantNum=item.getGrant_num();
                            if ("0".equals(grantNum)){
                                countTv.setText("不限张数");
                            }else {
                                countTv.setText(String.format("%1$s张",grantNum));
                            }
                            // Follows the same rule as the total count: a per-user receive limit
                            // of "0" shows the no-limit text, and any other value gets the 张
                            // suffix, so "3" gives "3张".
                            String limit=item.getOne_max_receive();
                            if ("0".equals(limit)){
                                upperLimitTv.setText("不限张数");
                            }else {
                                upperLimitTv.setText(String.format("%1$s张",limit));
                            }
                            // A validity of "0" days shows the long-term text; otherwise the day
                            // count gets the 天 suffix, so "30" gives "30天".
                            String day=item.getValidity_day();
                            if ("0".equals(day)){
                                dayCountTv.setText("长期有效");
                            }else {
                                dayCountTv.setText(String.format("%1$s天",day));
                            }
                            // Only a status of exactly "0" shows 下架 in gray; any other value, null
                            // included, shows 上架 in the primary color.
                            if ("0".equals(item.getStatus())){
                                statusTv.setText("下架");
                                statusTv.setTextColor(Color.GRAY);
                            }else {
                                statusTv.setText("上架");
                                statusTv.setTextColor(getColor(R.color.colorPrimary));
                            }
                            // The three counts take the 张 suffix and the total money takes 元, each
                            // value shown as returned without number formatting.
                            deliverCntTv.setText(String.format("%1$s张",item.getSale_num()));
                            verifyCntTv.setText(String.format("%1$s张",item.getUsed_num()));
                            invalidCntTv.setText(String.format("%1$s张",item.getInvalid_num()));
                            saleCntTv.setText(String.format("%1$s元",item.getTotal_money()));
                            guideTv.setText(item.getNotice_info());
                            warnTv.setText(item.getCareful_info());
                            instructionTv.setText(item.getUse_info());
                        }else if (TextUtils.equals("0002",status)){
                            showLoginExpireDialog();
                        }else {
                            // The toast shows whatever message text the server returned for this
                            // status.
                            Toast.makeText(SellerCentreCouponDetailsActivity.this,sellerCentreCouponDetailsData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
        // Dismissed here as well, so a dialog still showing when the activity is destroyed is
        // closed along with it.
        tipDialog.dismiss();
    }
}
