/*
 * Builds the income-statistics screen: onCreate sets up the status bar and toolbar, adds the
 * customer-statistics fragment on a fresh start, then fires two requests through one
 * RetrofitService, one for the current month and one for all time. Both go through getSummary,
 * which runs the call on an io thread, receives it on the main thread and writes a formatted
 * summary, the server's message or a network-error text into the TextView it was given. Every
 * subscription goes into one CompositeSubscription that onDestroy unsubscribes, so answers that
 * arrive after the screen is gone are not delivered.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.ChartInfo;
import com.galretec.buckle.beans.MyChartData;
import com.galretec.buckle.fragments.CustomerStatisticFragment;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 收入统计: this month's takings (shoper/total_order.html), the takings of all time
 * (shoper/total_all.html) and, below them, the customer statistics by day, week or month
 * (CustomerStatisticFragment).
 */
public class ProfitStatisticActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds both summary requests so onDestroy can cancel them together; once a
     * CompositeSubscription is unsubscribed, anything added to it later is unsubscribed at once
     * too.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_statistic);
        initStatusBar();

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("收入统计");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        // Only on a fresh start: after a configuration change the fragment manager restores the
        // fragment itself, and adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fr_profitStatistic_container, CustomerStatisticFragment.newInstance("", ""))
                    .commit();
        }

        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        Map<String, String> monthParams = new LinkedHashMap<>();
        monthParams.put("token", GalreTecApplication.token);
        monthParams.put("type", "month");
        // The month key comes from the device clock in the default time zone, in the same yyyy.MM
        // form that ProfitStatisticDateSelectActivity produces for months.
        monthParams.put("time", new SimpleDateFormat("yyyy.MM").format(new Date()));
        getSummary(service.statisticTransaction(monthParams), (TextView) findViewById(R.id.tv_profitStatistic_month), "本月");

        // The all-time query carries only the token, with no type or time.
        Map<String, String> allParams = new LinkedHashMap<>();
        allParams.put("token", GalreTecApplication.token);
        getSummary(service.statisticAll(allParams), (TextView) findViewById(R.id.tv_profitStatistic_all), "累计");
    }

    /**
     * Sizes the status_bar placeholder to the system status-bar height so the toolbar sits below
     * it; the cast needs the placeholder's parent to give it LinearLayout.LayoutParams.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = StatusUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(layoutParams);
    }

    /**
     * Shows the takings and the count of collections of one answer in the text view, with the
     * average and, where the answer has them, the figures of the period before.
     */
    private void getSummary(Observable<MyChartData> request, final TextView showTv, final String label) {
        // Subscribing starts the request; the subscription is added right away so onDestroy can
        // cancel it while it is still running.
        subscriptions.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyChartData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the chain replaces the view's text with the network-error
                        // string; onCompleted is empty because each answer is handled fully in
                        // onNext.
                        showTv.setText(R.string.network_crash);
                    }

                    @Override
                    public void onNext(MyChartData data) {
                        // Status "0000" shows the figures, "0002" opens the login-expired dialog
                        // and leaves the text unchanged, and any other status shows the server's
                        // message.
                        if ("0000".equals(data.getStatus())) {
                            ChartInfo info = data.getInfo();
                            // Values are inserted as returned, without rounding; e.g. label "本月"
                            // with money 12.5, count 3 and average 4.17 gives "本月收款￥12.5  3笔
                            // 客单价￥4.17".
                            String text = String.format("%1$s收款￥%2$s  %3$s笔  客单价￥%4$s", label,
                                    info.getOrder_money(), info.getOrder_number(), info.getAvg_order_money());
                            // The previous-period line is added only when last_order_money is
                            // non-empty; last_order_number is not checked on its own.
                            if (!TextUtils.isEmpty(info.getLast_order_money())) {
                                text += String.format("\n上期收款￥%1$s  %2$s笔", info.getLast_order_money(),
                                        info.getLast_order_number());
                            }
                            showTv.setText(text);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showTv.setText(data.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever summary requests are still pending.
        subscriptions.unsubscribe();
    }
}
