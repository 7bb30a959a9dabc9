/*
 * Displays a payment QR code and keeps it current. reset2Origin stops any running countdown and
 * polling timer, then getPayCode fetches a code, draws it as a QR bitmap and counts down to its
 * validity time. A java.util.Timer fires every 5 seconds and posts to mHandler, so
 * getPayCodeStatus runs on the main thread and polls the server with that code. Depending on the
 * returned status it opens Pay2SellerActivity or shows a success dialog. Countdown expiry, the
 * refresh link and a PaymentRefreshEvent all restart the cycle through reset2Origin, and onDestroy
 * cancels both timers and both requests.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.HomePayCodeData;
import com.galretec.buckle.beans.HomePayCodeInfo;
import com.galretec.buckle.beans.HomePayCodeOrder;
import com.galretec.buckle.beans.HomePayCodeQr;
import com.galretec.buckle.beans.PaymentRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.OnClickEvent;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.yzq.zxinglibrary.encode.CodeCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    private TextView countDownTv, refreshTv;
    private ImageView qrCodeIv;

    /**
     * Parses validity_time from the server; a value not in yyyy-MM-dd HH:mm:ss format makes parse
     * throw, and then no countdown or polling starts for that response.
     */
    private DateFormat dateFormat;
    /**
     * Kept so onDestroy can unsubscribe requests that are still in flight.
     */
    private Subscription payCodeSubscribe, payCodeStatusSubscribe;

    /**
     * Holds the code field from the QR payload, sent as the "code" parameter when polling. It
     * stays empty until a fetch succeeds.
     */
    private String qrCodeStr;

    private MyCountDownTimer myCountDownTimer;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each successful fetch creates a fresh
     * one before performInterval uses it.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        EventBus.getDefault().register(this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        qrCodeStr = "";

        initStatusBar();
        iniWidgets();

        // iniWidgets has already started the first fetch by this point; its success handler
        // assigns its own new Timer before scheduling the polling.
        timer = new Timer();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("付钱");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        countDownTv = (TextView) findViewById(R.id.tv_payment_leftTime);
        refreshTv = (TextView) findViewById(R.id.tv_payment_refresh);
        //防止重复点击
        refreshTv.setOnClickListener(new OnClickEvent(900) {
            @Override
            public void singleClick(View v) {
                reset2Origin();
            }
        });

        qrCodeIv = (ImageView) findViewById(R.id.iv_payment_qrCode);

        // Requests the first code as soon as the views are bound.
        reset2Origin();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);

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
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Cancels and nulls both timers before requesting a new code, so the old code's countdown and
     * status polling do not keep running beside the new one.
     */
    private void reset2Origin() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
            myCountDownTimer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        getPayCode();
    }

    private void getPayCode() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);


        // The network call runs on the io scheduler, and its callbacks come back on the main
        // thread because they update views.
        payCodeSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .homePayCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomePayCodeData>() {
                    // Set only on a "0000" response, so onCompleted shows the success tip only
                    // after a real refresh.
                    private boolean refreshed;

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabled while the request is in flight so the refresh link cannot start
                        // a second fetch. onError or onCompleted re-enables it.
                        refreshTv.setEnabled(false);
                    }

                    @Override
                    public void onNext(HomePayCodeData s) {
                        if ("0000".equals(s.getStatus())) {
                            refreshed = true;
                            HomePayCodeInfo infoBean = s.getInfo();
                            String qrCode = infoBean.getQrcode();

                            Type dataType = new TypeToken<HomePayCodeQr>() {
                            }.getType();
                            try {
                                // The qrcode string is itself JSON. Only its code field is kept
                                // for polling, while the whole qrcode string is what gets encoded
                                // into the bitmap.
                                HomePayCodeQr payCodeQr = (HomePayCodeQr) GsonUtils.getObject(qrCode, dataType);
                                qrCodeStr = payCodeQr.getCode();

                                // Renders a 400×400 QR bitmap with no logo. A null result leaves
                                // the previous image in place.
                                Bitmap bitmap = CodeCreator.createQRCode(qrCode, 400, 400, null);
                                if (bitmap != null) {
                                    qrCodeIv.setImageBitmap(bitmap);
                                }

                                String endDateTime = infoBean.getValidity_time();
                                Date endDate = dateFormat.parse(endDateTime);

                                long nowTs = System.currentTimeMillis();

                                long endTs = endDate.getTime();

                                // Example: if validity_time is 60 seconds after now,
                                // leftTimeMillis is 60000, so the countdown runs about 60 ticks of
                                // 1000 ms. A zero or negative value makes the CountDownTimer
                                // finish at once, which triggers another reset2Origin.
                                long leftTimeMillis = endTs - nowTs;

                                myCountDownTimer = new MyCountDownTimer(countDownTv, leftTimeMillis, 1000);
                                myCountDownTimer.start();

                                timer = new Timer();

                                // Polling starts only after the code, the bitmap and the countdown
                                // are set up, so the first status request already carries the new
                                // qrCodeStr.
                                performInterval();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals("0002", s.getStatus())) {
                            // "0002" shows the login-expired dialog instead of a code.
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only re-enables the refresh link. No tip is shown, and
                        // no countdown or polling starts.
                        refreshTv.setEnabled(true);
                    }

                    @Override
                    public void onCompleted() {
                        // The tip dialog is built on every completion but shown only when
                        // refreshed is true. The delayed runnable posted on qrCodeIv dismisses it
                        // after 1500 ms either way.
                        QMUITipDialog tipDialog = new QMUITipDialog.Builder(PaymentActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                                .setTipWord("刷新成功")
                                .create();
                        if (refreshed) {
                            tipDialog.show();
                        }

                        qrCodeIv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tipDialog.dismiss();
                            }
                        }, 1500);

                        refreshTv.setEnabled(true);
                    }
                });
    }

    /**
     * Runs on the main thread every 5 s. Each call starts a new request and overwrites
     * payCodeStatusSubscribe, so onDestroy can unsubscribe only the latest one.
     */
    private void getPayCodeStatus() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("code", qrCodeStr);

        payCodeStatusSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .homePayCodeStatus(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomePayCodeData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("PP", e.toString());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();


                    }

                    @Override
                    public void onNext(HomePayCodeData s) {
                        if ("0000".equals(s.getStatus())) {
                            HomePayCodeInfo info = s.getInfo();

                            Log.e("LL", info.toString());

                            String status = info.getStatus();

                            // Status "2" stops both timers, then opens Pay2SellerActivity with the
                            // order as a serialized extra. This activity stays on the back stack.
                            if (TextUtils.equals("2", status)) {
                                if (timer != null) {
                                    timer.cancel();
                                }

                                if (myCountDownTimer != null) {
                                    myCountDownTimer.cancel();
                                }

                                HomePayCodeOrder orderInfo = info.getOrder();
                                Intent intent = new Intent(PaymentActivity.this, Pay2SellerActivity.class);
                                intent.putExtra("key-order-pay", orderInfo);
                                startActivity(intent);
                            } else if (TextUtils.equals("3", status)) {
                                if (timer != null) {
                                    timer.cancel();
                                }

                                if (myCountDownTimer != null) {
                                    myCountDownTimer.cancel();
                                }

                                HomePayCodeOrder orderInfo = info.getOrder();

                                showPaySuccessDialog(orderInfo);
                            }
                        } else if (TextUtils.equals("0002",s.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }
                });
    }

    /**
     * Fills the dialog with the order's shop logo, loaded by Glide, its nickname and its amounts.
     * Because the dialog cannot be cancelled, the confirm button is the only way out, and it
     * dismisses the dialog and finishes this activity.
     */
    private void showPaySuccessDialog(HomePayCodeOrder orderInfo) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(PaymentActivity.this, R.layout.dialog_message_pay_success);

        CircleImageView shopLogoCiv = (CircleImageView) tipsDialog.findViewById(R.id.iv_dialog_msg_payShop);
        TextView shopNickNameTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_payShopNickName);
        TextView payAmountTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_payAmount);
        TextView payInfoAmountTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_payInfoAmount);
        TextView payInfoCheapTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_payInfoCheap);

        Glide.with(PaymentActivity.this).load(orderInfo.getShop_logo()).into(shopLogoCiv);
        shopNickNameTv.setText(String.format("[%1$s]", orderInfo.getShop_nickname()));
        payAmountTv.setText(String.format("成功付款￥%1$s", orderInfo.getPay_money()));
        payInfoAmountTv.setText(String.format("账单金额￥%1$s", orderInfo.getOrder_money()));
        // Html.fromHtml turns the font tag into a coloured span, so only the discount amount
        // appears in red.
        payInfoCheapTv.setText(Html.fromHtml(String.format("优惠<font color=\"#FF3334\">-￥%1$s</font>", orderInfo.getDiscount_money())));

        Button certain = (Button) tipsDialog.findViewById(R.id.btn_dialog_msg_payCertain);

        certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

                finish();
            }
        });

        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * Posts message 0 at once and then every 5000 ms from the Timer's background thread. mHandler
     * moves the work to the main thread, where the request is started and its results touch views.
     */
    private void performInterval() {
        Log.e("计时器是否直行", (timer == null) + "");
        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);

            }

        }, 0, 5 * 1000);
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                getPayCodeStatus();
            }
        }
    };

    /**
     * A PaymentRefreshEvent posted anywhere restarts the cycle while this activity is registered,
     * which lasts from onCreate to onDestroy.
     */
    @Subscribe
    public void onEventMainThread(PaymentRefreshEvent event) {
        reset2Origin();
    }

    /**
     * Stops both timers and unsubscribes both requests so no callback runs against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (timer != null) {
            timer.cancel();
        }

        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }

        if (payCodeSubscribe != null && !payCodeSubscribe.isUnsubscribed()) {
            payCodeSubscribe.unsubscribe();
        }


        if (payCodeStatusSubscribe != null && !payCodeStatusSubscribe.isUnsubscribed()) {
            payCodeStatusSubscribe.unsubscribe();
        }
    }

    /**
     * Shows the seconds left on the current code and fetches a new code when time runs out.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private TextView mTextView;

        public MyCountDownTimer(TextView textView, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.mTextView = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setClickable(false);
            // Integer division drops the fraction, so 59400 ms left shows as 59s.
            mTextView.setText(String.format("%1$ds", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // On expiry a new code is fetched at once, with no user action.
            reset2Origin();
        }
    }
}
