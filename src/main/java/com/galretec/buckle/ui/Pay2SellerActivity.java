/*
 * Shows a pay-to-merchant screen for an order handed over in the launching Intent, filling in the
 * shop logo and name, bill, discount and amount due, and the cached account balance. Tapping pay
 * (after a role check) opens a password dialog; entering the last digit sends a balance payment
 * through Retrofit and RxJava, and success opens a receipt dialog that finishes the screen and
 * posts PaymentRefreshEvent on EventBus. The WeChat and Alipay methods instead ask the server for
 * a signed order and pass it to the matching SDK; the Alipay result comes back through mHandler.
 * The back key and the toolbar back button both ask for confirmation before leaving.
 */
package com.galretec.buckle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.PayMethodChoiceAdapter2;
import com.galretec.buckle.beans.AmountPayData;
import com.galretec.buckle.beans.BuyCouponAlipayData;
import com.galretec.buckle.beans.BuyCouponWeChatData;
import com.galretec.buckle.beans.BuyCouponWeChatInfo;
import com.galretec.buckle.beans.HomePayCodeOrder;
import com.galretec.buckle.beans.PayMethod;
import com.galretec.buckle.beans.PayResult;
import com.galretec.buckle.beans.PaymentRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jungly.gridpasswordview.GridPasswordView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every click on this screen is handled by onClick below, which tells the views apart by id.
 */
