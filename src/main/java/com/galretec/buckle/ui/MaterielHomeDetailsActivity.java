/*
 * Shows one materiel goods item, lets the user choose a quantity and delivery address, and pays
 * for an order through WeChat, Alipay or the account balance. On create, the goods ID from the
 * intent is posted to the server, and updateDisplay parses the reply into materielItem, which
 * fills the banner, texts and address views. Until then onClick ignores everything but back.
 * Buying opens a bottom popup of payment methods. Its pay button asks the server to create an
 * order, then sends that order's ID to the request for the chosen method. Results come back three
 * ways: WeChat through an EventBus event, Alipay through mHandler from a worker thread, and
 * balance directly in its own subscriber. The quantity lives only in buyCountTv's text, and one
 * loading dialog, tipDialog, is shared by the order and wallet requests.
 */
package com.galretec.buckle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.galretec.buckle.beans.CreateMaterielOrderData;
import com.galretec.buckle.beans.CreateMaterielOrderInfo;
import com.galretec.buckle.beans.MaterielItem;
import com.galretec.buckle.beans.MaterielItem2;
import com.galretec.buckle.beans.MyGoodsAddressItem;
import com.galretec.buckle.beans.PayMethod;
import com.galretec.buckle.beans.PayResult;
import com.galretec.buckle.beans.WXPayResultRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.MathExtend;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.jungly.gridpasswordview.GridPasswordView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MaterielHomeDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key that carries the goods ID; iniWidgets reads it and getMaterielInfo2 sends
     * it as goods_id.
     */
    public static final String Key_Materiel_Item_ID = "materiel-item-id";
    private Banner banner;

    /**
     * One loading dialog shared by order creation and the WeChat and Alipay requests; each shows
     * it in onStart and dismisses it in onCompleted or onError.
     */
    private QMUITipDialog tipDialog;

    private TextView goodsNameTv;
    private TextView goodsPriceTv;
    private TextView buyCountTv;

    private TextView consigneeTv;
    private TextView phoneTv;
    private TextView addressTv;

    private TextView materielDesTv;

    /**
     * Shows the yen total, which is the unit price times the count in buyCountTv, recomputed on
     * each plus or minus tap.
     */
    private TextView amountTv;
    private TextView buyTv;

    /**
     * Null until updateDisplay parses the server reply; after that it supplies price, goods_id and
     * address to onClick, onActivityResult and createMaterielOrder.
     */
    private MaterielItem materielItem;

    /**
     * Built lazily by initPopup on the first showPopupWindow call, then reused for every later
     * purchase.
     */
    private PopupWindow popWindow;
    /**
     * WeChat API handle created in onCreate and used by performWxPay to hand a PayReq to WeChat.
     */
    private IWXAPI api;

    /**
     * Holds the order-creation subscription set in createMaterielOrder, so onDestroy can cancel a
     * request still in flight.
     */
    private Subscription myMainInfoSubscribe;
    /**
     * Holds whichever payment request ran last; each of the three pay methods overwrites it, and
     * onDestroy cancels it if still running.
     */
    private Subscription buySubscribe;
    private WebView mWebView;
    private Subscription createOrderSubscribe;
    /**
     * Set each time showPayPwdDialog builds a dialog; buyCouponAccount clears its digits when the
     * server rejects the payment.
     */
    private GridPasswordView gridPasswordView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materiel_home_details);

        // Registration lets onEventMainThread receive the WeChat pay result; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        initStatusBar();
        iniWidgets();
    }

    /**
     * Sizes the status_bar placeholder to the system status bar height and makes it visible, so
     * the toolbar below starts under the bar instead of behind it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBarLnr = findViewById(R.id.status_bar);
        statusBarLnr.setVisibility(View.VISIBLE);

        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) statusBarLnr.getLayoutParams();
        param.height = statusBarHeight;

        statusBarLnr.setLayoutParams(param);
    }

    /**
     * Builds the loading dialog, toolbar, banner and click wiring, then starts the item request;
     * it must run after setContentView, since every findViewById here depends on the inflated
     * layout.
     */
    private void iniWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("物料商城");

        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        // The banner starts with an empty image list; updateDisplay later replaces it with the
        // goods images through banner.update.
        List<String> images = new ArrayList<>();

        ArrayList<String> titles = new ArrayList<>();
        titles.add("好好学习");
        titles.add("天天向上");


        banner = findViewById(R.id.banner_materiel_home_details);
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setImages(images);
        banner.setBannerTitles(titles);
        banner.isAutoPlay(true);
        // Auto-play flips pages every 3000 ms.
        banner.setDelayTime(3000);
        banner.setClipToOutline(true);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        banner.start();

        goodsNameTv = findViewById(R.id.tv_materiel_home_details_name);
        goodsPriceTv = findViewById(R.id.tv_materiel_home_details_price);

        TextView minusTv = findViewById(R.id.tv_materiel_home_details_minus);
        buyCountTv = findViewById(R.id.tv_materiel_home_details_cnt);
        TextView plusTv = findViewById(R.id.tv_materiel_home_details_plus);

        LinearLayout meterielAddLayout = findViewById(R.id.lnr_materiel_home_details_address);
        consigneeTv = findViewById(R.id.tv_materiel_home_details_consignee);
        phoneTv = findViewById(R.id.tv_materiel_home_details_phone);
        addressTv = findViewById(R.id.tv_materiel_home_details_address);

        materielDesTv = findViewById(R.id.tv_materiel_home_details_des);

        amountTv = findViewById(R.id.tv_materiel_home_details_amount);
        buyTv = findViewById(R.id.tv_materiel_home_details_buy);

        // These four views and the back button all route to this activity's onClick, which
        // switches on the view ID.
        minusTv.setOnClickListener(this);
        plusTv.setOnClickListener(this);
        meterielAddLayout.setOnClickListener(this);
        buyTv.setOnClickListener(this);

        // A missing extra yields null, which is then sent as goods_id unchanged.
        String materielID = getIntent().getStringExtra(Key_Materiel_Item_ID);

        getMaterielInfo2(materielID);
    }

    @Override
    public void onClick(View v) {
        // Until updateDisplay has loaded materielItem, only the back button works.
        if (materielItem == null && v.getId() != R.id.btn_toolbar_back) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_materiel_home_details_minus: {
                // The quantity lives only in the text of buyCountTv, and it never goes below 1.
                // The total is price times count as strings, so a price of 12.5 at count 3 shows
                // the product 37.5 after the yen sign.
                int cnt = Integer.parseInt(buyCountTv.getText().toString());
                if (cnt == 1) {
                    return;
                }

                cnt--;
                String cntStr = String.valueOf(cnt);

                buyCountTv.setText(cntStr);

                String amountStr = MathExtend.multiply(materielItem.getPrice(), cntStr);
                amountTv.setText(String.format("￥%1$s", amountStr));
            }
            break;
            // Plus has no upper bound: a count of 3 becomes 4, and a 12.5 price then shows 50 as
            // the total.
            case R.id.tv_materiel_home_details_plus: {
                int cnt = Integer.parseInt(buyCountTv.getText().toString());
                cnt++;
                String cntStr = String.valueOf(cnt);

                buyCountTv.setText(cntStr);

                String amountStr = MathExtend.multiply(materielItem.getPrice(), cntStr);
                amountTv.setText(String.format("￥%1$s", amountStr));
            }
            break;
            // Opens the address list with the extra my-goods-address-from set to 1; the picked
            // address returns under request code 9 to onActivityResult.
            case R.id.lnr_materiel_home_details_address: {
                Intent intent = new Intent(MaterielHomeDetailsActivity.this, MyGoodsAddressActivity.class);
                intent.putExtra("my-goods-address-from", 1);

                startActivityForResult(intent, 9);
            }
            break;
            // Purchasing needs an address, so without one an info tip is shown and then hidden
            // 1500 ms later through buyTv.postDelayed.
            case R.id.tv_materiel_home_details_buy: {
                if (materielItem.getAddress() != null) {
                    showPopupWindow();
                } else {
                    final QMUITipDialog tip = new QMUITipDialog.Builder(MaterielHomeDetailsActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                            .setTipWord("请先设置地址")
                            .create();
                    tip.show();
                    buyTv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tip.dismiss();
                        }
                    }, 1500);
                }
            }
            break;
        }
    }

    /**
     * Only a RESULT_OK reply with data for request code 9 is handled; the picked address is stored
     * in materielItem, so the next createMaterielOrder sends its address_id, and the three address
     * views are redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 9) {
                    MyGoodsAddressItem item = data.getParcelableExtra("goods-address-item");

                    materielItem.setAddress(item);

                    MyGoodsAddressItem address = materielItem.getAddress();
                    consigneeTv.setText(address.getName());
                    phoneTv.setText(address.getTelephone());

                    // The four parts are joined with no separator, in the order province, city,
                    // country field, then street address.
                    String addressStr = String.format("%1$s%2$s%3$s%4$s",
                            address.getProvince(),
                            address.getCity(),
                            address.getCountry(),
                            address.getAddress());

                    addressTv.setText(addressStr);
                }
            }
        }
    }

    /**
     * Posts token and goods_id, runs the call on the IO scheduler and delivers the reply on the
     * main thread. Status 0000 passes the whole reply text to updateDisplay, and 0002 shows the
     * login-expired dialog. Any other status, and any parse exception, leaves the screen unfilled;
     * for a failed parse only a stack trace is printed.
     */
    private void getMaterielInfo2(String materielID) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("goods_id", materielID);

        RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielListInfo2(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MaterielHomeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody o) {
                        try {
                            // The body can be read only once, so the text is kept and handed to
                            // updateDisplay, which parses it again.
                            String result = o.string();

                            JSONObject jsonObj = new JSONObject(result);
                            String status = jsonObj.getString("status");

                            if (TextUtils.equals(status, "0000")) {
                                updateDisplay(result);
                            } else if (TextUtils.equals("0002", status)) {
                                showLoginExpireDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    /**
     * Parses the info object of the reply and branches on the runtime type of its address member.
     * A string goes through MaterielItem2, whose fields are copied into a new MaterielItem with no
     * address. Anything else is parsed straight into MaterielItem, address included. Both branches
     * fill the banner, name, price, description and total.
     */
    private void updateDisplay(String result) {
        JSONObject obj = null;
        try {
            JSONObject json = new JSONObject(result);
            obj = json.getJSONObject("info");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object address = null;

        try {
            address = obj.get("address");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A string "address" means the user has no saved address yet
        if (address instanceof String) {
            Type type = new TypeToken<MaterielItem2>() {
            }.getType();

            MaterielItem2 item2 = null;

            try {
                item2 = (MaterielItem2) GsonUtils.getObject(obj.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the seven copied fields are set, so the address stays null, and that null is
            // exactly what the buy case in onClick checks before opening the payment popup.
            materielItem = new MaterielItem();

            materielItem.setGoods_id(item2.getGoods_id());
            materielItem.setImage(item2.getImage());
            materielItem.setName(item2.getName());
            materielItem.setPrice(item2.getPrice());
            materielItem.setSale_count(item2.getSale_count());
            materielItem.setGoods_description(item2.getGoods_description());
            materielItem.setGoods_image(item2.getGoods_image());

            // Swaps the banner's image list for the goods images, each of which GlideImageLoader
            // loads.
            banner.update(materielItem.getGoods_image());

            goodsNameTv.setText(materielItem.getName());
            goodsPriceTv.setText(String.format("￥%1$s", materielItem.getPrice()));

            // The description arrives as HTML and is rendered to styled text by Html.fromHtml.
            materielDesTv.setText(Html.fromHtml(materielItem.getGoods_description()));

            // The total is set to the unit price alone; the count text in buyCountTv is not reset
            // here.
            amountTv.setText(String.format("￥%1$s", materielItem.getPrice()));

            // Placeholder texts shown in the address area until the user picks an address.
            consigneeTv.setText("暂无地址");
            phoneTv.setText("");

            String addressStr = "您还没有地址,请前去设置";
            addressTv.setText(addressStr);

        } else {
            Type type = new TypeToken<MaterielItem>() {
            }.getType();

            try {
                materielItem = (MaterielItem) GsonUtils.getObject(obj.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            banner.update(materielItem.getGoods_image());

            goodsNameTv.setText(materielItem.getName());
            goodsPriceTv.setText(String.format("￥%1$s", materielItem.getPrice()));

            materielDesTv.setText(Html.fromHtml(materielItem.getGoods_description()));

            amountTv.setText(String.format("￥%1$s", materielItem.getPrice()));

            // This branch relies on the parsed address object, and reads name, phone and the four
            // address parts from it.
            MyGoodsAddressItem currentAddress = materielItem.getAddress();
            consigneeTv.setText(currentAddress.getName());
            phoneTv.setText(currentAddress.getTelephone());

            String addressStr = String.format("%1$s%2$s%3$s%4$s",
                    currentAddress.getProvince(),
                    currentAddress.getCity(),
                    currentAddress.getCountry(),
                    currentAddress.getAddress());

            addressTv.setText(addressStr);
        }
    }

    /**
     * Builds the popup on first use, then dims the activity window to alpha 0.4 and shows the
     * popup. The isShowing check stops a second tap from showing it twice, and the dismiss
     * listener set in initPopup restores alpha 1.0.
     */
    public void showPopupWindow() {
        if (popWindow == null) {
            initPopup();
        }

        if (!popWindow.isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.4f;

            getWindow().setAttributes(params);

            // The popup is anchored to the root layout and pinned to the bottom of the screen,
            // with its slide animation set in initPopup.
            popWindow.showAtLocation((View) findViewById(R.id.lnr_materiel_home_details), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Banner calls displayImage for each page with one element of the image list as path, and
     * Glide loads that value into the page's ImageView.
     */
    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    }

    /**
     * Payment-way codes passed from the popup to createMaterielOrder, which uses them to choose
     * the pay request after the order exists.
     */
    private static final int Pay_Method_Weixin = 0;
    private static final int Pay_Method_Alipay = 1;
    private static final int Pay_Method_Account = 2;

    /**
     * Builds the three choices WeChat, Alipay and balance from parallel name and icon arrays, with
     * only index 2, balance, preselected.
     */
    private List<PayMethod> getPayMethod() {
        String[] payMethodName = {"微信", "支付宝", "余额"};
        int[] imageID = {R.drawable.wx, R.drawable.zfb, R.drawable.ye};

        List<PayMethod> payMethods = new ArrayList<>();

        // The loop count of 3 must match the length of both arrays, or the lookups go out of
        // bounds.
        for (int i = 0; i < 3; i++) {
            PayMethod item = new PayMethod();

            item.setIconID(imageID[i]);
            item.setPayMethodName(payMethodName[i]);
            item.setSelected(false);

            if (i == 2) {
                item.setSelected(true);
            }

            payMethods.add(item);
        }

        return payMethods;
    }

    /**
     * Builds the list the popup actually shows: WeChat and Alipay, with WeChat at index 0
     * preselected.
     */
    private List<PayMethod> getPayMethod2() {
        String[] payMethodName = {"微信", "支付宝"};
        int[] imageID = {R.drawable.wx, R.drawable.zfb};

        List<PayMethod> payMethods = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            PayMethod item = new PayMethod();

            item.setIconID(imageID[i]);
            item.setPayMethodName(payMethodName[i]);
            item.setSelected(false);

            if (i == 0) {
                item.setSelected(true);
            }

            payMethods.add(item);
        }

        return payMethods;
    }

    /**
     * Inflates the payment popup, fills its list from getPayMethod2 and wires row taps to the
     * adapter's single selection. The pay button turns the selected name into a payment-way code,
     * closes the popup and starts createMaterielOrder.
     */
    private void initPopup() {
        View contentView = View.inflate(this, R.layout.popup_pay_choose, null);

        ListView payMethodLv = contentView.findViewById(R.id.lv_popup_payChoice);
        Button payBtn = contentView.findViewById(R.id.btn_popup_pay);

        final PayMethodChoiceAdapter adapter = new PayMethodChoiceAdapter();
        payMethodLv.setAdapter(adapter);
        adapter.addMore(getPayMethod2());

        payMethodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.checkSelectedOne(position);
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayMethod selected = adapter.getSelectedOne();

                // If the selected name matches none of the three, the code stays 0, which is the
                // WeChat way.
                int curPayWay = 0;

                // The mapping compares display names, so these strings must match the names set in
                // getPayMethod and getPayMethod2 exactly.
                if (TextUtils.equals("微信", selected.getPayMethodName())) {
                    curPayWay = Pay_Method_Weixin;
                } else if (TextUtils.equals("支付宝", selected.getPayMethodName())) {
                    curPayWay = Pay_Method_Alipay;
                } else if (TextUtils.equals("余额", selected.getPayMethodName())) {
                    curPayWay = Pay_Method_Account;
                }

                // Dismissing first runs the dismiss listener, which restores window alpha before
                // the loading dialog appears.
                popWindow.dismiss();
                createMaterielOrder(curPayWay);
            }
        });

        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Outside-touchable plus focusable lets a tap outside the popup or the back key close it,
        // and that close still runs the alpha restore.
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        popWindow.setAnimationStyle(R.style.anim_menu_bottombar);

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * The what code that marks Alipay result messages posted by performAlipay's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with the activity, so it is tied to the main thread's looper; handleMessage
     * therefore runs on the UI thread, where showing a dialog is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by payV2, which PayResult wraps to expose
                    // its status and result fields.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // resultStatus "9000" means the payment succeeded
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showMsgDialog("支付宝支付成功");
                    } else {
                        showMsgDialog("支付宝支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Unregisters from EventBus and cancels any pending order or payment subscription so their
     * callbacks don't reach a destroyed activity, then tears down mWebView if one was ever set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }
        if (buySubscribe != null && !buySubscribe.isUnsubscribed()) {
            buySubscribe.unsubscribe();
        }

        if (mWebView != null) {
            // The WebView is blanked and its history cleared before it is detached from its parent
            // and destroyed; the field is then nulled so this teardown runs only once.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Opens the wallet-password dialog for an order ID. Once all digits are entered, onInputFinish
     * sends the order ID and the password to buyCouponAccount.
     */
    private void showPayPwdDialog(final String couponIDStr) {

        final TipsDialog dialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_pay);

        Button closeBtn = dialog.findViewById(R.id.btn_dialog_inputPwd_close);
        gridPasswordView = dialog.findViewById(R.id.pv_input_pwd);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                buyCouponAccount(couponIDStr, psw);
            }
        });

        // Taps the password view 250 ms after the dialog is built, so it is already showing and
        // the user can start typing without tapping first.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);

        Button forgetPwdBtn = dialog.findViewById(R.id.tv_pay_forgetPayPsw);
        // Forgot-password closes this dialog, opens the pay-password SMS screen and stores 5 in
        // the shared AppConfig.curSource.
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MaterielHomeDetailsActivity.this, PayPasswordSettingSmsNewActivity.class));
                AppConfig.curSource = 5;
            }
        });

        // Back cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends token, goods_id, the count text and the chosen address_id. It needs materielItem's
     * address, which the buy case guarantees before the popup opens. Status 0000 starts the chosen
     * payment for the returned order ID, 0002 shows the login-expired dialog, and any other status
     * toasts the server message.
     */
    private void createMaterielOrder(final int curPayWay) {
        MyGoodsAddressItem item = materielItem.getAddress();

        // The count goes to the server exactly as shown on screen, as text.
        String buyCountStr = buyCountTv.getText().toString();

        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("goods_id", materielItem.getGoods_id());
        map.put("goods_num", buyCountStr);
        map.put("address_id", item.getAddress_id());

        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderBuy(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateMaterielOrderData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MaterielHomeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(CreateMaterielOrderData data) {
                        if ("0000".equals(data.getStatus())) {
                            CreateMaterielOrderInfo info = data.getInfo();

                            // Payment starts only after the server has created the order, and only
                            // for the way the popup chose; curPayWay is final so this callback can
                            // capture it.
                            if (curPayWay == Pay_Method_Weixin) {
                                buyCouponWeChat(info.getOrderId());
                            } else if (curPayWay == Pay_Method_Alipay) {
                                buyCouponAlipay(info.getOrderId());
                            } else if (curPayWay == Pay_Method_Account) {
                                showPayPwdDialog(info.getOrderId());
                            }

                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MaterielHomeDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Copies the server-signed fields into a PayReq and hands it to WeChat through api.sendReq;
     * the outcome arrives later as a WXPayResultRefreshEvent.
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
     * Asks the server to prepare WeChat payment for the order. On 0000 its signed fields go to
     * performWxPay, on 0002 the login-expired dialog shows, and otherwise the server message shows
     * in a dialog.
     */
    private void buyCouponWeChat(String couponIDStr) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("orderId", couponIDStr);
        map.put("payment", "weixin");

        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderPayWeChat(map)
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
                        Toast.makeText(MaterielHomeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuyCouponWeChatData data) {
                        if ("0000".equals(data.getStatus())) {
                            BuyCouponWeChatInfo info = data.getInfo();
                            performWxPay(info);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(data.getMessage());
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
     * Asks the server to prepare Alipay payment for the order; on 0000 the info string is the
     * order string passed to performAlipay.
     */
    private void buyCouponAlipay(String couponIDStr) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("orderId", couponIDStr);
        map.put("payment", "alipay");

        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderPayAlipay(map)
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
                        Toast.makeText(MaterielHomeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuyCouponAlipayData data) {
                        if ("0000".equals(data.getStatus())) {
                            String result = data.getInfo();
                            performAlipay(result);

                        } else if (TextUtils.equals("0002", data.getStatus())) {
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
     * Pays the order from the account balance, sending the entered password as paypass, without
     * showing the loading dialog. Success opens the pay-success screen and closes this one.
     * Rejection toasts the message and clears the password view so the user can type it again.
     */
    private void buyCouponAccount(String couponIDStr, String payPsw) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("orderId", couponIDStr);
        map.put("payment", "account");
        map.put("paypass", payPsw);

        buySubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .materielOrderPayAccount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AmountPayData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MaterielHomeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AmountPayData data) {
                        if ("0000".equals(data.getStatus())) {
                            startActivity(new Intent(MaterielHomeDetailsActivity.this, PaySuccessDisplayActivity.class));
                            finish();

                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MaterielHomeDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Shows a message dialog with a single confirm button; this overload passes no dismiss
     * listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * The listener, which may be null, runs when the dialog closes through any path.
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(ctx)
                .setMessage(info)
                .setPositiveButton("确定", null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; its result map is
     * posted to mHandler under SDK_PAY_FLAG for handling on the main thread.
     */
    private void performAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MaterielHomeDetailsActivity.this);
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
     * Handles the WeChat pay result posted through EventBus: error code 0 shows a success dialog,
     * -2 shows a failure dialog, and any other code shows nothing.
     */
    @Subscribe
    public void onEventMainThread(WXPayResultRefreshEvent event) {
        int code = event.getErrorCode();

        if (code == 0) { //支付成功
            showMsgDialog("支付成功!");

        } else if (code == -2) {
            showMsgDialog("支付失败!");
        }
    }
}
