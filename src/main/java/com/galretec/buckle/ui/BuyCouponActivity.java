/*
 * Lets the user buy several vouchers of the kind described by a MyCouponItem passed in the
 * launching Intent, showing its price and a running total as the count changes. Paying first
 * creates an order on the server for the chosen count. Depending on the selected method, it then
 * either asks for the pay password and charges the account balance, or requests WeChat prepay
 * fields and hands them to the WeChat SDK, or fetches an Alipay order string and runs it on a
 * worker thread, with the result routed back through mHandler. The method is picked in a bottom
 * popup whose choice is copied into payMethodTv, which perform2Pay later reads back as text.
 * Network calls share one loading dialog and two Subscription fields that are released in
 * onDestroy.
 */
package com.galretec.buckle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.PayMethodChoiceAdapter;
import com.galretec.buckle.beans.AmountPayData;
import com.galretec.buckle.beans.BuyCouponAlipayData;
import com.galretec.buckle.beans.BuyCouponWeChatData;
import com.galretec.buckle.beans.BuyCouponWeChatInfo;
import com.galretec.buckle.beans.CreateCouponOrderData;
import com.galretec.buckle.beans.CreateCouponOrderInfo;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.beans.PayMethod;
import com.galretec.buckle.beans.PayResult;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.MathExtend;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuyCouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must put a Parcelable MyCouponItem; initData reads
     * it, and most click handlers assume it was present.
     */
    public static final String Key_Coupon_Item = "key-coupon-item";
    private MyCouponItem myCouponItem;
    private TextView moneyTv, orderMoneyTv, titleCouponTv, saleTv, validTv, minusTv, countTv, sumTv,
            addTv, payMethodTv;
    private LinearLayout payTv;
    private QMUITipDialog tipDialog;
    /**
     * createOrderSubscribe holds the order-creation call and buySubscribe the latest payment call;
     * a new payment call overwrites buySubscribe, so onDestroy can only cancel the most recent
     * one.
     */
    private Subscription createOrderSubscribe, buySubscribe;
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Local codes for the three pay methods, compared only inside this class; PayMethod entries
     * carry them as their pay type and createOrderCoupon dispatches on them.
     */
    private static final int Pay_Method_Alipay = 1;
    private static final int Pay_Method_Weixin = 0;
    private static final int Pay_Method_Account = 2;
    private PopupWindow popWindow;
    /**
     * Kept as a field so a failed balance payment in buyCouponAccount can clear the digits the
     * user typed into the open dialog.
     */
    private GridPasswordView gridPasswordView;
    /**
     * Created on the main thread with the activity, so results posted from the Alipay worker
     * thread are handled here on the UI thread where dialogs may be shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The map comes from PayTask.payV2 in performAlipay, sent with SDK_PAY_FLAG;
                    // any other message code is ignored.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showAlert(BuyCouponActivity.this, "成功");
                    } else {
                        showAlert(BuyCouponActivity.this, "失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coupon);

        // Status bar setup runs before iniWidgets, and iniWidgets must run before initData because
        // initData writes into the TextViews it looks up.
        initStatusBar();
        iniWidgets();
        initData();
    }

    private void initData() {
        // If the extra is missing the screen stays blank, but later taps on add, minus or pay will
        // still dereference myCouponItem.
        myCouponItem = getIntent().getParcelableExtra(Key_Coupon_Item);
        if (myCouponItem != null) {
            moneyTv.setText(String.format("￥%1$s", myCouponItem.getMoney()));
            // Both money strings must parse as numbers, or parseDouble throws and onCreate fails.
            double order_money = Double.parseDouble(myCouponItem.getOrder_money());
            // The sale price is checked first, so any voucher with a price above zero is labelled
            // as a paid voucher whatever its threshold. With sale 0 and threshold 100 the label
            // reads 满100使用; with sale 0 and threshold 0 it reads 无门槛; a negative threshold leaves
            // the label from the layout.
            if (Double.parseDouble(myCouponItem.getSale_money()) > 0) {
                orderMoneyTv.setText("代金券");
            } else if (order_money == 0) {
                orderMoneyTv.setText("无门槛");
            } else if (order_money > 0) {
                orderMoneyTv.setText(String.format("满%1$s使用", myCouponItem.getOrder_money()));
            }
            titleCouponTv.setText(myCouponItem.getTitle());
            saleTv.setText(String.format("售价:￥%1$s", myCouponItem.getSale_money()));
            validTv.setText(String.format("有效期:%1$s", myCouponItem.getValidity_time()));
            // The total starts at one unit's sale price, matching the initial count the layout is
            // assumed to show; the count buttons recompute it from countTv afterwards.
            sumTv.setText(String.format("￥%1$s", myCouponItem.getSale_money()));
        }
    }


    /**
     * Balance-payment dialog, opened by createOrderCoupon with the id returned for the new order;
     * entering the last digit of the password triggers the actual charge.
     */
    private void showPayPwdDialog(final String couponIDStr) {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_pay);
        final TipsDialog tipsDialog1 = tipsDialog;
        Button btnClose = (Button) tipsDialog.findViewById(R.id.btn_dialog_inputPwd_close);
        gridPasswordView = (GridPasswordView) tipsDialog.findViewById(R.id.pv_input_pwd);
        TextView forgetPayPwdTv = (TextView) tipsDialog.findViewById(R.id.tv_pay_forgetPayPsw);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog1.dismiss();
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                //开始支付
                buyCouponAccount(couponIDStr, psw);
            }

        });
        forgetPayPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog1.dismiss();
                Intent intent = new Intent(BuyCouponActivity.this, PayPasswordSettingSmsNewActivity.class);
                // The shared source flag is set before the password-setting screen starts, so that
                // screen can read it when it opens.
                AppConfig.curSource = 2;
                startActivity(intent);
            }
        });
        // Scheduled before show() but run later on the main thread, so the simulated click lands
        // on the password grid once the dialog is up.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);
        tipsDialog.setCancelable(true);
        // Back can dismiss the dialog, but a tap outside it cannot, so a stray touch does not lose
        // a half-typed password.
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.show();
    }

    private void iniWidgets() {
        // One loading dialog, shared by the order call and the WeChat and Alipay calls; the
        // balance payment does not use it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载").create();
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("代金券购买");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        moneyTv = findViewById(R.id.tv_buyCoupon_money);
        orderMoneyTv = findViewById(R.id.tv_buyCoupon_orderMoney);
        titleCouponTv = findViewById(R.id.tv_buyCoupon_title);
        saleTv = findViewById(R.id.tv_buyCoupon_salePrice);
        validTv = findViewById(R.id.tv_buyCoupon_valid);
        minusTv = findViewById(R.id.tv_buyCoupon_minus);
        countTv = findViewById(R.id.tv_buyCoupon_count);
        addTv = findViewById(R.id.tv_buyCoupon_add);
        sumTv = findViewById(R.id.tv_buyCoupon_sum);
        payMethodTv = findViewById(R.id.tv_buyCoupon_payMethod);
        payTv = findViewById(R.id.lnr_buyCoupon_pay);

        findViewById(R.id.btn_buyCoupon_pay).setOnClickListener(this);
        minusTv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        payTv.setOnClickListener(this);

        // The IWXAPI instance is kept for performWxPay, which sends the payment request through
        // it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Entry point of the pay button. Nothing happens if no user info is stored or the stored pay
     * password field is empty. A user whose role check fails gets a toast. When the field equals
     * "0" the user is sent to set a password; otherwise perform2Pay continues with the method
     * shown in payMethodTv.
     */
    private void checkPayPwd() {
        GalreTecApplication app = (GalreTecApplication) getApplication();
        PersonalInfo personalInfo = app.getDataManager(BuyCouponActivity.this).getUserInfo();
        if (personalInfo != null) {
            String paypass = personalInfo.getPaypass();
            //验证角色信息
            if (!RetrofitUtils.checkIsCurRole(app, BuyCouponActivity.this)) {
                Toast.makeText(BuyCouponActivity.this, "你所处的角色无法进行代金券购买", Toast.LENGTH_LONG).show();
                return;
            }
            if (!TextUtils.isEmpty(paypass)) {
                if ("0".equals(paypass)) {
                    showPayPwdDialog();
                } else {
                    perform2Pay();
                }
            }
        }
    }

    /**
     * No-argument overload: prompts to set a pay password and offers a button to the setting
     * screen, unlike the overload that takes an order id and collects the password.
     */
    private void showPayPwdDialog() {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        final TipsDialog finalTipsDialog = tipsDialog;
        TextView textView = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        textView.setText("还没有设置支付密码");
        Button btnQuit = tipsDialog.findViewById(R.id.btnConfirm_exit);
        btnQuit.setText("去设置");
        Button btnCancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalTipsDialog.dismiss();
                Intent intent = new Intent(BuyCouponActivity.this, PayPasswordSettingSmsNewActivity.class);
                startActivity(intent);
                AppConfig.curSource = 2;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalTipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(BuyCouponActivity.this);
        // The cast assumes the status bar view sits inside a LinearLayout; its height is set to
        // the system status bar height so content starts below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        params.height = statusBarHeight;
        statusBarView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back: {
                finish();
                break;
            }
            case R.id.tv_buyCoupon_minus: {
                // The count is read back from the TextView itself, so the displayed text is the
                // only record of the quantity and must stay a plain integer.
                int curCount = Integer.parseInt(countTv.getText().toString());
                // Lower bound: at a count of 1 the tap is ignored, so the quantity never drops
                // below one.
                if (curCount == 1) {
                    return;
                }
                curCount--;
                String newCount = String.valueOf(curCount);
                countTv.setText(newCount);
                String sale_money = myCouponItem.getSale_money();
                // Total is recomputed from the unit sale price and the new count rather than by
                // subtracting, e.g. sale price 5 with count going from 3 to 2 shows ￥ followed by
                // MathExtend.multiply("5", "2").
                String totalSum = MathExtend.multiply(sale_money, newCount);
                sumTv.setText(String.format("￥%1$s", totalSum));
                break;
            }
            case R.id.tv_buyCoupon_add: {
                addCoupon();
                break;
            }
            case R.id.btn_buyCoupon_pay: {
                checkPayPwd();
                break;
            }
            case R.id.lnr_buyCoupon_pay:
                // The whole pay-method row opens the chooser popup.
                showPopupWindow();
                break;
        }
    }

    /**
     * Increments the count with a per-user cap taken from one_max_receive; a cap of zero or below
     * means no limit. With a cap of 2 and count 2, curCount becomes 3, the toast shows and the
     * count stays 2.
     */
    private void addCoupon() {
        int curCount = Integer.parseInt(countTv.getText().toString()) + 1;
        // Integer.valueOf throws if the cap string is not an integer.
        int one_max_receive = Integer.valueOf(myCouponItem.getOne_max_receive()).intValue();
        Log.e("当前优惠券数量：" + curCount, "当前可领数量：" + one_max_receive);
        if (one_max_receive > 0 && curCount > one_max_receive) {
            Toast.makeText(BuyCouponActivity.this, "您最多只能获取" + one_max_receive + "张优惠券", Toast.LENGTH_LONG).show();
            return;
        }
        String newCount = String.valueOf(curCount);
        countTv.setText(newCount);
        String sale_money = myCouponItem.getSale_money();
        String totalSum = MathExtend.multiply(sale_money, newCount);
        sumTv.setText(String.format("￥%1$s", totalSum));
    }

    /**
     * Maps the displayed method name back to its code; if payMethodTv shows none of the three
     * names, no order is created.
     */
    private void perform2Pay() {
        String payText = payMethodTv.getText().toString();
        if (TextUtils.equals("微信", payText)) {
            createOrderCoupon(Pay_Method_Weixin);
        } else if (TextUtils.equals("支付宝", payText)) {
            createOrderCoupon(Pay_Method_Alipay);
        } else if (TextUtils.equals("余额", payText)) {
            createOrderCoupon(Pay_Method_Account);
        }
    }

    /**
     * Builds the popup on first use and reuses it. The isShowing check stops a second tap from
     * dimming the window again before the dismiss listener restores it.
     */
    public void showPopupWindow() {
        if (popWindow == null) {
            initPopup();
        }
        if (!popWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the activity to 40% alpha behind the popup; initPopup's dismiss listener resets
            // it to 1.
            params.alpha = 0.4f;
            getWindow().setAttributes(params);
            popWindow.showAtLocation((View) findViewById(R.id.lnr_buyCoupon), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the list shown in the popup from parallel arrays that must be the same length. Only
     * the balance method is listed, with Pay_Method_Account as its type, and the first entry
     * starts selected so getSelectedOne has a value before any tap.
     */
    private List<PayMethod> getPayMethod() {
        String[] methodStr = new String[]{"余额"};
        int[] iconID = new int[]{R.drawable.ye};
        List<PayMethod> returnData = new ArrayList<PayMethod>();
        PayMethod payMethodItem = null;
        for (int i = 0; i < methodStr.length; i++) {
            payMethodItem = new PayMethod();
            payMethodItem.setPayType(Pay_Method_Account);
            payMethodItem.setIconID(iconID[i]);
            payMethodItem.setPayMethodName(methodStr[i]);
            if (i == 0) {
                payMethodItem.setSelected(true);
            }
            returnData.add(payMethodItem);
        }
        return returnData;
    }

    /**
     * Wires the chooser. A row tap moves the selection and copies its name into payMethodTv, which
     * perform2Pay reads later. The popup's own pay button takes the selected type straight to
     * createOrderCoupon, without going through checkPayPwd.
     */
    private void initPopup() {
        View view = View.inflate(this, R.layout.popup_pay_choose, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_popup_payChoice);
        Button btnPay = (Button) view.findViewById(R.id.btn_popup_pay);
        final PayMethodChoiceAdapter payMethodChoiceAdapter = new PayMethodChoiceAdapter();
        listView.setAdapter(payMethodChoiceAdapter);
        payMethodChoiceAdapter.addMore(getPayMethod());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                payMethodChoiceAdapter.checkSelectedOne(position);
                PayMethod selectedPayMethod = payMethodChoiceAdapter.getItem(position);
                payMethodTv.setText(selectedPayMethod.getPayMethodName());
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectPayType = payMethodChoiceAdapter.getSelectedOne().getPayType();
                // Dismissing first also fires the dismiss listener, so the window is undimmed
                // before the loading dialog appears.
                popWindow.dismiss();
                createOrderCoupon(selectPayType);
            }
        });
        //屏幕高度
        int heights = this.getResources().getDisplayMetrics().heightPixels;
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable, even an empty one, is set so the outside-touchable popup can be
        // closed by touching outside it.
        popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }


    /**
     * Creates the server order for the current count, then continues with the payment step for
     * payMethod. Each path after that uses the coupon id returned in the order response, not the
     * id of the item shown.
     */
    private void createOrderCoupon(final int payMethod) {
        String buyNum = countTv.getText().toString().trim();
        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("coupon_id", myCouponItem.getId());
        params.put("buy_num", buyNum);

        createOrderSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .createCouponOrder(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateCouponOrderData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BuyCouponActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(CreateCouponOrderData createCouponOrderData) {
                        if ("0000".equals(createCouponOrderData.getStatus())) {
                            CreateCouponOrderInfo info = createCouponOrderData.getInfo();
                            if (payMethod == Pay_Method_Weixin) {
                                // The loading dialog is dismissed in onCompleted after this
                                // returns, while the follow-up call shows it again from its own
                                // onStart.
                                buyCouponWeChat(info.getCouponId());
                            } else if (payMethod == Pay_Method_Alipay) {
                                buyCouponAlipay(info.getCouponId());
                            } else if (payMethod == Pay_Method_Account) {
                                showPayPwdDialog(info.getCouponId());
                            }

                        } else if (TextUtils.equals("0002", createCouponOrderData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(BuyCouponActivity.this, createCouponOrderData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Copies the server's prepay fields into a WeChat PayReq and sends it. Nothing in this class
     * waits on or handles the outcome.
     */
    private void performWxPay(BuyCouponWeChatInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.getPackageX();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    /**
     * Asks the server to sign a WeChat payment for the created order. With status "0000" the
     * payment is launched; with "0002" the login dialog opens; other statuses show nothing beyond
     * closing the loading dialog.
     */
    private void buyCouponWeChat(String couponId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("couponId", couponId);
        params.put("payment", "weixin");

        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .buyCouponWeChat(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuyCouponWeChatData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(BuyCouponActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuyCouponWeChatData buyCouponWeChatData) {
                        if ("0000".equals(buyCouponWeChatData.getStatus())) {
                            BuyCouponWeChatInfo info = buyCouponWeChatData.getInfo();
                            performWxPay(info);
                        } else if (TextUtils.equals("0002", buyCouponWeChatData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Same flow as buyCouponWeChat, with payment set to alipay. Here the response info is a single
     * order string handed to performAlipay.
     */
    private void buyCouponAlipay(String couponId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("couponId", couponId);
        params.put("payment", "alipay");

        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .buyCouponAlipay(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuyCouponAlipayData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(BuyCouponActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuyCouponAlipayData buyCouponAlipayData) {
                        if ("0000".equals(buyCouponAlipayData.getStatus())) {
                            String info = buyCouponAlipayData.getInfo();
                            performAlipay(info);
                        } else if (TextUtils.equals("0002", buyCouponAlipayData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Charges the account balance with the password typed in the grid. This call shows no loading
     * dialog. On success it opens PaySuccessDisplayActivity and finishes this screen, so the back
     * button does not return to a paid order.
     */
    private void buyCouponAccount(String couponId, String txtpaypass) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("couponId", couponId);
        params.put("payment", "account");
        params.put("password", txtpaypass);
        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .buyCouponAmount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AmountPayData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BuyCouponActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AmountPayData amountPayData) {
                        if ("0000".equals(amountPayData.getStatus())) {
                            Intent intent = new Intent(BuyCouponActivity.this, PaySuccessDisplayActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (TextUtils.equals("0002", amountPayData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(BuyCouponActivity.this, amountPayData.getMessage(), Toast.LENGTH_SHORT).show();
                            //清空密码
                            gridPasswordView.clearPassword();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }


    /**
     * 支付宝提示
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Static helper, so it needs an explicit Context. A null listener, as passed by the
     * two-argument form, means nothing runs on dismiss.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx).setMessage(info).setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss).show();
    }

    /**
     * 下面是支付宝支付相关
     */
    private void performAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // map returns to the UI thread through mHandler with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyCouponActivity.this);
                // 调用支付接口，获取支付结果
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops pending callbacks from touching dialogs and views of the destroyed
        // activity; the Alipay worker thread is not covered by this and still posts to mHandler.
        if (createOrderSubscribe != null && !createOrderSubscribe.isUnsubscribed()) {
            createOrderSubscribe.unsubscribe();
        }
        if (buySubscribe != null && !buySubscribe.isUnsubscribed()) {
            buySubscribe.unsubscribe();
        }
    }
}
