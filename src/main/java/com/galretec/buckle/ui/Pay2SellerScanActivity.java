/*
 * Lets the user pay a shop whose id arrives in the launching intent. On creation it queries the
 * shop's logo, nickname, balance and coin return percent, shows them, and attaches a watcher to
 * the amount field. The watcher normalises the typed amount, recomputes the coin return and the
 * amount due, and three seconds after typing stops asks the server how many coupons fit that
 * amount. A coupon picked on the selection screen returns through onActivityResult and lowers the
 * amount due. Pressing pay checks the cached pay-password flag, then opens a password dialog whose
 * full entry submits a balance payment; success shows a receipt and posts a refresh event.
 */
package com.galretec.buckle.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.AmountPayData;
import com.galretec.buckle.beans.BuyCouponAlipayData;
import com.galretec.buckle.beans.BuyCouponWeChatData;
import com.galretec.buckle.beans.BuyCouponWeChatInfo;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.beans.Pay2SellerCouponData;
import com.galretec.buckle.beans.Pay2SellerCouponInfo;
import com.galretec.buckle.beans.Pay2SellerScanData;
import com.galretec.buckle.beans.Pay2SellerScanInfo;
import com.galretec.buckle.beans.PayMethod;
import com.galretec.buckle.beans.PayResult;
import com.galretec.buckle.beans.PaymentRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.MathExtend;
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
 * 扫码支付向商家付款页面
 */
