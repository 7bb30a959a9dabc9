/*
 * Runs a seller's "collect from user" screen, which takes payment in two steps. The seller types
 * an amount and scans the user's payment QR code. A scan request returns the payer's picture,
 * nickname and coupons, locks the amount and switches the button from "扫一扫" to "立即收款". Pressing it
 * sends a collect request, which either succeeds at once or returns a pending order id. For a
 * pending order, a Timer posts to a main-thread Handler every 5 seconds to poll the order status
 * until it is paid, failed or the login expires. The steps share qrCode, collectMoneyInfo,
 * selectedCouponItem, orderID and timer, and onDestroy tears all of them down.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.HomePayCodeQr;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.beans.SellerCentreCollectMoneyData;
import com.galretec.buckle.beans.SellerCentreCollectMoneyInfo;
import com.galretec.buckle.beans.SellerCentreDoCollectResultData;
import com.galretec.buckle.beans.SellerCentreDoCollectStatusData;
import com.galretec.buckle.beans.SellerCentreDoCollectStatusInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.MathExtend;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The button's caption serves as the screen's mode flag, so the caption strings compared in
 * onClick must match the ones set in updateDisplay and doCollectMoney exactly.
 */
public class SellerCentreScanActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private CircleImageView portraitView;
    private TextView nickNameTv;
    private EditText moneyEdt;
    private LinearLayout couponLnr;
    private TextView couponTv;
    private LinearLayout realMoneyLnr;
    private TextView realMoneyTv;
    private Button scanOrCollectBtn;
    private QMUITipDialog tipDialog;
    private QMUITipDialog tip;

    /**
     * Intent extra keys the caller uses to pass the shop logo path and nickname, which are shown
     * until a scan replaces them with the payer's details.
     */
    public static final String Key_Shop_Logo = "seller-logo-path";
    public static final String Key_Shop_Nick = "seller-nick-name";
    /**
     * Request code for the QR scanner; onActivityResult matches on it to parse the scanned text.
     */
    public static final int REQUEST_SCAN_CODE_SELLER = 292;

    /**
     * Null until a scan request returns status "0000"; the coupon row click and the success dialog
     * rely on it being set.
     */
    private SellerCentreCollectMoneyInfo collectMoneyInfo;
    /**
     * Coupon chosen on the selection screen, or null when none; its id is sent as coupon_id and it
     * is used to re-mark the list the next time the selector opens.
     */
    private MyCouponItem selectedCouponItem;
    /**
     * Payment code parsed from the last scan; doCollectMoney sends it, so a new scan overwrites
     * the code for the next collect.
     */
    private String qrCode;

    private Subscription doCollectSubscribe;
    private Subscription collectOrderStatusSubscribe;
    private Subscription doAfterScanSubscribe;
    /**
     * Set only from a "9999" collect response; the Handler skips polling while it is empty.
     */
    private String orderID = "";

    /**
     * Built once in iniWidgets and reused by every polling run, so performInterval only has to
     * show it.
     */
    private TipsDialog waitPayLoadingDialog;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_scan);

        // Sizes the status-bar placeholder before the widgets are bound.
        initStatusBar();
        iniWidgets();
        // performInterval replaces this Timer with a fresh one for each polling run.
        timer =new Timer();
    }

    /**
     * Builds the loading dialog that doAfterScan shows, binds views and listeners, and fills the
     * header from the intent extras.
     */
    private void iniWidgets(){
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("向用户收款");
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        portraitView = findViewById(R.id.iv_sellerCentreScan_portrait);
        nickNameTv = findViewById(R.id.tv_sellerCentreScan_name);
        moneyEdt = findViewById(R.id.edt_sellerCentreScan_money);
        couponLnr = findViewById(R.id.lnr_sellerCentreScan_coupon);
        couponTv = findViewById(R.id.tv_sellerCentreScan_coupon);
        realMoneyLnr = findViewById(R.id.lnr_sellerCentreScan_realMoney);
        realMoneyTv = findViewById(R.id.tv_sellerCentreScan_realMoney);
        scanOrCollectBtn = findViewById(R.id.btn_sellerCentreScan_scan);

        couponLnr.setOnClickListener(this);
        scanOrCollectBtn.setOnClickListener(this);
        // The watcher trims input to two decimals and enables the button only for a non-zero
        // amount, so the scan button stays usable only with a valid amount.
        moneyEdt.addTextChangedListener(new Edit2PointTextWatcher(moneyEdt));

        Intent intent = getIntent();
        String logoPath = intent.getStringExtra(Key_Shop_Logo);
        String nickName = intent.getStringExtra(Key_Shop_Nick);

        // Shows the shop logo until updateDisplay loads the payer's picture into the same view.
        Glide.with(SellerCentreScanActivity.this).load(logoPath).into(portraitView);
        nickNameTv.setText(nickName);

        // Creating the wait-payment dialog here means performInterval can show it without building
        // a new one on each poll cycle.
        createWaitPayLoadingDialog();
    }

    /**
     * Sets the status bar text colour and stretches the placeholder view to the system status bar
     * height so content starts below it.
     */
    private void initStatusBar(){
        // 沉浸式状态栏
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Routes the back button, the coupon row and the scan/collect button; other view ids fall
        // through with no action.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(SellerCentreScanActivity.this);
                finish();
                break;
            // Before opening the selector, marks as selected only the item whose id matches the
            // current choice, so the list reflects the last pick; with no choice, every item is
            // cleared.
            case R.id.lnr_sellerCentreScan_coupon:
                TDevice.hideSoftInputWindow(SellerCentreScanActivity.this);
                // Before a successful scan, collectMoneyInfo is null and tapping the row does
                // nothing.
                if(collectMoneyInfo!=null){
                    ArrayList<MyCouponItem> couponItems = collectMoneyInfo.getCoupon();
                    if(selectedCouponItem!=null){
                        for(MyCouponItem item:couponItems){
                            if(TextUtils.equals(item.getId(),selectedCouponItem.getId())){
                                item.setSelected(true);
                            } else {
                                item.setSelected(false);
                            }
                        }
                    } else {
                        for(MyCouponItem item:couponItems){
                            item.setSelected(false);
                        }
                    }
                    Intent couponIntent = new Intent(SellerCentreScanActivity.this, SellerCentreScanPayCouponSelActivity.class);
                    couponIntent.putParcelableArrayListExtra("scan-pay-coupon-list",couponItems);
                    // Request code 23 is handled in onActivityResult; RESULT_OK with a null intent
                    // there means the user picked no coupon.
                    startActivityForResult(couponIntent, 23);
                }
                break;
            case R.id.btn_sellerCentreScan_scan:
                // Caption "扫一扫" means scan mode, which requires a non-empty amount and then asks
                // for the camera; any other caption means collect mode, which sends the stored
                // qrCode.
                if(TextUtils.equals("扫一扫",scanOrCollectBtn.getText().toString())) {
                    TDevice.hideSoftInputWindow(SellerCentreScanActivity.this);
                    String money = moneyEdt.getText().toString().trim();
                    if(TextUtils.isEmpty(money)){
                        Toast.makeText(SellerCentreScanActivity.this,"请输入金额",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cameraTask();
                } else {
                    String money = moneyEdt.getText().toString().trim();
                    // The amount field is disabled in collect mode, so this is the same amount
                    // that was sent with the scan.
                    doCollectMoney(qrCode,money);
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog that names the payer from collectMoneyInfo and shows the raw typed
     * amount rather than the amount after the coupon; confirming opens SellerCentreActivity and
     * finishes this screen.
     */
    private void showCollectMoneySuccessDialog(){
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(SellerCentreScanActivity.this, R.layout.dialog_message_collect_money);

        TextView tvUserName = tipsDialog.findViewById(R.id.tv_dialog_msg_collectMoneyUser);
        tvUserName.setText(String.format("向用户[%1$s]", collectMoneyInfo.getNickname()));

        TextView tvCollectMoney = tipsDialog.findViewById(R.id.tv_dialog_msg_collectMoneyAmount);
        tvCollectMoney.setText(String.format("成功收款￥%1$s",moneyEdt.getText().toString()));

        Button btnCertain = tipsDialog.findViewById(R.id.btn_dialog_msg_collectMoneyCertain);
        btnCertain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                Intent intent = new Intent(SellerCentreScanActivity.this,SellerCentreActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tipsDialog.setCancelable(false);
        tipsDialog.show();
    }

    /**
     * The dialog's button is the way out of a pending payment: it stops polling by cancelling the
     * timer and opens SellerCentreActivity, while this activity is not finished.
     */
    private void createWaitPayLoadingDialog(){
        waitPayLoadingDialog = TipsDialog.createTipsDialog(SellerCentreScanActivity.this, R.layout.dialog_loading_wait_pay);
        Button btn = waitPayLoadingDialog.findViewById(R.id.btn_dialog_loading_waitPay);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitPayLoadingDialog.dismiss();
                if(timer!=null){
                    timer.cancel();
                }
                Intent intent = new Intent(SellerCentreScanActivity.this,SellerCentreActivity.class);
                startActivity(intent);
            }
        });
        waitPayLoadingDialog.setCancelable(false);
        waitPayLoadingDialog.create();
    }

    // ---------------------------------      Camera Method       -------------------------------------

    @AfterPermissionGranted(126)
    public void cameraTask() {
        if (hasCameraPermission()) {
            performScan();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_camera),
                    126, Manifest.permission.CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Opens the ZXing capture screen in non-full-screen mode; the decoded text comes back under
     * "codedContent" with REQUEST_SCAN_CODE_SELLER.
     */
    private void performScan() {
        Intent intent = new Intent(SellerCentreScanActivity.this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_SCAN_CODE_SELLER);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // cameraTask is rerun through @AfterPermissionGranted(126) and starts the scan.
    }

    /**
     * A plain denial does nothing; only a permanent denial sends the user to the app settings,
     * since the system dialog can no longer be shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets EasyPermissions fire the callbacks above and the
        // @AfterPermissionGranted rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

    /**
     * The scan branch ignores resultCode and acts only when data is present, while the coupon
     * branch needs RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码结果
        if (requestCode == REQUEST_SCAN_CODE_SELLER) {
            if(data!=null){
                String jsonStr = data.getStringExtra("codedContent");
                Type payCodeQrType = new TypeToken<HomePayCodeQr>() {
                }.getType();
                try {
                    // If the scanned text fails to parse into HomePayCodeQr, a toast is shown and
                    // no request is made.
                    HomePayCodeQr payCode = (HomePayCodeQr) GsonUtils.getObject(jsonStr, payCodeQrType);
                    // If the parse yields null, this call throws, and the catch below handles it
                    // like any other parse failure.
                    payCode.getType();
                    qrCode = payCode.getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SellerCentreScanActivity.this,"无效的付款码",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The amount is read at scan time and sent with the code, and updateDisplay then
                // locks the field so it cannot drift from what the server saw.
                String money = moneyEdt.getText().toString().trim();
                doAfterScan(qrCode,money);
            }
        } else if (requestCode == 23&&resultCode==RESULT_OK) {
            if (data != null) {// 确定
                MyCouponItem couponItem = data.getParcelableExtra("selCouponItem");
                selectedCouponItem = couponItem;
                if(selectedCouponItem!=null){
                    // Shows the coupon title with its money in red, then shows the result of
                    // MathExtend.subtract of the typed amount and the coupon money as the amount
                    // to pay.
                    couponTv.setText(Html.fromHtml(String.format("%1$s<font color=\"#FF3334\">[-￥%2$s]</font>", selectedCouponItem.getTitle(),selectedCouponItem.getMoney())));
                    String money = moneyEdt.getText().toString();
                    String realMoney = MathExtend.subtract(money, selectedCouponItem.getMoney());
                    realMoneyTv.setText(String.format("￥%1$s", realMoney));
                }
            } else { // 不要优惠卷
                // With no coupon chosen, the row goes back to the available-count text, and the
                // payable amount is the typed amount minus "0.00".
                selectedCouponItem = null;
                // collectMoneyInfo is non-null here because the selector is only launched when it
                // is set.
                String couponNum = collectMoneyInfo.getCoupon_num();
                String couponTxt = String.format("你有<font color=\"#FF3334\">%1$s</font>张优惠券可用",couponNum);
                couponTv.setText(Html.fromHtml(couponTxt));
                String money = moneyEdt.getText().toString();
                realMoneyTv.setText(String.format("￥%1$s", MathExtend.subtract(money, "0.00")));
            }
        }
    }

    // ----------------------------------------- 扫后的请求  ---------------------------------------

    private void doAfterScan(String qrCode,String money){
        Map<String,String> jsonParam = new LinkedHashMap<>();
        jsonParam.put("token", GalreTecApplication.token);
        jsonParam.put("code",qrCode);
        jsonParam.put("money",money);
        // The subscription is kept so onDestroy can unsubscribe before callbacks touch views of a
        // destroyed activity.
        doAfterScanSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreScan(jsonParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreCollectMoneyData>() {
                    @Override
                    public void onCompleted() {
                        scanOrCollectBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        scanOrCollectBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SellerCentreCollectMoneyData sellerCentreCollectMoneyData) {
                        if(TextUtils.equals("0000",sellerCentreCollectMoneyData.getStatus())){
                            collectMoneyInfo = sellerCentreCollectMoneyData.getInfo();
                            updateDisplay(collectMoneyInfo);
                        } else if(TextUtils.equals("0002",sellerCentreCollectMoneyData.getStatus())){
                            showLoginExpireDialog();
                        } else if(TextUtils.equals("8888",sellerCentreCollectMoneyData.getStatus())){
                            showMsgDialog(sellerCentreCollectMoneyData.getMessage());
                        } else {
                            Toast.makeText(SellerCentreScanActivity.this,sellerCentreCollectMoneyData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        scanOrCollectBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    // -----------------------------------界面点击收款--------------------------------------------

    private void doCollectMoney(String qrCode,String money){
        String couponID = "";
        if(selectedCouponItem!=null){
            couponID = selectedCouponItem.getId();
        }
        Map<String,String> jsonParam = new LinkedHashMap<>();
        jsonParam.put("token", GalreTecApplication.token);
        jsonParam.put("code",qrCode);
        jsonParam.put("money",money);
        jsonParam.put("coupon_id",couponID);
        doCollectSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreDoCollect(jsonParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreDoCollectResultData>() {
                    @Override
                    public void onCompleted() {
                        scanOrCollectBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        scanOrCollectBtn.setEnabled(true);
                    }

                    @Override
                    public void onNext(SellerCentreDoCollectResultData sellerCentreDoCollectResultData) {
                        if(TextUtils.equals("0000",sellerCentreDoCollectResultData.getStatus())){
                            showCollectMoneySuccessDialog();
                        } else if(TextUtils.equals("0002",sellerCentreDoCollectResultData.getStatus())){ // 过期
                            showLoginExpireDialog();
                        } else if(TextUtils.equals("9999",sellerCentreDoCollectResultData.getStatus())){ // 等待客户支付
                            // "9999" means the payer still has to confirm, so the order id is
                            // stored and polling starts.
                            orderID = sellerCentreDoCollectResultData.getInfo().getOrderId();
                            performInterval();
                        } else if(TextUtils.equals("8888",sellerCentreDoCollectResultData.getStatus())){
                            // An expired payment code sends the screen back to scan mode and
                            // unlocks the amount, so the next button press scans again and
                            // replaces qrCode.
                            showMsgDialog("付款码已过期，请重新扫描");
                            scanOrCollectBtn.setText("扫一扫");
                            moneyEdt.setEnabled(true);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        scanOrCollectBtn.setEnabled(false);
                    }
                });
    }

    // 轮询订单情况
    private void performInterval(){
        if(waitPayLoadingDialog!=null) {
            waitPayLoadingDialog.show();
        }
        if(timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage(message);
            }
        },0,5000);
    }

    /**
     * A Handler made with no looper binds to the thread that creates it, which here is the main
     * thread where the activity's fields are initialized. Only message 0 is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                if(!TextUtils.isEmpty(orderID)){
                    getCollectOrderStatus();
                }
            }
        }
    };

    /**
     * Each tick starts a new request and overwrites collectOrderStatusSubscribe. Errors and outer
     * statuses other than "0000" and "0002" leave the timer running, so polling carries on.
     */
    private void getCollectOrderStatus(){
        Map<String,String> jsonParam = new LinkedHashMap<>();
        jsonParam.put("token", GalreTecApplication.token);
        jsonParam.put("orderId",orderID);
        collectOrderStatusSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .collectOrderStatus(jsonParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreDoCollectStatusData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SellerCentreDoCollectStatusData sellerCentreDoCollectStatusData) {
                        if(TextUtils.equals("0000",sellerCentreDoCollectStatusData.getStatus())){
                            SellerCentreDoCollectStatusInfo statusInfo = sellerCentreDoCollectStatusData.getInfo();
                            String status = statusInfo.getStatus();
                            String message = statusInfo.getDeal_info();
                            // Inner status "0" keeps polling, "1" stops and shows success, and "2"
                            // stops and shows deal_info in a dialog that closes this screen.
                            if(TextUtils.equals(status,"0")){
                                // 仍在等待支付，继续轮询
                            } else if(TextUtils.equals(status,"1")){ // 支付成功
                                if(timer!=null){
                                    timer.cancel();
                                }
                                waitPayLoadingDialog.dismiss();
                                showCollectMoneySuccessDialog();
                            } else if(TextUtils.equals(status,"2")){ // 支付失败
                                if(timer!=null){
                                    timer.cancel();
                                }
                                waitPayLoadingDialog.dismiss();
                                showPayExpireDialog(message);
                            }
                        } else if(TextUtils.equals("0002",sellerCentreDoCollectStatusData.getStatus())){
                            // On login expiry, polling stops before the dialog so no further
                            // requests are made with the stale token.
                            if(timer!=null){
                                timer.cancel();
                            }
                            waitPayLoadingDialog.dismiss();
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    // ------------------------------------------ Activity Event ---------------------------------

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so it posts no new ticks, then queued ticks are removed,
        // then open requests are unsubscribed, so no callback runs after the views are gone.
        if(timer!=null){
            timer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        if(doAfterScanSubscribe!=null&&!doAfterScanSubscribe.isUnsubscribed()){
            doAfterScanSubscribe.unsubscribe();
        }
        if(doCollectSubscribe!=null&&!doCollectSubscribe.isUnsubscribed()){
            doCollectSubscribe.unsubscribe();
        }
        if(collectOrderStatusSubscribe!=null&&!collectOrderStatusSubscribe.isUnsubscribed()){
            collectOrderStatusSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Non-cancelable dialog showing the failure text; confirming finishes this activity.
     */
    private void showPayExpireDialog(String message){
        final TipsDialog dialog = TipsDialog.createTipsDialog(SellerCentreScanActivity.this, R.layout.dialog_message_btn_one);
        TextView tvCode = dialog.findViewById(R.id.tv_dialog_msg_info);
        tvCode.setText(message);

        Button btnConfirm = dialog.findViewById(R.id.btnConfirm_exit);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void updateDisplay(SellerCentreCollectMoneyInfo info){
        // The default portrait is used both when the picture URL is null (fallback) and when
        // loading fails (error).
        RequestOptions myOptions = new RequestOptions()
                .fallback(R.drawable.my_pic_head_portrait)
                .error(R.drawable.my_pic_head_portrait);
        Glide.with(SellerCentreScanActivity.this).load(info.getUserpic()).apply(myOptions).into(portraitView);
        nickNameTv.setText(info.getNickname());

        String money = moneyEdt.getText().toString().trim();
        // Locking the amount and renaming the button moves the screen into collect mode, and the
        // payable amount starts as the full amount until a coupon is picked.
        moneyEdt.setEnabled(false);
        scanOrCollectBtn.setText("立即收款");
        realMoneyTv.setText(String.format("￥%1$s", MathExtend.subtract(money, "0.00")));
        realMoneyLnr.setVisibility(View.VISIBLE);
        // The coupon row is only made visible when the count parses above zero; at zero its
        // visibility is left as it was.
        int couponNum = Integer.parseInt(info.getCoupon_num());
        if(couponNum>0) {
            couponLnr.setVisibility(View.VISIBLE);
            String couponTxt = String.format("你有<font color=\"#FF3334\">%1$s</font>张优惠券可用", collectMoneyInfo.getCoupon_num());
            couponTv.setText(Html.fromHtml(couponTxt));
        }
    }

    /**
     * An inner class so it can reach scanOrCollectBtn. Each setText below fires this watcher again
     * with the corrected text, which is then checked afresh.
     */
    public class Edit2PointTextWatcher implements TextWatcher {
        private EditText et;

        public Edit2PointTextWatcher(EditText et) {
            this.et = et;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.toString().contains(".")) { // 当有两位有效数字时，过滤后续按键
                // Keeps at most two digits after the dot: "12.345" has the dot at 2, 6 - 1 - 2 = 3
                // > 2, so it becomes "12.34" with the cursor at the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }
            // Only when the whole text is "." does it become "0.", with the cursor after the dot
            // at position 2.
            if (s.toString().trim().substring(0).equals(".")) { //以点开头，自动加0
                s = "0" + s;
                et.setText(s);
                et.setSelection(2);
            }

            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) { // 0开头时
                // A leading zero may only be followed by a dot: "05" is cut back to "0" and the
                // method returns, while "0.5" passes through.
                if (!s.toString().substring(1, 2).equals(".")) {
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1);
                    return;
                }
            }
            if(!TextUtils.isEmpty(s)){
                // Any text that parses to zero, such as "0", "0." or "0.00", greys out and
                // disables the button, as empty text does; a non-zero value re-enables it.
                double money = Double.parseDouble(s.toString());
                if (money==0) { // 金额为0
                    scanOrCollectBtn.setEnabled(false);
                    scanOrCollectBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                }else {
                    scanOrCollectBtn.setEnabled(true);
                    scanOrCollectBtn.setBackgroundResource(R.drawable.btn_rectangle_selector);
                }
            } else {
                scanOrCollectBtn.setEnabled(false);
                scanOrCollectBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
