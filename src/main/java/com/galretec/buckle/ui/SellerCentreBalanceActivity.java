/*
 * Shows a merchant's account balance and bill list, and routes to withdrawal, the full bill record
 * and single-bill details. onCreate inflates the layout, sizes the status-bar placeholder, wires
 * the views and then starts one network request whose reply fills the balance text and the list.
 * The withdraw button first checks the pay-password flag in the user info held by the application
 * object. The request's Subscription is kept in a field so onDestroy can cancel it before it calls
 * back into a finished screen.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBillListAdapter;
import com.galretec.buckle.beans.BillListItem;
import com.galretec.buckle.beans.MyBillListData;
import com.galretec.buckle.beans.MyBillListInfo;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.interfaces.OnMyBillItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreBalanceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView moneyTv;
    private TextView noDataTv;
    /**
     * Built in iniWidgets with the item-click listener field, and filled only from the balance
     * request's reply.
     */
    private MyBillListAdapter billListAdapter;//账单列表适配器

    /**
     * Holds the one in-flight balance request so onDestroy can unsubscribe it; it stays null until
     * getMyMainInfo runs.
     */
    private Subscription myMainInfoSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_balance);
        // Both setup steps call findViewById, so they must come after setContentView.
        initStatusBar();
        iniWidgets();
    }

    /**
     * Wires click handlers and the list, then starts the request last, so the adapter and views
     * already exist when its reply arrives.
     */
    private void iniWidgets(){
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("商户余额");
        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        //账户余额
        moneyTv = findViewById(R.id.tv_myBalance_money);
        //提现
        TextView withdrawBtn = findViewById(R.id.btn_myBalance_withdraw);
        withdrawBtn.setOnClickListener(this);
        //账单明细
        TextView billDetailsBtn = findViewById(R.id.tv_myBalance_billDetails);
        billDetailsBtn.setOnClickListener(this);
        //无记录
        noDataTv = findViewById(R.id.tv_myBalance_noData);
        //明细
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_myBalance_list);
        // The listener field is set by its initializer before onCreate runs, so the adapter never
        // receives null here.
        billListAdapter = new MyBillListAdapter(onMyBillItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(billListAdapter);
        //网络
        getMyMainInfo();
    }

    /**
     * Makes the placeholder view exactly as tall as the system status bar, so content starts below
     * it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);//设置状态栏字体颜色
        LinearLayout llStatusBar = findViewById(R.id.status_bar);
        llStatusBar.setVisibility(View.VISIBLE);
        //获取目标view的layout参数
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);//状态栏高度
        // This cast requires the status_bar view's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llStatusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        llStatusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through with no action.
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;

            case R.id.btn_myBalance_withdraw:
                checkPayPwd();
                break;

            case R.id.tv_myBalance_billDetails:
                startActivity(new Intent(SellerCentreBalanceActivity.this, SellerCentreBalanceRecordActivity.class));
                break;
        }
    }

    /**
     * Opens the withdraw screen only when a pay password is set; a "0" flag opens the set-up
     * dialog instead.
     */
    private void checkPayPwd(){
        GalreTecApplication galreTecApplication = (GalreTecApplication) getApplication();
        PersonalInfo personalInfo = galreTecApplication.getDataManager(this).getUserInfo();
        if (personalInfo == null) {
            // With no user info, or an empty flag at the next check, the click does nothing and
            // shows nothing.
            return;
        }
        String paypwd = personalInfo.getPaypass();
        if (TextUtils.isEmpty(paypwd)) {
            return;
        }
        if ("0".equals(paypwd)) {
            showPayPwdDialog();
        } else {
            startActivity(new Intent(SellerCentreBalanceActivity.this, SellerCentreWithdrawActivity.class));
        }
    }

    private void showPayPwdDialog() {
        // The listeners below find their views in this inflated layout, so its ids must match
        // these lookups.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView messageShow = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        messageShow.setText("还没有设置支付密码");
        final Button confirm = tipsDialog.findViewById(R.id.btnConfirm_exit);
        confirm.setText("去设置");
        final Button cancel = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                startActivity(new Intent(SellerCentreBalanceActivity.this, PayPasswordSettingSmsNewActivity.class));
                // Assigned after startActivity is called, once the user chooses to set a password.
                AppConfig.curSource = 6;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        // Back or an outside tap also closes the dialog, like the cancel button.
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * 网络请求:获取商户余额及账单明细
     */
    private void getMyMainInfo() {
        // The token is the only parameter; it is read from the application's static field when the
        // request starts.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        RetrofitService retrofitService = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The network call runs on an io thread and the reply is delivered on the main thread, so
        // onNext and onError may touch views.
        myMainInfoSubscribe = retrofitService.uniPayShopperBalance(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MyBillListData>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast appears; the balance text and list stay as inflated.
                Toast.makeText(SellerCentreBalanceActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(MyBillListData data) {
                // Only the exact status "0000" fills the screen; "0002" calls
                // showLoginExpireDialog and any other status shows the server's message.
                if ("0000".equals(data.getStatus())) {
                    MyBillListInfo listInfo = data.getInfo();
                    String money = listInfo.getAccount_money();
                    // The amount string is put after the currency sign unchanged, e.g. "12.50"
                    // shows as "￥12.50".
                    moneyTv.setText(String.format("￥%1$s",money));
                    List<BillListItem> data_items = listInfo.getLog();
                    // An empty log hides the list and shows the no-record text; otherwise the
                    // reverse, and the items are passed to the adapter.
                    if (data_items.isEmpty()) {//无数据
                        noDataTv.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {//有数据
                        noDataTv.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        billListAdapter.loadMoreAddData(data_items);
                    }
                } else if(TextUtils.equals("0002",data.getStatus())){
                    showLoginExpireDialog();
                }else{
                    Toast.makeText(SellerCentreBalanceActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the details screen for the tapped bill, passing its id under the "my-bill-item-id"
     * extra.
     */
    private OnMyBillItemClickListener onMyBillItemClickListener = new OnMyBillItemClickListener() {

        @Override
        public void onItemClick(BillListItem billListItem) {
            Intent intent = new Intent(SellerCentreBalanceActivity.this, SellerCentreBalanceRecordDetailsActivity.class);
            //账单ID
            intent.putExtra("my-bill-item-id", billListItem.getId());
            startActivity(intent);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard skips the call when no request was started or it has already ended.
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }
    }
}
