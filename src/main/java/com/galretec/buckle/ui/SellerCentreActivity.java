/*
 * Builds a seller dashboard screen that loads the shop's summary from the server and lets the
 * seller switch the shop between open and resting. A pull-down refresh, which also fires once on
 * creation, calls getIndexInfo2; on success it stores the result in sellerCentreIndexInfo, and
 * updateDisplay fills the logo, name, money and count labels and may show a blocking status
 * dialog. The open-state label's tag ("1" open, "0" resting) is the shared state: showPopWindow
 * reads it to offer the opposite choice, and modifyOpenStatus writes the new tag and text once the
 * server accepts them. A SellerCentreRefreshEvent posted on EventBus starts another refresh, and
 * onDestroy unregisters and cancels both requests.
 */
package com.galretec.buckle.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ModifyShopperSettingData;
import com.galretec.buckle.beans.SellerCentreIndexData;
import com.galretec.buckle.beans.SellerCentreIndexInfo;
import com.galretec.buckle.beans.SellerCentreRefreshEvent;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @function 卖家中心
 */
public class SellerCentreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the server's business_status field; updateDisplay maps them to the label's tag,
     * using the same "1"/"0" strings that showPopWindow and onCreate write as literals.
     */
    private static final String Business_Open = "1";
    private static final String Business_Close = "0";
    private SmartRefreshLayout refreshLayout;
    private QMUITipDialog tipDialog;
    private ImageView portraitIv;
    private TextView nameTv;
    private TextView originStateTv;
    private TextView withdrawTv;
    private TextView profitDayTv;
    private TextView profitSumTv;
    /**
     * Created once on the first showPopWindow call and reused afterwards; popContentTv is its
     * single option, and its tag carries the state to send.
     */
    private PopupWindow popWindow;
    private TextView popContentTv;
    /**
     * Last successful index payload; it stays null until the first "0000" response, so the
     * money-code and scan entries do nothing before then.
     */
    private SellerCentreIndexInfo sellerCentreIndexInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre);
        // Paired with unregister in onDestroy; without it, onEventMainThread would never receive
        // refresh events.
        EventBus.getDefault().register(this);

        StatusUtils.setStatusBar(this, false, false);
        StatusUtils.setStatusTextColor(false, this);
        // Loading indicator used only while a status change is in flight; modifyOpenStatus shows
        // it in onStart and hides it in onCompleted or onError.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        refreshLayout = findViewById(R.id.refreshLayout_sellerCentre);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Every pull-down issues a new index request; the header stops spinning only when
                // that request's onCompleted or onError calls finishRefresh.
                getIndexInfo2();
            }
        });
        TextView backTv = findViewById(R.id.tv_sellerCentre_back);
        TextView settingTv = findViewById(R.id.tv_sellerCentre_setting);
        portraitIv = findViewById(R.id.iv_sellerCentre_portrait);
        nameTv = findViewById(R.id.tv_sellerCentre_name);
        originStateTv = findViewById(R.id.tv_sellerCentre_openState);
        LinearLayout withdrawLayout = findViewById(R.id.lnr_sellerCentre_withdraw);
        withdrawTv = findViewById(R.id.tv_sellerCentre_withdraw);
        LinearLayout profitDayLayout = findViewById(R.id.lnr_sellerCentre_profitDay);
        profitDayTv = findViewById(R.id.tv_sellerCentre_profitDay);
        LinearLayout profitSumLayout = findViewById(R.id.lnr_sellerCentre_profitSum);
        profitSumTv = findViewById(R.id.tv_sellerCentre_profitSum);

        TextView moneyCodeTv = findViewById(R.id.tv_sellerCentre_moneyCode);
        TextView couponTv = findViewById(R.id.tv_sellerCentre_coupon);
        TextView menuTv = findViewById(R.id.tv_sellerCentre_menu);
        TextView materialTv = findViewById(R.id.tv_sellerCentre_material);
        TextView scanTv = findViewById(R.id.tv_sellerCentre_scan);
        TextView verifyTv = findViewById(R.id.tv_sellerCentre_verify);
        backTv.setOnClickListener(this);
        settingTv.setOnClickListener(this);
        originStateTv.setOnClickListener(this);
        portraitIv.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        profitDayLayout.setOnClickListener(this);
        profitSumLayout.setOnClickListener(this);
        moneyCodeTv.setOnClickListener(this);
        couponTv.setOnClickListener(this);
        menuTv.setOnClickListener(this);
        materialTv.setOnClickListener(this);
        scanTv.setOnClickListener(this);
        verifyTv.setOnClickListener(this);

        // Starts the header animation and triggers onRefresh, so the first load goes through the
        // same listener as a manual pull.
        refreshLayout.autoRefresh();

        // Default label state until data arrives; the response is delivered on the main thread
        // after onCreate returns, so updateDisplay overwrites this whenever business_status is "1"
        // or "0".
        originStateTv.setText("营业中");
        originStateTv.setTag("1");
    }

    @Override
    public void onClick(View view) {
        // Settings and portrait share a target, as do profit-sum and menu, because their cases
        // fall through.
        switch (view.getId()) {
            case R.id.tv_sellerCentre_back:
                finish();
                break;
            case R.id.tv_sellerCentre_setting:
            case R.id.iv_sellerCentre_portrait:
                startActivity(new Intent(this, SellerCentreSettingActivity.class));
                break;
            case R.id.tv_sellerCentre_openState:
                //切换营业状态
                showPopWindow(view);
                break;
            case R.id.lnr_sellerCentre_withdraw:

                startActivity(new Intent(this, SellerCentreBalanceActivity.class));
                break;
            case R.id.lnr_sellerCentre_profitDay:
                startActivity(new Intent(this, SellerCentreProfitRecordDayActivity.class));
                break;
            case R.id.lnr_sellerCentre_profitSum:
            case R.id.tv_sellerCentre_menu:
                startActivity(new Intent(this, SellerCentreProfitRecordActivity.class));
                break;
            case R.id.tv_sellerCentre_moneyCode:
                // Requires loaded data; a null or empty logo is sent as "" so the receiver always
                // gets a non-null extra.
                if (sellerCentreIndexInfo != null) {
                    String shopImage = sellerCentreIndexInfo.getShop_logo();
                    Intent intent = new Intent(this, CollectMoneyQrActivity.class);
                    intent.putExtra("seller-shop-image", TextUtils.isEmpty(shopImage) ? "" : shopImage);
                    startActivity(intent);
                }
                break;
            case R.id.tv_sellerCentre_coupon:
                startActivity(new Intent(this, SellerCentreCouponListActivity.class));
                break;

            case R.id.tv_sellerCentre_scan:
                // Unlike the money-code entry, the logo is passed as returned, so it may be null
                // or empty.
                if (sellerCentreIndexInfo != null) {
                    Intent intent = new Intent(this, SellerCentreScanActivity.class);
                    intent.putExtra("seller-logo-path", sellerCentreIndexInfo.getShop_logo());
                    intent.putExtra("seller-nick-name", sellerCentreIndexInfo.getShop_nickname());
                    startActivity(intent);
                }


                break;
            //核销券
            case R.id.tv_sellerCentre_verify:
                startActivity(new Intent(this, VerificationCouponActivity.class));
                break;
            case R.id.tv_sellerCentre_material:
                startActivity(new Intent(this, MaterielMallActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 切换营业状态popWindow
     *
     * @param view
     */
    private void showPopWindow(View view) {
        // The first call inflates the popup and wires its option; later calls reuse the same
        // window and only update the option text and tag.
        if (popWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = layoutInflater.inflate(R.layout.popup_filter_resident_search, null);

            popContentTv = popView.findViewById(R.id.tv_popup_lawyer_name);
            popContentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null tag (the label's tag was neither "1" nor "0"), a tap sends
                    // nothing.
                    if (popContentTv.getTag() != null) {
                        String state = popContentTv.getTag().toString();
                        String content = popContentTv.getText().toString();
                        modifyOpenStatus(state, content);
                    }
                }
            });
            popWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable, outside-touchable and given a background so that a touch outside it or
            // the back key dismisses it.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());

            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // Offers the opposite of the current state: tag "1" (open) yields option "休息中" with tag
        // "0", and tag "0" yields "营业中" with tag "1"; other tags leave the previous option
        // unchanged.
        if (originStateTv.getTag() != null) {
            String state = originStateTv.getTag().toString();
            if ("1".equals(state)) {
                popContentTv.setText("休息中");
                popContentTv.setTag("0");
            } else if ("0".equals(state)) {
                popContentTv.setText("营业中");
                popContentTv.setTag("1");
            }
        }

        int y = view.getMeasuredHeight();
        int windowHeight = ((LinearLayout) view.getParent()).getMeasuredHeight();
        int offset = (windowHeight - y) / 2;
        // Drops the popup 10 px below the tapped label, aligned to its left edge.
        popWindow.showAsDropDown(view, 0, 10);
    }


    private Subscription indexSubscribe;

    /**
     * Sends only the session token; the subscription is kept in indexSubscribe so onDestroy can
     * cancel it, and each refresh replaces the stored one.
     */
    private void getIndexInfo2() {
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("token", GalreTecApplication.token);
        indexSubscribe =
                RetrofitUtils.getInstance().create(RetrofitService.class)
                        .uniPayShopperIndex(paramMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<SellerCentreIndexData>() {
                            @Override
                            public void onCompleted() {

                                refreshLayout.finishRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(SellerCentreActivity.this, R.string.network_crash,
                                        Toast.LENGTH_SHORT).show();
                                refreshLayout.finishRefresh();
                            }

                            @Override
                            public void onNext(SellerCentreIndexData sellerCentreIndexData) {
                                // "0000" is success and refreshes the screen; "0002" shows the
                                // login-expired dialog; any other status shows the server's
                                // message. onCompleted follows in each case and stops the refresh
                                // header.
                                if ("0000".equals(sellerCentreIndexData.getStatus())) {
                                    sellerCentreIndexInfo = sellerCentreIndexData.getInfo();
                                    updateDisplay(sellerCentreIndexInfo);
                                } else if (TextUtils.equals("0002", sellerCentreIndexData.getStatus())) {
                                    showLoginExpireDialog();
                                } else {
                                    Toast.makeText(SellerCentreActivity.this, sellerCentreIndexData.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
    }

    private void updateDisplay(SellerCentreIndexInfo indexInfo) {
        // Rounds corners by 10 px; fallback covers a null logo URL and error covers a failed load,
        // and both show the same default image.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                .fallback(R.drawable.sjmrtx)
                .error(R.drawable.sjmrtx);
        Glide.with(SellerCentreActivity.this).load(indexInfo.getShop_logo())
                .apply(options)
                .into(portraitIv);
        // A business_status other than "1" or "0" leaves the label's text and tag as they were.
        String businessStatus = indexInfo.getBusiness_status();
        if (Business_Open.equals(businessStatus)) {
            originStateTv.setText("营业中");
            originStateTv.setTag("1");
        } else if (Business_Close.equals(businessStatus)) {
            originStateTv.setText("休息中");
            originStateTv.setTag("0");
        }
        nameTv.setText(indexInfo.getShop_nickname());
        // Null or empty amounts show as zero: account_money "" shows "￥0", "12.5" shows "￥12.5",
        // and today_num "3" shows "3笔".
        withdrawTv.setText(String.format("￥%1$s", TextUtils.isEmpty(indexInfo.getAccount_money()) ?
                "0" : indexInfo.getAccount_money()));
        profitDayTv.setText(String.format("%1$s笔", TextUtils.isEmpty(indexInfo.getToday_num()) ?
                "0" : indexInfo.getToday_num()));
        profitSumTv.setText(String.format("￥%1$s", TextUtils.isEmpty(indexInfo.getCollect_money()) ?
                "0" : indexInfo.getCollect_money()));
        // Each refresh re-checks this status, so a shop still at 0 or 2 sees its dialog again on
        // every successful reload.
        String status = indexInfo.getStatus();
        //0 禁用 1 正常 2 待装修
        if (TextUtils.equals(status, "0")) {
            showForbiddenDialog();
        } else if (TextUtils.equals(status, "1")) {

        } else if (TextUtils.equals(status, "2")) {
            showDecorationDialog();
        }
    }

    /**
     * 弹出信息禁用dialog
     */
    private void showForbiddenDialog() {
        // Not cancellable, so the only way out is the confirm button, which also closes this
        // screen.
        final TipsDialog dialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_one);
        TextView titleTv = dialog.findViewById(R.id.tv_dialog_msg_info);
        titleTv.setText("商户被禁用,请联系客服处理");
        Button btnOk = dialog.findViewById(R.id.btnConfirm_exit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 弹出信息补充dialog
     */
    private void showDecorationDialog() {
        // Not cancellable: confirming opens shop decoration and keeps this screen underneath,
        // while cancelling closes this screen.
        final TipsDialog dialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView titleTv = dialog.findViewById(R.id.tv_dialog_msg_info2);
        titleTv.setText("商户信息不足,请前去装修");
        Button btnOk = dialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = dialog.findViewById(R.id.btnCancel_exit);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(SellerCentreActivity.this, SellerShopDecorationActivity.class));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 修改营业状态
     */
    private Subscription modifyOpenStatusSubscribe;

    /**
     * state and content come from the popup option; the label keeps its old tag and text unless
     * the server answers "0000".
     */
    private void modifyOpenStatus(String state, String content) {
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("token", GalreTecApplication.token);
        paramMap.put("business_status", state);
        modifyOpenStatusSubscribe =
                RetrofitUtils.getInstance().create(RetrofitService.class)
                        .sellerInfoModify(paramMap)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ModifyShopperSettingData>() {
                            @Override
                            public void onCompleted() {
                                tipDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(SellerCentreActivity.this, R.string.network_crash,
                                        Toast.LENGTH_SHORT).show();
                                tipDialog.dismiss();
                            }

                            @Override
                            public void onNext(ModifyShopperSettingData modifyShopperSettingData) {
                                // Every response branch closes the popup, but onError does not, so
                                // after a network failure the popup stays open and can be tapped
                                // again.
                                if ("0000".equals(modifyShopperSettingData.getStatus())) {
                                    popWindow.dismiss();
                                    // Tag first, then text, so the next showPopWindow call builds
                                    // its option from the newly confirmed state.
                                    originStateTv.setTag(state);
                                    originStateTv.setText(content);
                                } else if (TextUtils.equals("0002", modifyShopperSettingData.getStatus())) {
                                    showLoginExpireDialog();
                                    popWindow.dismiss();
                                } else {
                                    popWindow.dismiss();
                                }

                            }

                            @Override
                            public void onStart() {
                                // onStart runs on the subscribing thread, here the main thread
                                // from the popup's click, so the loading dialog appears before the
                                // request is sent.
                                super.onStart();
                                tipDialog.show();
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any request still running so that its callbacks do not touch views or dialogs of
        // a destroyed activity.
        if (indexSubscribe != null && !indexSubscribe.isUnsubscribed()) {
            indexSubscribe.unsubscribe();
        }
        if (modifyOpenStatusSubscribe != null && !modifyOpenStatusSubscribe.isUnsubscribed()) {
            modifyOpenStatusSubscribe.unsubscribe();
        }
    }

    @Subscribe
    public void onEventMainThread(SellerCentreRefreshEvent event) {
        performRefresh();
    }

    public void performRefresh() {
        // The null check covers calls that arrive before onCreate has found the layout; skipping
        // while a refresh is running avoids restarting an in-flight load when several events
        // arrive together.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

}
