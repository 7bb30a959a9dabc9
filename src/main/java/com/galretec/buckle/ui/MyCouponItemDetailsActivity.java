/*
 * Reads the coupon id and sale price from the intent, then fetches the coupon once and fills the
 * screen through updateDisplay, which also decides whether the QR block and action button show.
 * The button opens showConfirmDialog, and only that dialog's confirm button calls cancelCoupon,
 * whose endpoint depends on isBought. Both replies are handled alike: status "0000" is success,
 * "0002" opens the login-expired dialog, another status toasts the server message, and a failed
 * call toasts network_crash.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponDetailsData;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.beans.RefundCouponRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的优惠券详情: the coupon with its use code as a QR for the shop to scan. A usable coupon that was
 * bought (sale money above zero) can be refunded; a usable free one can be cancelled. Either posts
 * RefundCouponRefreshEvent so the coupon lists reload.
 */
public class MyCouponItemDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra with the coupon id, sent as the id of the details, refund and cancel requests.
     */
    public static final String Key_Coupon_Details = "key-coupon-details";
    /**
     * Intent extra with the coupon's sale price as text; it decides isBought and nothing else.
     */
    public static final String Key_Coupon_Is = "key-coupon-is";

    private TextView moneyTv, orderMoneyTv, saleMoneyTv, titleCouponTv, validateTv, useCodeTv,
            instructTv, guideTv, warnTv;
    private LinearLayout qrCodeInfoLnr;
    private ImageView qrCodeIv;
    private Button actionBtn;

    /**
     * Read once in iniWidgets and reused unchanged by every request this screen sends.
     */
    private String couponId;
    /**
     * A bought coupon (sale money above zero) is refunded; a free one is cancelled.
     */
    private boolean isBought;
    /**
     * Shared by the details request and the refund or cancel request; cancelCoupon overwrites it,
     * so onDestroy only unsubscribes the latest one.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_item_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("用券详情");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        moneyTv = findViewById(R.id.tv_myCoupon_details_money);
        orderMoneyTv = findViewById(R.id.tv_myCoupon_details_orderMoney);
        saleMoneyTv = findViewById(R.id.tv_myCoupon_details_salePrice);
        titleCouponTv = findViewById(R.id.tv_myCoupon_details_title);
        validateTv = findViewById(R.id.tv_myCoupon_details_validate);
        qrCodeInfoLnr = findViewById(R.id.lnr_myCoupon_details_qrInfo);
        qrCodeIv = findViewById(R.id.iv_myCoupon_details_qrCode);
        useCodeTv = findViewById(R.id.tv_myCoupon_details_useCode);
        instructTv = findViewById(R.id.tv_myCoupon_details_instruct);
        guideTv = findViewById(R.id.tv_myCoupon_details_guide);
        warnTv = findViewById(R.id.tv_myCoupon_details_warn);
        actionBtn = findViewById(R.id.btn_myCoupon_details_action);
        actionBtn.setOnClickListener(this);

        Intent intent = getIntent();
        couponId = intent.getStringExtra(Key_Coupon_Details);
        String saleMoney = intent.getStringExtra(Key_Coupon_Is);
        // isBought comes from the intent, not from the fetched sale_money, so the button label and
        // endpoint follow what the caller passed: "9.90" gives true and 申请退款, while "0", an empty
        // string or a missing extra gives false and 取消优惠券. A non-numeric value throws
        // NumberFormatException out of onCreate.
        isBought = !TextUtils.isEmpty(saleMoney) && Double.parseDouble(saleMoney) > 0;
        actionBtn.setText(isBought ? "申请退款" : "取消优惠券");
        // Fetched once; the views keep their layout defaults until onNext calls updateDisplay.
        getCouponDetails();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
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
            case R.id.btn_myCoupon_details_action:
                // The action only asks for confirmation here; the request itself waits for the
                // dialog's confirm button.
                showConfirmDialog();
                break;
        }
    }

    /**
     * Same labels as the coupon lists: a positive sale price marks a voucher, otherwise the
     * threshold reads 无门槛 or 满X使用. Only a usable coupon (status 1) shows its QR and the action.
     */
    private void updateDisplay(MyCouponItem info) {
        moneyTv.setText(String.format("￥%1$s", info.getMoney()));
        // order_money and sale_money must parse as numbers, and a throw here happens inside onNext
        // and shows the network toast. With sale_money "0" and order_money "50" the label reads
        // 满50使用.
        double orderMoney = Double.parseDouble(info.getOrder_money());
        if (Double.parseDouble(info.getSale_money()) > 0) {
            orderMoneyTv.setText("代金券");
            saleMoneyTv.setText(String.format("售价:￥%1$s", info.getSale_money()));
        } else {
            if (orderMoney == 0) {
                orderMoneyTv.setText("无门槛");
            } else if (orderMoney > 0) {
                orderMoneyTv.setText(String.format("满%1$s使用", info.getOrder_money()));
            }
            // Free coupons show no price, so the text is cleared.
            saleMoneyTv.setText("");
        }
        titleCouponTv.setText(info.getTitle());
        validateTv.setText(String.format("有效期:\t%1$s", info.getValidity_time()));
        instructTv.setText(info.getUse_info());
        guideTv.setText(info.getNotice_info());
        warnTv.setText(info.getCareful_info());

        boolean usable = TextUtils.equals("1", info.getStatus());
        if (usable) {
            qrCodeInfoLnr.setVisibility(View.VISIBLE);
            useCodeTv.setText(String.format("券码:%1$s", info.getUse_code()));
            // The QR encodes the qrcode field, while use_code is only shown as text; the bitmap is
            // 400 by 400 pixels with no logo, and a null result leaves the image view unchanged.
            Bitmap bitmap = CodeCreator.createQRCode(info.getQrcode(), 400, 400, null);
            if (bitmap != null) {
                qrCodeIv.setImageBitmap(bitmap);
            }
        } else {
            qrCodeInfoLnr.setVisibility(View.GONE);
        }
        // Hiding the button as well as the QR keeps a coupon in any other status from reaching
        // showConfirmDialog.
        actionBtn.setVisibility(usable ? View.VISIBLE : View.GONE);
    }

    private void getCouponDetails() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("id", couponId);
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .myCouponDetails(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyCouponDetailsData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch leaves every view at its layout default, and the action
                        // button keeps whatever visibility the layout gives it.
                        Toast.makeText(MyCouponItemDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyCouponDetailsData data) {
                        if ("0000".equals(data.getStatus())) {
                            updateDisplay(data.getInfo());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MyCouponItemDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void showConfirmDialog() {
        // Two-button dialog whose text follows isBought, the same flag that later picks the
        // endpoint.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView msgTv = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msgTv.setText(isBought ? "确定要退掉这张代金券吗?退款将返回您的余额" : "确定要取消这张优惠券吗?");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from staying on screen while the request runs
                // or after finish.
                tipsDialog.dismiss();
                cancelCoupon();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        // Cancelable, so the back key closes it without sending anything.
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * A bought coupon goes back through myCouponItemRefund, a free one through
     * uniPayCouponCancel. On success the lists are told to reload and this screen closes.
     */
    private void cancelCoupon() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("id", couponId);
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // Both endpoints take the same token and id map and answer with MyCouponDetailsData, so
        // one Subscriber handles either reply.
        Observable<MyCouponDetailsData> observable = isBought
                ? service.myCouponItemRefund(params) : service.uniPayCouponCancel(params);
        subscribe = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyCouponDetailsData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed refund or cancel only toasts; the screen stays open and the
                        // button can be pressed again.
                        Toast.makeText(MyCouponItemDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MyCouponDetailsData data) {
                        if ("0000".equals(data.getStatus())) {
                            // Success shows the server's own message rather than a fixed text,
                            // then posts the event and closes; a failure status keeps the screen
                            // open.
                            Toast.makeText(MyCouponItemDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new RefundCouponRefreshEvent());
                            finish();
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MyCouponItemDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isUnsubscribed check skips a request that already finished; a reply arriving after
        // destroy no longer touches these views.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