public class Pay2SellerScanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the shop id, which iniWidgets reads and every request in this class
     * sends as shoper_id.
     */
    public static final String Key_ShopID = "shop-id";
    public static final String Key_CouponID = "coupon-id";
    /**
     * Message.what value that performAlipay's worker thread sends with the SDK result, and that
     * mHandler matches to show the outcome.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView payOrCollectTv;

    private CircleImageView portraitView;
    private TextView nickNameTv;
    private TextView buckleCoinReturnRateTv;
    private EditText moneyEdt;
    private TextView couponTv;

    private TextView balanceTv;
    private TextView buckleCoinReturnCntTv;
    private TextView realPayAmountTv;
    private Button payBtn;
    private LinearLayout couponLnr;
    private LinearLayout balanceLnr;
    /**
     * Coupon returned by the selection screen, or null when none is chosen. Its money is
     * subtracted from the typed amount in the watcher, perform2Pay and onActivityResult, and its
     * id is sent as coupon_id with a balance payment.
     */
    private MyCouponItem selectedCouponItem;

    private String shopId;
    /**
     * Holds only the subscription of the most recent request, since each request method overwrites
     * it; onDestroy unsubscribes whatever it holds at that point.
     */
    private Subscription subscribe;
    /**
     * Filled only when the initial shop query returns "0000"; the password dialog, the receipt
     * dialog and getCoinReal read the nickname, logo, name and return percent from it.
     */
    private Pay2SellerScanInfo sellerScanInfo;
    private IWXAPI api;
    /**
     * Loading dialog built once and reused: each request except the coupon query shows it in
     * onStart and hides it on completion or error.
     */
    private QMUITipDialog tipDialog;

    /**
     * Latest successful coupon query result; while it is null a tap on the coupon row does
     * nothing.
     */
    private Pay2SellerCouponInfo couponInfo;
    /**
     * These three are replaced by each call to showPayPwdDialog(String, String), so the
     * balance-payment callback works on the dialog that is currently open.
     */
    private TipsDialog pswDialog;
    private TextView errorTv;
    private GridPasswordView gridPasswordView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initStatusBar and iniWidgets look up their views, or
        // findViewById returns nothing to work on.
        setContentView(R.layout.activity_pay2_seller_scan);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Builds the method list from the parallel name and icon arrays, marking index 0 as selected;
     * with the single entry here the result is one selected balance option.
     */
    private List<PayMethod> getPayMethod() {
        String[] names = {"余额"};
        int[] iconIds = {R.drawable.ye};
        List<PayMethod> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            PayMethod method = new PayMethod();
            method.setIconID(iconIds[i]);
            method.setPayMethodName(names[i]);
            if (i == 0) {
                method.setSelected(true);
            } else {
                method.setSelected(false);
            }
            list.add(method);
        }
        return list;
    }

    private void iniWidgets() {
        // The API object that performWxPay sends its pay request through.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("向商家付款");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        portraitView = findViewById(R.id.iv_pay2Seller_portrait);
        nickNameTv = findViewById(R.id.tv_pay2Seller_name);
        buckleCoinReturnRateTv = findViewById(R.id.tv_pay2Seller_buckleCoinRate);
        moneyEdt = findViewById(R.id.edt_pay2Seller_money);
        payOrCollectTv = findViewById(R.id.tv_pay2Seller_payOrCollect);
        couponLnr = findViewById(R.id.lnr_pay2Seller_coupon);
        couponTv = findViewById(R.id.tv_pay2Seller_coupon);
        balanceLnr = findViewById(R.id.lnr_pay2Seller_balance);
        balanceTv = findViewById(R.id.tv_pay2Seller_balance);
        buckleCoinReturnCntTv = findViewById(R.id.tv_pay2Seller_buckleCoinCnt);
        realPayAmountTv = findViewById(R.id.tv_pay2Seller_realAmount);
        payBtn = findViewById(R.id.btn_pay2Seller_payCertain);
        payBtn.setOnClickListener(this);

        couponLnr.setOnClickListener(this);

        // The shop id is saved in a field before the first query because the coupon query and
        // every payment request send it again later.
        Intent intent = getIntent();
        shopId = intent.getStringExtra(Key_ShopID);
        getInitData(shopId);
    }

    /**
     * Makes the status_bar view visible and sets its height to the measured system status bar
     * height, so the page content starts below the system bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarView.setLayoutParams(layoutParams);
    }

    /**
     * Exit confirmation used by both the toolbar back button and the hardware back key; only the
     * confirm button finishes the activity, while cancel or a cancel gesture just closes the
     * dialog.
     */
    private void showCloseOrderDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView content = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        content.setText("如果您退出支付,此单将自动关闭,确定要退出吗?");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Reads the cached user info and returns silently when it or its paypass value is missing or
     * empty. A paypass of "0" leads to the prompt to set a password; any other non-empty value
     * goes on to perform2Pay.
     */
    private void checkPayPwd() {
        GalreTecApplication application = (GalreTecApplication) getApplication();
        PersonalInfo info = application.getDataManager(this).getUserInfo();
        if (info == null) return;
        String payPwd = info.getPaypass();
        if (TextUtils.isEmpty(payPwd)) return;
        if ("0".equals(payPwd)) {
            showPayPwdDialog();
        } else {
            perform2Pay();
        }
    }

    /**
     * The no-argument overload only prompts the user to create a pay password; the two-argument
     * overload below collects the password for an actual payment.
     */
    private void showPayPwdDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView content = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        content.setText("还没有设置支付密码");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        confirmBtn.setText("去设置");
        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                startActivity(new Intent(Pay2SellerScanActivity.this, PayPasswordSettingSmsNewActivity.class));
                AppConfig.curSource = 4;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Refuses an empty amount with a toast; otherwise passes the raw typed text as the bill and
     * the coupon's money, or "0.00" without a coupon, to the password dialog, which shows the
     * difference as the sum to pay.
     */
    private void perform2Pay() {
        String money = moneyEdt.getText().toString();
        if (TextUtils.isEmpty(money)) {
            Toast.makeText(this, "请输入支付金额", Toast.LENGTH_SHORT).show();
            return;
        }
        //支付金额
        String payAmount = money;
        //优惠券金额
        String couponAmount = selectedCouponItem == null ? "0.00" : selectedCouponItem.getMoney();
        showPayPwdDialog(payAmount, couponAmount);
    }

    @Override
    public void onClick(View v) {
        // Three tappable views share this listener: the toolbar back button, the pay button and
        // the coupon row.
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                showCloseOrderDialog();
                break;
            case R.id.btn_pay2Seller_payCertain:
                checkPayPwd();
                break;
            case R.id.lnr_pay2Seller_coupon:

                if (couponInfo != null) {
                    ArrayList<MyCouponItem> list = couponInfo.getList();

                    // Resets the selected flag on every coupon so that only the one whose id
                    // matches the current choice is marked, or none when nothing is chosen, before
                    // the list goes to the selection screen.
                    if (selectedCouponItem != null) {
                        for (MyCouponItem item : list) {
                            if (TextUtils.equals(item.getId(), selectedCouponItem.getId())) {
                                item.setSelected(true);
                            } else {
                                item.setSelected(false);
                            }
                        }
                    } else {
                        for (MyCouponItem item : list) {
                            item.setSelected(false);
                        }
                    }
                    Intent intent = new Intent(this, SellerCentreScanPayCouponSelActivity.class);
                    intent.putParcelableArrayListExtra("scan-pay-coupon-list", list);
                    // Request code 23 is the one onActivityResult checks to take the chosen coupon
                    // back.
                    startActivityForResult(intent, 23);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the token and shop id on an io thread and handles the reply on the main thread. Status
     * "0000" stores the shop info and fills the views, "0002" opens the login-expired dialog, any
     * other status toasts the server message, and a transport error toasts the network message.
     */
    private void getInitData(String shopId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("shoper_id", shopId);
        subscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .scanResult(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pay2SellerScanData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(Pay2SellerScanActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Pay2SellerScanData sellerScanData) {
                        if ("0000".equals(sellerScanData.getStatus())) {
                            sellerScanInfo = sellerScanData.getInfo();
                            updateDisplay(sellerScanInfo);
                        } else {
                            if (TextUtils.equals("0002", sellerScanData.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(Pay2SellerScanActivity.this, sellerScanData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }


    private void updateDisplay(Pay2SellerScanInfo info) {
        // The default portrait replaces the logo when the logo source is null or fails to load.
        RequestOptions options = new RequestOptions().fallback(R.drawable.my_pic_head_portrait).error(R.drawable.my_pic_head_portrait);
        Glide.with(this).load(info.getShop_logo()).apply(options).into(portraitView);
        nickNameTv.setText(info.getShop_nickname());
        // The percent sign is passed as an argument because a bare % in the format string would be
        // read as a conversion; a return percent of "5" shows as 返5%布兜币.
        buckleCoinReturnRateTv.setText(String.format("返%1$s%2$s布兜币", info.getReturn_percent(), "%"));
        payOrCollectTv.setText("付款金额");

        balanceTv.setText(String.format("￥%1$s", info.getAccount_money()));
        couponTv.setText("");


        EditText editText = moneyEdt;
        // The watcher keeps the return percent string for its coin calculation, so the amount
        // field only gets live figures after this successful shop query.
        editText.addTextChangedListener(new Edit2PointTextWatcher(editText, info.getReturn_percent()));
    }

    /**
     * Modal dialog with one button; it cannot be dismissed by back or an outside tap, and its
     * button closes the activity.
     */
    private void showForbiddenDialog() {
        TipsDialog dialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_one);
        TextView msgTv = dialog.findViewById(R.id.tv_dialog_msg_info);
        msgTv.setText("该商家被禁用，禁止向其付款");
        Button btn = dialog.findViewById(R.id.btnConfirm_exit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Main-thread handler used only to delay and cancel the coupon lookup runnable below.
     */
    private Handler handler = new Handler();
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            //输入停止后查询可用优惠券
            String s = moneyEdt.getText().toString().trim();
            // Runs only for a non-empty amount above zero, so clearing the field or typing "0"
            // sends no coupon query.
            if (!TextUtils.isEmpty(s) && Double.parseDouble(s) > 0) {
                checkCoupon(s);
            }
        }
    };

    /**
     * Keeps the amount field to a valid money format and refreshes the coin return, the amount due
     * and the pay button on each change. Each correcting setText call runs this watcher again with
     * the corrected text.
     */
    public class Edit2PointTextWatcher implements TextWatcher {
        private EditText et;
        private String returnPercent;

        /**
         * This constructor leaves returnPercent unset; only the two-argument form is used in this
         * class.
         */
        public Edit2PointTextWatcher(EditText editText) {
            this.et = editText;
        }

        public Edit2PointTextWatcher(EditText editText, String rp) {
            this.et = editText;
            this.returnPercent = rp;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cuts anything past two decimals and moves the cursor to the end, e.g. "12.345": the
            // dot is at index 2 and 6 − 1 − 2 = 3 > 2, so the text becomes the first 5 characters,
            // "12.34".
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot, so Double.parseDouble below
            // never receives a bare dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                et.setText(s);
                et.setSelection(2);
            }

            // A leading zero followed by anything other than a dot is cut back to "0", e.g. "05"
            // becomes "0". The method returns because setText has already run the watcher again on
            // the new text.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1);
                    return;
                }
            }

            if (!TextUtils.isEmpty(s)) {
                // A value of zero, as in "0" or "0.", leaves the earlier figures and button state
                // unchanged.
                double value = Double.parseDouble(s.toString());
                if (value > 0) {
                    //重新计算返币额
                    String a = MathExtend.multiply("0.01", returnPercent);
                    // Coin return is amount × 0.01 × return percent, shown with two decimals; an
                    // amount of 100 at a return percent of 5 gives 0.05 × 100 = 5.00.
                    String multiply = MathExtend.multiply(s.toString(), a);
                    double coinVolume = Double.parseDouble(multiply);
                    buckleCoinReturnCntTv.setText(String.format("支付成功返布兜币:￥%1$s", String.format("%.2f", coinVolume)));
                    // The amount due is the typed amount minus the selected coupon's money, or
                    // minus "0.00" when no coupon is chosen.
                    realPayAmountTv.setText(String.format("实际支付:￥%1$s", MathExtend.subtract(s.toString(), selectedCouponItem == null ? "0.00" : selectedCouponItem.getMoney())));
                    // The tag holds the parsed number here, while the empty branch and
                    // onActivityResult store a string.
                    realPayAmountTv.setTag(value);
                    payBtn.setEnabled(true);
                    payBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    System.out.println(String.format("%.2f", 111231.5585));
                }
            } else {
                // Empty input zeroes both figures, hides the coupon row, clears its text and greys
                // out and disables the pay button; the chosen coupon itself stays selected.
                buckleCoinReturnCntTv.setText(String.format("支付成功返布兜币:￥%1$s", "0.00"));
                couponTv.setText("");
                couponLnr.setVisibility(View.INVISIBLE);
                realPayAmountTv.setText(String.format("实际支付:￥%1$s", "0.00"));
                realPayAmountTv.setTag("0.00");
                payBtn.setEnabled(false);
                payBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing 1, 2 and 3 less than three seconds apart leaves only the last posting alive,
            // so a single coupon query for 123 runs.
            if (delayRun != null) {
                //每次editText有变化的时候，则移除上次发出的延迟线程
                handler.removeCallbacks(delayRun);
            }

            //延迟3000ms，如果不再输入字符，则执行该线程的运行方法
            handler.postDelayed(delayRun, 3000);
        }
    }


    /**
     * Asks how many coupons fit the given amount, without the loading dialog. On "0000" it stores
     * the result: a count of exactly "0" hides the coupon row, any other count shows it with the
     * number in red. "0002" opens the login-expired dialog and other statuses toast the server
     * message.
     */
    private void checkCoupon(String money) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("shoper_id", shopId);
        map.put("money", money);
        subscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .scanResultIfCoupon(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Pay2SellerCouponData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(Pay2SellerScanActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Pay2SellerCouponData sellerScanData) {
                        if ("0000".equals(sellerScanData.getStatus())) {
                            couponInfo = sellerScanData.getInfo();
                            String count = couponInfo.getCount();

                            if (TextUtils.equals(count, "0")) {
                                couponLnr.setVisibility(View.INVISIBLE);
                            } else {
                                couponLnr.setVisibility(View.VISIBLE);
                                String string = String.format("你有<font color=\"#FF3334\">%1$s</font>张优惠券可用", count);
                                Spanned content = Html.fromHtml(string);
                                couponTv.setText(content);
                            }
                        } else {
                            if (TextUtils.equals("0002", sellerScanData.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(Pay2SellerScanActivity.this, sellerScanData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Sends the trimmed amount with an empty coupon id and payment "weixin"; on "0000" the
     * returned fields go to performWxPay, "0002" opens the login-expired dialog, and any other
     * status shows no message.
     */
    private void createOrderForWeChat() {
        String money = moneyEdt.getText().toString().trim();
        if (TextUtils.isEmpty(money)) return;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("shoper_id", shopId);
        map.put("money", money);
        map.put("coupon_id", "");
        map.put("payment", "weixin");
        subscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .shopperCollectPayWeChat(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuyCouponWeChatData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(Pay2SellerScanActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(BuyCouponWeChatData buyCouponWeChatData) {
                        if ("0000".equals(buyCouponWeChatData.getStatus())) {
                            BuyCouponWeChatInfo info = buyCouponWeChatData.getInfo();
                            //请求微信APP进行支付
                            performWxPay(info);
                        } else {
                            if (TextUtils.equals("0002", buyCouponWeChatData.getStatus())) {
                                showLoginExpireDialog();
                            }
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
     * Same request as the WeChat order but with payment "alipay"; on "0000" the returned info
     * string is the order text handed to the Alipay SDK.
     */
    private void createOrderForAlipay() {
        String money = moneyEdt.getText().toString().trim();
        if (TextUtils.isEmpty(money)) return;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("shoper_id", shopId);
        map.put("money", money);
        map.put("coupon_id", "");
        map.put("payment", "alipay");
        subscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .shopperCollectPayAlipay(map)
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
                        Toast.makeText(Pay2SellerScanActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuyCouponAlipayData buyCouponAlipayData) {
                        if ("0000".equals(buyCouponAlipayData.getStatus())) {
                            String alipayContent = buyCouponAlipayData.getInfo();
                            //请求支付宝进行支付
                            performAlipay(alipayContent);
                        } else {
                            if (TextUtils.equals("0002", buyCouponAlipayData.getStatus())) {
                                showLoginExpireDialog();
                            }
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
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and the result map goes
     * back to mHandler, which handles it on the main thread where dialogs can be shown.
     */
    private void performAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Pay2SellerScanActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the activity on the main thread, so handleMessage can show dialogs; the result
     * map is wrapped in PayResult and only a resultStatus of "9000" shows the success alert, any
     * other status shows failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showAlert(Pay2SellerScanActivity.this, "成功");
                    } else {
                        showAlert(Pay2SellerScanActivity.this, "失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Convenience form with no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // A null click listener on the positive button means it only closes the dialog.
        builder.setMessage(info).setPositiveButton("确定", null).setOnDismissListener(onDismiss).show();
    }

    /**
     * Copies the server-supplied, already signed order fields one for one into a WeChat PayReq and
     * hands it to the WeChat app through api.
     */
    private void performWxPay(BuyCouponWeChatInfo info) {
        PayReq req = new PayReq();
        //微信分配的应用ID
        req.appId = info.getAppid();
        //商家id
        req.partnerId = info.getPartnerid();
        //预支付订单
        req.prepayId = info.getPrepayid();
        //服务端生成的随机串
        req.nonceStr = info.getNoncestr();
        //时间戳
        req.timeStamp = info.getTimestamp();
        //扩展字段
        req.packageValue = info.getPackageX();
        //签名
        req.sign = info.getSign();
        api.sendReq(req);
    }

    /**
     * Pays from the account balance: it sends the bill amount before the coupon, the coupon id
     * (empty without a coupon) and the entered password. Success closes the password dialog and
     * shows the receipt; "0002" opens the login-expired dialog; any other status keeps the
     * password dialog open for another try.
     */
    private void createOrderForAmount(final String paypass, final String orderMoney, final String cheapMoney) {
        String couponID = selectedCouponItem == null ? "" : selectedCouponItem.getId();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("shoper_id", shopId);
        map.put("money", orderMoney);
        map.put("coupon_id", couponID);
        map.put("payment", "account");
        map.put("paypass", paypass);
        subscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .shopperCollectPayAmount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AmountPayData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(Pay2SellerScanActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(AmountPayData buyCouponAlipayData) {
                        if ("0000".equals(buyCouponAlipayData.getStatus())) {
                            pswDialog.dismiss();
                            showPaySuccessDialog(orderMoney, cheapMoney);
                        } else {
                            if (TextUtils.equals("0002", buyCouponAlipayData.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                // The server message appears inside the password dialog and the
                                // grid is cleared, so the next full entry of digits submits again.
                                errorTv.setText(buyCouponAlipayData.getMessage());
                                gridPasswordView.clearPassword();
                                // Clicks the grid again 250 ms later, as the dialog does when it
                                // first opens, so the user can type the new password without
                                // tapping it.
                                gridPasswordView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gridPasswordView.performClick();
                                    }
                                }, 250);
                            }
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
     * Builds a new password dialog each time and stores its error text and grid in fields for
     * createOrderForAmount's callback. The title shows the shop nickname and the bill minus the
     * discount; the bill and discount lines each pass through MathExtend.subtract with "0.00".
     */
    private void showPayPwdDialog(final String orderMoney, final String cheapMoney) {
        pswDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_pay2);
        Button close = pswDialog.findViewById(R.id.btn_dialog_inputPwd_close);
        errorTv = pswDialog.findViewById(R.id.tv_input_pwd_error);
        TextView title = pswDialog.findViewById(R.id.tv_dialog_inputPwd_title);
        TextView orderMoneyTv = pswDialog.findViewById(R.id.tv_input_pwd_orderMoney);
        TextView cheapMoneyTv = pswDialog.findViewById(R.id.tv_input_pwd_cheapMoney);
        title.setText(String.format("向[%1$s]支付￥%2$s", sellerScanInfo.getShop_nickname(), MathExtend.subtract(orderMoney, cheapMoney)));
        orderMoneyTv.setText(String.format("账单金额:￥%1$s", MathExtend.subtract(orderMoney, "0.00")));
        cheapMoneyTv.setText(Html.fromHtml(String.format("优惠:<font color=\"#FF3334\">-￥%1$s</font>", MathExtend.subtract(cheapMoney, "0.00"))));
        gridPasswordView = pswDialog.findViewById(R.id.pv_input_pwd);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(final String psw) {
                // Finishing the last digit submits at once; there is no separate confirm button.
                createOrderForAmount(psw, orderMoney, cheapMoney);
            }
        });
        // Clicks the grid 250 ms after the dialog is set up so password entry is ready when it
        // appears.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);
        // Leads to the same password setup screen and sets the same AppConfig.curSource value as
        // the no-argument prompt.
        Button forgetBtn = pswDialog.findViewById(R.id.tv_pay_forgetPayPsw);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
                startActivity(new Intent(Pay2SellerScanActivity.this, PayPasswordSettingSmsNewActivity.class));
                AppConfig.curSource = 4;
            }
        });
        pswDialog.setCancelable(true);
        // Back can close the dialog but a tap outside it cannot.
        pswDialog.setCanceledOnTouchOutside(false);
        pswDialog.show();
    }

    /**
     * Receipt dialog that cannot be cancelled, so its button is the only way out: it finishes the
     * activity and posts a PaymentRefreshEvent on the default EventBus for any subscribers.
     */
    private void showPaySuccessDialog(final String orderMoney, final String cheapMoney) {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_pay_scan_success);
        ImageView shopLogo = tipsDialog.findViewById(R.id.iv_dialog_payScan_shopLogo);
        TextView shopNick = tipsDialog.findViewById(R.id.tv_dialog_payScan_shopName);
        TextView instructTv = tipsDialog.findViewById(R.id.tv_dialog_payScan_instruct);
        TextView moneyTv = tipsDialog.findViewById(R.id.tv_dialog_payScan_menuAmount);
        TextView minusTv = tipsDialog.findViewById(R.id.tv_dialog_payScan_minus);
        Button btn = tipsDialog.findViewById(R.id.btn_dialog_payScan_certain);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventBus.getDefault().post(new PaymentRefreshEvent());
            }
        });
        //load logo
        Glide.with(this).load(sellerScanInfo.getShop_logo()).into(shopLogo);
        //set shop name
        shopNick.setText(sellerScanInfo.getShop_name());
        //set menu amount
        instructTv.setText(String.format("成功付款￥%1$s", MathExtend.subtract(orderMoney, cheapMoney)));
        // Bill and discount are shown separately, and the headline shows their difference as the
        // sum actually paid.
        moneyTv.setText(String.format("账单金额￥%1$s", MathExtend.subtract(orderMoney, "0.00")));
        minusTv.setText(String.format("优惠:-￥%1$s", MathExtend.subtract(cheapMoney, "0.00")));
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the latest request so its callbacks do not touch this activity's views once it is
        // destroyed.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        // Drops any pending coupon lookup so it does not fire after destruction.
        handler.removeCallbacks(delayRun);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the coupon selection screen is handled; a cancelled one
        // changes nothing.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            if (data != null) {
                // A result with data but no selCouponItem extra leaves the earlier choice and
                // figures unchanged.
                selectedCouponItem = data.getParcelableExtra("selCouponItem");

                if (selectedCouponItem != null) {
                    String s = "";
                    // Titles longer than 12 characters keep their first 9 plus "...", e.g. a
                    // 15-character title becomes 9 characters and three dots, followed by the
                    // coupon money in red brackets.
                    if (selectedCouponItem.getTitle().length() > 12) {
                        String substring = selectedCouponItem.getTitle().substring(0, 9);
                        substring += "...";
                        s += substring;
                        String template = String.format("%1$s<font color=\"#FF3334\">[-￥%2$s]</font>", s, selectedCouponItem.getMoney());
                        couponTv.setText(Html.fromHtml(template));
                    } else {
                        String content = String.format("%1$s<font color=\"#FF3334\">[-￥%2$s]</font>", selectedCouponItem.getTitle(), selectedCouponItem.getMoney());
                        couponTv.setText(Html.fromHtml(content));
                    }

                    //重新显示实付额
                    String amount = moneyEdt.getText().toString().trim();
                    // The amount due becomes the typed amount minus the coupon's money, and that
                    // net amount is stored as a string tag.
                    String s1 = MathExtend.subtract(amount, selectedCouponItem.getMoney());
                    realPayAmountTv.setText(String.format("实际支付:￥%1$s", s1));
                    realPayAmountTv.setTag(s1);

                    // Here the coin return is computed on the amount after the coupon, unlike in
                    // the watcher, which uses the typed amount.
                    getCoinReal(s1);
                }
            } else {
                // A RESULT_OK return with no data clears the selection, shows the coupon count
                // again and puts both the amount due and the coin return back on the full typed
                // amount.
                selectedCouponItem = null;
                String string = String.format("你有<font color=\"#FF3334\">%1$s</font>张优惠券可用", couponInfo.getCount());
                Spanned content = Html.fromHtml(string);
                couponTv.setText(content);

                //重新显示实付额
                String amount = moneyEdt.getText().toString().trim();
                realPayAmountTv.setText(String.format("实际支付:￥%1$s", amount));
                realPayAmountTv.setTag(amount);

                getCoinReal(amount);
            }
        }
    }

    /**
     * Coin return is s1 × (0.01 × shop return percent), printed with two decimals; s1 "45" at a
     * return percent of "10" gives 45 × 0.10 = 4.50.
     */
    private void getCoinReal(String s1) {
        //重算布兜币数
        String a = MathExtend.multiply(s1, MathExtend.multiply("0.01", sellerScanInfo.getReturn_percent()));
        buckleCoinReturnCntTv.setText(String.format("支付成功返布兜币:￥%1$s", String.format("%.2f", Double.parseDouble(a))));
    }

    /**
     * Returns true only when v is an EditText and the touch falls outside its window bounds; any
     * other view gives false. The bounds test uses strict comparisons, so a touch exactly on an
     * edge counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            //得到输入框在屏幕中上下左右的位置
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + v.getHeight();
            int left = location[0];
            int right = left + v.getWidth();
            // 判断点击位置是否在EditText内
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    // 隐藏软键盘
    private void hideKeyboard(IBinder token) {
        // Focus is cleared even when the token is null; the soft keyboard is hidden only when a
        // token and the input method service are both available.
        moneyEdt.clearFocus();
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    // keyCode表示按下按键的键值,event表示按键事件对象
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断back键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The back key opens the exit confirmation and consumes the event, so the activity
            // does not close without it; other keys get the default handling.
            showCloseOrderDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
