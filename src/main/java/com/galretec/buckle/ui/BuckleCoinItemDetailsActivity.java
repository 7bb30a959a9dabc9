/*
 * Reads the entry id from the intent and sends it with the application's static token to
 * buckleCoinInfo on an IO thread, then writes the reply into five TextViews on the main thread.
 * Status "0000" fills the views, "0002" opens the login-expired dialog, any other status toasts
 * the server message, and a failed call toasts network_crash. The back control only finishes the
 * activity.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.BuckleCoinDetailsData;
import com.galretec.buckle.beans.BuckleCoinItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 布兜币明细详情: shows one coin ledger entry, fetched by the id passed under
 * KEY_BUCKLE_COIN_ITEM_ID.
 */
public class BuckleCoinItemDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the ledger entry id; it is sent unchanged as the request's id
     * parameter.
     */
    public static final String KEY_BUCKLE_COIN_ITEM_ID = "buckle-coin-item-id";

    private TextView titleTv;
    private TextView pointsTv;
    private TextView balanceTv;
    private TextView timeTv;
    private TextView desTv;

    /**
     * Held so onDestroy can stop a reply that arrives after the screen is gone.
     */
    private Subscription subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buckle_coin_item_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("布兜币详情");
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        titleTv = findViewById(R.id.tv_coinItem_title);
        pointsTv = findViewById(R.id.tv_coinItem_points);
        balanceTv = findViewById(R.id.tv_coinItem_balance);
        timeTv = findViewById(R.id.tv_coinItem_time);
        desTv = findViewById(R.id.tv_coinItem_des);

        // The request starts only after every view is bound, so onNext can write to them; a
        // missing extra puts null in the id parameter.
        getCoinDetails(getIntent().getStringExtra(KEY_BUCKLE_COIN_ITEM_ID));
    }

    /**
     * Shows the layout's status_bar spacer and sets its height to the system status bar height,
     * with dark status text, so the content starts below the bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusLayout = findViewById(R.id.status_bar);
        statusLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams statusParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
        statusParams.height = StatusUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(statusParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        }
    }

    private void getCoinDetails(String coinItemId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);
        map.put("id", coinItemId);
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .buckleCoinInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BuckleCoinDetailsData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failed request, including an exception thrown inside onNext, ends
                        // here and shows only the generic network message.
                        Toast.makeText(BuckleCoinItemDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BuckleCoinDetailsData data) {
                        if ("0000".equals(data.getStatus())) {
                            BuckleCoinItem item = data.getInfo();
                            // The same labels and signs as the ledger list (MyBuckleCoinListAdapter).
                            String type = item.getType();
                            // Maps the type code to a heading: order, invite, system and scan each
                            // get their own, and any other code, or null, leaves the title empty.
                            titleTv.setText(TextUtils.equals(type, "order") ? "订单操作" : TextUtils.equals(type, "invite") ? "邀请奖励"
                                    : TextUtils.equals(type, "system") ? "系统调整" : TextUtils.equals(type, "scan") ? "扫码支付" : "");
                            // Prefix "1" gives a plus sign and any other value a minus, so prefix
                            // "1" with points "20" reads "+20" and prefix "0" with the same points
                            // reads "-20".
                            pointsTv.setText(String.format("%1$s%2$s", TextUtils.equals(item.getPrefix(), "1") ? "+" : "-", item.getPoints()));
                            balanceTv.setText(item.getAccount_points());
                            // create_time is in seconds, so it is multiplied by 1000 for Date;
                            // "90" becomes 90000 ms. A non-numeric value throws here and is
                            // reported through onError.
                            timeTv.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                                    .format(new Date(Long.parseLong(item.getCreate_time()) * 1000L)));
                            desTv.setText(item.getInfo());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(BuckleCoinItemDetailsActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops onNext from writing to the views of a destroyed activity; the
        // isUnsubscribed check skips a request that already completed.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
