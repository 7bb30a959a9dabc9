/*
 * Shows the user's account balance and a list of bill records fetched from the server, and routes
 * to the withdrawal, bill detail and bill record screens. onCreate builds the status bar spacer,
 * toolbar and RecyclerView, then every onResume calls getMyMainInfo, which sends the session token
 * through Retrofit on an IO thread and handles the reply on the main thread. The reply's status
 * chooses between filling the balance and list, calling showLoginExpireDialog, or showing the
 * server message. Leaving by the toolbar or the Back key sets result code 36 before finishing, and
 * onDestroy unsubscribes the request held in myMainInfoSubscribe if it is still active.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener{

    private TextView moneyTv;
    private TextView noDataTv;
    private RecyclerView mRecyclerView;

    private Subscription myMainInfoSubscribe;

    private MyBillListAdapter billListAdapter;
    /**
     * Tapping a bill row opens MyBillRecordDetailsActivity with the row's id under the extra key
     * "my-bill-item-id", so that key string has to stay in step with the detail screen.
     */
    private OnMyBillItemClickListener onMyBillItemClickListener = new OnMyBillItemClickListener() {
        @Override
        public void onItemClick(BillListItem item) {
            Intent detailIntent = new Intent(AccountBalanceActivity.this,MyBillRecordDetailsActivity.class);
            detailIntent.putExtra("my-bill-item-id",item.getId());
            startActivity(detailIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initStatusBar and iniWidgets, because both look views up
        // by id in this layout and would get null otherwise.
        setContentView(R.layout.activity_account_balance);
        initStatusBar();
        iniWidgets();
    }

    /**
     * The back, withdraw and bill details views all send clicks to this activity's onClick. The
     * list uses a vertical linear layout with dividers, and its items arrive later from
     * getMyMainInfo through refreshAddData.
     */
    private void iniWidgets() {
        TextView titleTV = findViewById(R.id.tv_toolbar_title);
        titleTV.setText("账户余额");

        TextView backTV = findViewById(R.id.btn_toolbar_back);
        backTV.setOnClickListener(this);

        moneyTv = findViewById(R.id.tv_myBalance_money);

        TextView withdrawTV = findViewById(R.id.btn_myBalance_withdraw);
        withdrawTV.setOnClickListener(this);

        TextView detailsTV = findViewById(R.id.tv_myBalance_billDetails);
        detailsTV.setOnClickListener(this);

        noDataTv = findViewById(R.id.tv_myBalance_noData);
        mRecyclerView = findViewById(R.id.recycler_myBalance_list);
        billListAdapter = new MyBillListAdapter(onMyBillItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(billListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the balance and list each time the screen
        // returns to the front, for example after a withdrawal screen closes.
        getMyMainInfo();
    }

    /**
     * 状态栏处理
     */
    private void initStatusBar(){
        // 设置状态栏深色浅色字体
        StatusUtils.setStatusTextColor(true, this);
        // 沉浸状态栏
        LinearLayout statusBarLayout = findViewById(R.id.status_bar);
        statusBarLayout.setVisibility(View.VISIBLE);
        // The status_bar spacer gets the system status bar height so the layout's content starts
        // below the status bar.
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Withdraw routing follows the cached user's user_type: "00" and "02" go through
        // checkPayPwd, "01" opens WithdrawForSellerActivity, and any other value, including null,
        // opens WithdrawForAgentActivity. With no cached user info the tap does nothing.
        if (id == R.id.btn_myBalance_withdraw) {
            GalreTecApplication application = (GalreTecApplication) getApplication();
            PersonalInfo userInfo = application.getDataManager(this).getUserInfo();
            if(userInfo != null){
                String user_type = userInfo.getUser_type();
                if(TextUtils.equals("00",user_type)||TextUtils.equals("02",user_type)){
                    checkPayPwd(userInfo);
                }else if(TextUtils.equals("01",user_type)){
                    startActivity(new Intent(this,WithdrawForSellerActivity.class));
                }else{
                    startActivity(new Intent(this, WithdrawForAgentActivity.class));
                }
            }
        } else if (id == R.id.btn_toolbar_back) {
            backToFinish();
        } else if (id == R.id.tv_myBalance_billDetails) {
            startActivity(new Intent(this, MyBillRecordActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through backToFinish to set the result code. Every other key reaches
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backToFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToFinish() {
        // Both the toolbar back button and the hardware Back key pass through here, so the calling
        // activity gets result code 36 either way.
        setResult(36);
        finish();
    }

    /**
     * 检查支付密码
     */
    private void checkPayPwd(PersonalInfo userInfo) {
        // Only a non-empty paypass leads anywhere: "0" shows the prompt to set a pay password, any
        // other value opens WithdrawForNormalActivity, and a null or empty value leaves the tap
        // without effect.
        if(null != userInfo){
            String paypass = userInfo.getPaypass();
            if(!TextUtils.isEmpty(paypass)){
                if("0".equals(paypass)){
                    //弹窗提示设置支付密码
                    showPayPwdDialog();
                }else{
                    //跳转提现页面
                    Intent intent = new Intent(this,WithdrawForNormalActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    private void showPayPwdDialog() {
        // The dialog layout must contain tv_dialog_msg_info2, btnConfirm_exit and btnCancel_exit;
        // otherwise findViewById returns null and the calls below throw.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView titleTV = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        titleTV.setText("还没有设置支付密码");

        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);
        confirmBtn.setText("去设置");

        Button cancelBtn = tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
                startActivity(new Intent(AccountBalanceActivity.this,PayPasswordSettingSmsNewActivity.class));
                // startActivity only queues the launch, so this shared static value is already 6
                // when the pay password screen is created on the main thread.
                AppConfig.curSource = 6;
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        // Besides the cancel button, the Back key can also close the dialog.
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * 获取零钱账单列表信息
     */
    private void getMyMainInfo() {

        // The token is read from the static GalreTecApplication.token at call time, not when the
        // screen was created.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token",GalreTecApplication.token);

        // Each onResume replaces this field with a new subscription. The network call runs on the
        // IO scheduler and every callback below runs on the main thread, so views can be updated
        // directly.
        myMainInfoSubscribe = RetrofitUtils
                .getInstance()
                .create(RetrofitService.class)
                .myAccountBalance(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyBillListData>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing failure ends here with a generic toast, and the
                        // balance and list keep whatever they last showed.
                        Toast.makeText(AccountBalanceActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNext(MyBillListData myBillListData) {
                        // Status "0000" fills the screen, "0002" calls showLoginExpireDialog, and
                        // any other status shows the server's message text in a toast.
                        if("0000".equals(myBillListData.getStatus())){
                            MyBillListInfo mainInfo = myBillListData.getInfo();
                            String accountBalance = mainInfo.getAccount_money();
                            // The balance string is shown unchanged after a yuan sign; for an
                            // account_money of "12.50" the text becomes "￥12.50".
                            moneyTv.setText(String.format("￥%1$s",accountBalance));
                            List<BillListItem> totalList = mainInfo.getLog();
                            // An empty log hides the list and shows the no-data label. Otherwise
                            // the label is hidden and the items go to the adapter through
                            // refreshAddData.
                            if(totalList.isEmpty()){
                                noDataTv.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else{
                                noDataTv.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                billListAdapter.refreshAddData(totalList);
                            }
                        }else if(TextUtils.equals("0002",myBillListData.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(AccountBalanceActivity.this,myBillListData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops a reply still in flight, so onNext does not update the views of a
        // destroyed activity.
        if(myMainInfoSubscribe != null&&!myMainInfoSubscribe.isUnsubscribed()){
            myMainInfoSubscribe.unsubscribe();
        }
    }
}