public class Pay2SellerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The what value that marks Alipay results sent from the worker thread to mHandler;
     * handleMessage ignores every other value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Read once from the Intent in iniWidgets. The request methods and the dialogs use it without
     * a null check, so the screen must be started with this extra.
     */
    private HomePayCodeOrder order;
    private TextView nickNameTv,orderTv,cheapTv,balanceTv,realPayAmountTv,errorTv;
    private LinearLayout lnr_pay2Seller_cheap,balanceLnr;
    private Button payBtn;
    private PayMethodChoiceAdapter2 payMethodChoiceAdapter;
    private CircleImageView portraitView;

    /**
     * Each request method overwrites this field, so onDestroy can cancel only the most recent
     * request.
     */
    private Subscription createOrderSubscribe;
    private IWXAPI api;

    /**
     * Intent extra key under which callers must put the HomePayCodeOrder parcelable.
     */
    public static final String KEY_ORDER_PAY ="key-order-pay";
    /**
     * showPayPwdDialog creates this dialog, gridPasswordView and errorTv again on each call; the
     * balance payment callback uses all three, so it must only be started from that dialog.
     */
    private TipsDialog pswDialog;
    private GridPasswordView gridPasswordView;
    /**
     * Loading indicator for the balance payment: shown in the subscriber's onStart and dismissed
     * in both onCompleted and onError.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_seller);
        initStatusBar();
        iniWidgets();

    }

    /**
     * Builds one PayMethod per entry of the two parallel arrays, so PAY_METHODS and imgIV must
     * stay the same length. With the single balance entry shown, the result is a one-item list
     * with that item already selected.
     */
    private List<PayMethod> getPayMethod() {
        List<PayMethod> mList=new ArrayList<>();
        String[] PAY_METHODS = {"余额"};
        int[] imgIV = {  R.drawable.ye};
        for (int i = 0; i < PAY_METHODS.length; i++) {
            PayMethod payMethod=new PayMethod();
            payMethod.setIconID(imgIV[i]);
            payMethod.setPayMethodName(PAY_METHODS[i]);
            payMethod.setSelected(true);
            mList.add(payMethod);
        }
        return mList;
    }

    /**
     * Registers the WeChat API handle, builds the loading dialog and binds the views. It then
     * fills them from the order; if the extra is missing, the views keep their layout defaults.
     */
    private void iniWidgets() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        tipDialog =new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("向商家付款");

        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        portraitView = findViewById(R.id.iv_pay2Seller_portrait);
        nickNameTv = findViewById(R.id.tv_pay2Seller_name);
        orderTv = findViewById(R.id.tv_pay2Seller_orderMoney);
        cheapTv = findViewById(R.id.tv_pay2Seller_cheap);
        balanceTv = findViewById(R.id.tv_pay2Seller_balance);
        realPayAmountTv = findViewById(R.id.tv_pay2Seller_realAmount);
        balanceLnr = findViewById(R.id.lnr_pay2Seller_balance);
        lnr_pay2Seller_cheap = findViewById(R.id.lnr_pay2Seller_cheap);
        realPayAmountTv = findViewById(R.id.tv_pay2Seller_realAmount);
        payBtn = findViewById(R.id.btn_pay2Seller_payCertain);
        payBtn.setOnClickListener(this);

        // getParcelableExtra returns null when the key is absent, which is why the block below is
        // guarded.
        order = getIntent().getParcelableExtra(KEY_ORDER_PAY);
        if (order!=null){
            RequestOptions options=new RequestOptions()
                    .fallback(R.drawable.my_pic_head_portrait)
                    .error(R.drawable.my_pic_head_portrait);
            Glide.with(this).load(order.getShop_logo()).apply(options).into(portraitView);
            nickNameTv.setText(order.getShop_nickname());
            orderTv.setText(String.format("￥%1$s",order.getOrder_money()));
            // The discount arrives as a string and is parsed here. Zero or less hides the whole
            // discount row: "0.00" hides it, while "5" shows a red "[-￥5]". A non-numeric value
            // throws NumberFormatException.
            if (Double.valueOf(order.getDiscount_money())<=0){
                lnr_pay2Seller_cheap.setVisibility(View.GONE);
            }else {
                cheapTv.setText(Html.fromHtml(String.format("<font color=\"#FF3334\">[-￥%1$s]</font>",order.getDiscount_money())));
            }

            // The balance is read from the locally cached user info, not fetched from the server.
            // With no cached user, the balance text keeps its layout default.
            GalreTecApplication application=(GalreTecApplication) getApplication();
            PersonalInfo personalInfo= application.getDataManager(this).getUserInfo();
            if (personalInfo!=null){
                balanceTv.setText(String.format("￥%1$s",personalInfo.getAccount_money()));
            }
            realPayAmountTv.setText(String.format("实际支付:￥%1$s",order.getPay_money()));
        }

    }

    /**
     * Makes the status-bar text dark and sizes the placeholder view to the system status bar
     * height, so the toolbar sits just below it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_back:
               showCloseOrderDialog();
                break;

            // The role check runs only when cached user info exists. A logged-in user whose role
            // fails gets a long toast and no dialog. With no cached user, the password dialog
            // opens directly.
            case R.id.btn_pay2Seller_payCertain:
                GalreTecApplication application=(GalreTecApplication) getApplication();
                if (application.getDataManager(this).getUserInfo()!=null){
                    if (!RetrofitUtils.checkIsCurRole(application,this)){
                        Toast.makeText(this,"请使用微信或支付宝扫一扫",Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                showPayPwdDialog();
                break;
        }
    }

    /**
     * Confirm dismisses the dialog, finishes the activity and posts PaymentRefreshEvent so that
     * subscribers can reload. Cancel, or tapping outside, only closes the dialog.
     */
    private void showCloseOrderDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);

        TextView tvMsg = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tvMsg.setText("如果您退出支付,此单将自动关闭,确定要退出吗?");

        Button confirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancel = tipsDialog.findViewById(R.id.btnCancel_exit);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                finish();
                EventBus.getDefault().post(new PaymentRefreshEvent());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Sends the token, order id and payment type "weixin". Status "0000" hands the returned info
     * to performWxPay, and "0002" opens the login-expired dialog. Any other status is dropped
     * without feedback, and transport errors show a short toast.
     */
    private void createOrderForWeChat(){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("order_id",order.getOrder_id());
        map.put("payment", "weixin");
        createOrderSubscribe =
                RetrofitUtils.getInstance().create(RetrofitService.class)
                        .homePayCode2OrderWeChat(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BuyCouponWeChatData>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(Pay2SellerActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(BuyCouponWeChatData bean) {
                                if ("0000".equals(bean.getStatus())) {
                                    BuyCouponWeChatInfo weChatInfo = bean.getInfo();
                                    //唤出支付应用
                                    performWxPay(weChatInfo);
                                } else if (TextUtils.equals("0002", bean.getStatus())) {
                                    showLoginExpireDialog();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
    }

    /**
     * Same flow as the WeChat request with payment "alipay", except that a "0000" reply carries a
     * plain string, which is passed on to performAlipay.
     */
    private void createOrderForAlipay(){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("order_id",order.getOrder_id());
        map.put("payment", "alipay");

        createOrderSubscribe =
                RetrofitUtils.getInstance().create(RetrofitService.class)
                        .homePayCode2OrderAlipay(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BuyCouponAlipayData>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(Pay2SellerActivity.this,
                                        R.string.network_crash, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(BuyCouponAlipayData bean) {
                                if("0000".equals(bean.getStatus())){
                                    String info =bean.getInfo();
                                    //唤出支付应用
                                    performAlipay(info);
                                }else if(TextUtils.equals("0002", bean.getStatus())){
                                    showLoginExpireDialog();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
    }

    /**
     * Sends the entered pay password with payment type "account", so the amount is taken from the
     * user's balance. It is called from the grid's onInputFinish, not from a button.
     */
    private void createOrderForAccount(String pay_pwd){
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("order_id",order.getOrder_id());
        map.put("payment", "account");
        map.put("paypass",pay_pwd);


        createOrderSubscribe =
                RetrofitUtils.getInstance().create(RetrofitService.class)
                        .homePayCode2OrderAmount(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AmountPayData>() {
                            @Override
                            public void onCompleted() {
                                // Dismissing in both onCompleted and onError hides the loader
                                // whichever way the request ends.
                                tipDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(Pay2SellerActivity.this,
                                        R.string.network_crash, Toast.LENGTH_SHORT).show();
                                tipDialog.dismiss();
                            }

                            @Override
                            public void onNext(AmountPayData bean) {
                                // On "0000" the password dialog closes before the receipt opens.
                                // For any status other than "0000" or "0002", the server message
                                // is shown in the dialog and the grid is cleared, so the next
                                // complete entry resubmits.
                                if ("0000".equals(bean.getStatus())) {
                                    pswDialog.dismiss();
                                    showPaySuccessDialog();
                                } else if (TextUtils.equals("0002", bean.getStatus())) {
                                    showLoginExpireDialog();
                                } else {
                                    errorTv.setText(bean.getMessage());
                                    gridPasswordView.clearPassword();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // RxJava calls onStart when subscribe is invoked, which happens on
                                // the calling thread, here the UI callback, so the loader shows
                                // before the request leaves.
                                tipDialog.show();
                            }
                        });
    }

    /**
     * Builds the receipt from the order's cached fields, not from the server reply. The dialog is
     * not cancelable, so its button is the only way out; that button finishes the screen and posts
     * PaymentRefreshEvent.
     */
    private void showPaySuccessDialog(){
        final TipsDialog tipsDialog=TipsDialog.createTipsDialog(this,R.layout.dialog_pay_scan_success);
        CircleImageView shopLogoCiv=tipsDialog.findViewById(R.id.iv_dialog_payScan_shopLogo);
        TextView shopNameTv=tipsDialog.findViewById(R.id.tv_dialog_payScan_shopName);
        TextView moneyAmountTv=tipsDialog.findViewById(R.id.tv_dialog_payScan_instruct);
        TextView totalBillAmountTv=tipsDialog.findViewById(R.id.tv_dialog_payScan_menuAmount);
        TextView discountAmountTv=tipsDialog.findViewById(R.id.tv_dialog_payScan_minus);
        Button certainBtn=tipsDialog.findViewById(R.id.btn_dialog_payScan_certain);

        certainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                finish();
                EventBus.getDefault().post(new PaymentRefreshEvent());
            }
        });

        Glide.with(this).load(order.getShop_logo()).into(shopLogoCiv);
        shopNameTv.setText(String.format("[%1$s]",order.getShop_nickname()));
        moneyAmountTv.setText(String.format("成功付款￥%1$s",order.getPay_money()));
        totalBillAmountTv.setText(String.format("账单金额￥%1$s",order.getOrder_money()));
        discountAmountTv.setText(String.format("优惠-￥%1$s",order.getDiscount_money()));
        tipsDialog.setCancelable(false);
        tipsDialog.show();





    }

    /**
     * Each call creates a new dialog and replaces pswDialog, errorTv and gridPasswordView, so the
     * payment callback always refers to the dialog shown most recently.
     */
    private void showPayPwdDialog() {
        pswDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_user_pay);

        TextView shopNameTv = (TextView) pswDialog.findViewById(R.id.shoperName);
        TextView billMoneyTv = (TextView) pswDialog.findViewById(R.id.bill_money);
        TextView billCouponTv = (TextView) pswDialog.findViewById(R.id.bill_coupon);

        shopNameTv.setText("向【" + order.getShop_nickname() + "】支付￥" + order.getPay_money());
        billMoneyTv.setText("账单金额:￥" + order.getOrder_money());
        billCouponTv.setText(Html.fromHtml(String.format("优惠<font color=\"#FF3334\">-￥%1$s</font>",order.getDiscount_money())));
        Button btnClose = (Button) pswDialog.findViewById(R.id.btn_dialog_user_inputPwd_close);
        errorTv = (TextView) pswDialog.findViewById(R.id.tv_user_pwd_error);

        gridPasswordView = (GridPasswordView) pswDialog.findViewById(R.id.pv_input_user_pwd);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
            }
        });

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            // Called once every cell of the grid is filled, which submits the payment straight
            // away without a confirm button.
            @Override
            public void onInputFinish(String psw) {
                createOrderForAccount(psw);

            }
        });


        // Sends a simulated tap to the grid 250 ms later. By then show() at the end of this method
        // has run, so the tap lands on the visible dialog.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);

        Button payPwdForget = pswDialog.findViewById(R.id.tv_pay_user_forgetPayPsw);
        payPwdForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before opening the SMS reset screen and sets curSource to 3
                // for this entry point. PayPasswordSettingActivity sets 0 before opening the same
                // screen.
                pswDialog.dismiss();
                startActivity(new Intent(Pay2SellerActivity.this, PayPasswordSettingSmsNewActivity.class));
                AppConfig.curSource = 3;
            }
        });


        // Back can cancel the dialog, but touches outside it cannot.
        pswDialog.setCancelable(true);
        pswDialog.setCanceledOnTouchOutside(false);
        pswDialog.show();
    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and can
     * safely show an AlertDialog with the result produced on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        //复写handMessage()方法
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showAlert(Pay2SellerActivity.this, "成功");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showAlert(Pay2SellerActivity.this, "失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is then
     * sent to mHandler with what = SDK_PAY_FLAG, and handleMessage reports it in an alert.
     */
    private void performAlipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Pay2SellerActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shortcut to the overload below with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * A positive button with a null listener simply closes the dialog. A null onDismiss means
     * nothing extra happens when it closes.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }
    /**
     * Copies the server's signed prepay fields into a PayReq unchanged. sendReq only hands the
     * request to WeChat; this class handles no result from it.
     */
    private void performWxPay(BuyCouponWeChatInfo info){
        PayReq request = new PayReq();

        request.appId = info.getAppid();
        request.partnerId = info.getPartnerid();
        request.prepayId= info.getPrepayid();

        request.nonceStr= info.getNoncestr();
        request.timeStamp= info.getTimestamp();
        request.packageValue=info.getPackageX();
        request.sign= info.getSign();

        api.sendReq(request);
    }

    /**
     * Only the back key's down event is caught. Returning true consumes it, so the default finish
     * does not run and the confirmation dialog decides instead. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showCloseOrderDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels a request that is still pending, so its callbacks do not touch dialogs or views
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (createOrderSubscribe != null && !createOrderSubscribe.isUnsubscribed()) {
            createOrderSubscribe.unsubscribe();
        }
        super.onDestroy();
    }
}
