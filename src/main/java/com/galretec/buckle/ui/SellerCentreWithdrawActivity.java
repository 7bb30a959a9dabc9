/*
 * Lets a seller withdraw their withdrawable balance to a bank card. On creation the screen binds
 * its views and requests the withdraw info, showing a loading dialog meanwhile. A "0000" reply
 * fills in the card, balance, limits and record list, then attaches a text watcher that keeps the
 * amount to two decimals and enables the withdraw button only while the amount passes the balance,
 * minimum and maximum checks. Tapping withdraw opens a pay-password dialog, and a completed
 * password submits the current amount. A "0002" status from either request shows the login-expired
 * dialog.
 */
package com.galretec.buckle.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.BankCardWithdrawAdapter;
import com.galretec.buckle.adapters.WithdrawListAdapter;
import com.galretec.buckle.beans.ApplyWithdrawData;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.beans.SellerCentreWithdrawBank;
import com.galretec.buckle.beans.SellerCentreWithdrawData;
import com.galretec.buckle.beans.SellerCentreWithdrawInfo;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.TipsDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商家中心-提现
 */
public class SellerCentreWithdrawActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Loading dialog for the withdraw info request: shown from the subscriber's onStart and
     * dismissed on completion or error.
     */
    private QMUITipDialog tipDialog;

    /**
     * Stays null until the info request returns "0000", so any code reading it must first check
     * for null.
     */
    private SellerCentreWithdrawInfo withdrawInfo;
    private List<BankCardItem> bankCardItems;

    private TextView bankCardNoTv;
    private LinearLayout bankCardExistLnr;
    private TextView bankNameTv;
    private TextView bankNumTv;
    private TextView balanceTv;
    private TextView allGoTv;
    private TextView scopeTv;
    private TextView feeMoneyTv;
    private EditText amountEdt;
    private Button withdrawBtn;

    /**
     * These three views are replaced each time showPayPwdDialog runs, so the apply-withdraw
     * callbacks always act on the most recent password dialog.
     */
    private TipsDialog pswDialog;
    private GridPasswordView gridPasswordView;
    private TextView errorTv;
    /**
     * Both this subscription and withdrawInfoSubscribe are cancelled in onDestroy.
     */
    private Subscription applyWithdrawSubscribe;

    private Subscription withdrawInfoSubscribe;
    private Subscription withdrawRecordSubscribe;
    private Subscription listSubscribe;
    private Subscription withdrawDetailsSubscribe;
    private RecyclerView mRecyclerView;
    private WithdrawListAdapter adapter;

    private BankCardWithdrawAdapter bankCardAdapter;

    private TextView noWithdrawDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initStatusBar();
        // initWidgets ends by starting the info request, so the content view must be set before it
        // runs.
        initWidgets();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing pending requests stops their callbacks from running after the screen is
        // gone, since those callbacks touch its views and dialogs.
        if (withdrawInfoSubscribe != null && !withdrawInfoSubscribe.isUnsubscribed()) {
            withdrawInfoSubscribe.unsubscribe();
        }
        if (applyWithdrawSubscribe != null && !applyWithdrawSubscribe.isUnsubscribed()) {
            applyWithdrawSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    private void initWidgets() {

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();


        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("提现");

        TextView backTv = (TextView) findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);

        bankCardNoTv = (TextView) findViewById(R.id.tv_withdraw_bankCardNo);
        bankCardExistLnr = (LinearLayout) findViewById(R.id.lnr_withdraw_bankCard);
        bankNameTv = (TextView) findViewById(R.id.tv_withdraw_bankName);
        bankNumTv = (TextView) findViewById(R.id.tv_withdraw_bankNum);
        amountEdt = (EditText) findViewById(R.id.edt_withdraw_money);
        balanceTv = (TextView) findViewById(R.id.tv_withdraw_balance);
        allGoTv = (TextView) findViewById(R.id.tv_withdraw_allGo);
        scopeTv = (TextView) findViewById(R.id.tv_withdraw_scope);
        feeMoneyTv = (TextView) findViewById(R.id.tv_withdraw_feeMoney);
        withdrawBtn = (Button) findViewById(R.id.btn_withdraw_exe);
        LinearLayout recordLnr = (LinearLayout) findViewById(R.id.lnr_withdraw_record);
        noWithdrawDataTv = (TextView) findViewById(R.id.tv_withdraw_listNoData);

        bankCardNoTv.setOnClickListener(this);
        bankCardExistLnr.setOnClickListener(this);
        allGoTv.setOnClickListener(this);
        recordLnr.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_withdraw_list);

        // recordClickListener is a field initializer, so it is already assigned when onCreate
        // builds the adapter.
        adapter = new WithdrawListAdapter(recordClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);

        // The request is started last because its callbacks write into the views and adapter bound
        // above.
        getWithdrawInfo();

    }

    private void initStatusBar() {
        //1 设置状态栏字体颜色
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        //2 设置状态栏高度
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast relies on the status bar view sitting inside a LinearLayout. Its height is set
        // to the system status bar height so the layout content starts below it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBarHeight;//设置状态栏的高度
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.tv_withdraw_allGo:
                // The info request may not have succeeded yet. Setting the full withdrawable
                // amount also runs the text watcher, so the limit checks apply to it; the cursor
                // is then moved to the end of the text.
                if(withdrawInfo != null) {
                    String cash2String = withdrawInfo.getCan_cash_money();
                    amountEdt.setText(cash2String);
                    amountEdt.setSelection(cash2String.length());
                }
                break;
            case R.id.btn_withdraw_exe:
                //输入支付密码弹窗
                showPayPwdDialog();
                break;
            case R.id.lnr_withdraw_record:
                // Opens the full withdraw record screen; the list here only shows the records
                // returned with the info.
                startActivity(new Intent(this, SellerCentreWithdrawRecordActivity.class));
                break;
        }
    }

    /**
     *  获取提现信息
     */
    private void getWithdrawInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The request is sent with the token only. The network call runs on the io scheduler and
        // the callbacks run on the main thread, where the views are updated.
        withdrawInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopperWithdrawInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreWithdrawData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreWithdrawActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SellerCentreWithdrawData sellWithdrawData) {
                        // "0000" means success and "0002" means the login has expired. For any
                        // other status the server's message is shown as a toast.
                        if ("0000".equals(sellWithdrawData.getStatus())) {
                            withdrawInfo = sellWithdrawData.getInfo();
                            updateDisplay(withdrawInfo);
                        } else if (TextUtils.equals("0002", sellWithdrawData.getStatus())) {
                            //登录过期
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreWithdrawActivity.this, sellWithdrawData.getMessage(), Toast.LENGTH_SHORT).show();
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
     * 根据提现信息刷新UI
     *
     * @param withdrawInfo
     */
    @SuppressLint("SetTextI18n")
    private void updateDisplay( SellerCentreWithdrawInfo withdrawInfo) {
        //银行与银行卡尾号
        SellerCentreWithdrawBank bank = withdrawInfo.getBank();
        if (bank != null) {
            String bankName = bank.getBank_name();
            String bankCardNum = bank.getAcct_no();
            String bankCardTail = "";
            if (!TextUtils.isEmpty(bankCardNum)) {
                // Keeps the last four characters of the card number, e.g. "6222020200001234" gives
                // "1234", which is shown as "NAME(1234)".
                bankCardTail = bankCardNum.substring(bankCardNum.length() - 4);
            }
            bankNameTv.setText(String.format("%1$s(%2$s)", bankName, bankCardTail));
            bankNumTv.setText("该卡本次最多可转入5000.00元");
        }
        balanceTv.setText(String.format("当前余额%1$s元,可提现金额%2$s元", withdrawInfo.getAccount_money(), withdrawInfo.getCan_cash_money()));
        scopeTv.setText(String.format("注:单笔最小提现金额%1$s元/笔,\n" +
                "\t\t单笔最大提现金额%2$s", withdrawInfo.getCash_min_money(), withdrawInfo.getCash_max_money()));
        //提现记录
        List<WithdrawRecord> recordItems = withdrawInfo.getLog();
        // An empty log hides the list and shows the no-data text. Otherwise the records are passed
        // to the adapter's addMoreData2.
        if(recordItems.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            noWithdrawDataTv.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noWithdrawDataTv.setVisibility(View.GONE);
            adapter.addMoreData2(recordItems);
        }

        // A new watcher is attached on each call, carrying this info's limits. Clearing the text
        // afterwards runs the watcher's empty-input branch, so the button starts disabled with the
        // hint cleared until a valid amount is typed.
        amountEdt.addTextChangedListener(new Edit2PointTextWatcher(amountEdt,feeMoneyTv,withdrawInfo));
        amountEdt.setText("");

    }

    /**
     * 提现申请
     * @param psw
     */
    private void applyWithdraw(String psw) {
        // The amount is read when the password entry finishes, so it is whatever the field holds
        // at that moment. It is sent together with the token and the entered pay password.
        String amountValue = amountEdt.getText().toString().trim();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("cash_money", amountValue);
        params.put("pay_pass", psw);
        applyWithdrawSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopperWithdrawApply(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyWithdrawData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreWithdrawActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ApplyWithdrawData applyWithdrawData) {
                        // On success the password is cleared and the dialog closed before the
                        // success message. On other failures except login expiry, the entered
                        // password is cleared and the server message goes into the dialog's error
                        // line, leaving the dialog open for another try.
                        if ("0000".equals(applyWithdrawData.getStatus())) {
                            //申请成功
                            if (pswDialog != null && pswDialog.isShowing()) {
                                gridPasswordView.clearPassword();
                                pswDialog.dismiss();
                            }
                            showMsgDialog("提现成功");
                        } else if (TextUtils.equals("0002", applyWithdrawData.getStatus())) {
                            //登录过期
                            showLoginExpireDialog();
                        } else {
                            gridPasswordView.clearPassword();
                            errorTv.setText(String.format("申请失败,需重发短信:%1$s", applyWithdrawData.getMessage()));
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * 提现支付密码输入弹窗
     */

    private void showPayPwdDialog() {
        // Each tap builds a fresh dialog and rebinds errorTv and gridPasswordView to it.
        pswDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_pay);
        Button backBtn = (Button) pswDialog.findViewById(R.id.btn_dialog_inputPwd_close);
        errorTv = (TextView) pswDialog.findViewById(R.id.tv_input_pwd_error);
        gridPasswordView = (GridPasswordView) pswDialog.findViewById(R.id.pv_input_pwd);
        TextView forgetTv = (TextView) pswDialog.findViewById(R.id.tv_pay_forgetPayPsw);
        backBtn.setOnClickListener(new View.OnClickListener() {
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
            public void onInputFinish(String psw) {
                // Submission happens as soon as the password grid reports the input as finished;
                // the dialog has no separate confirm button.
                applyWithdraw(psw);
            }
        });
        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
                //忘记支付密码
                Intent intent = new Intent(SellerCentreWithdrawActivity.this, PayPasswordSettingSmsNewActivity.class);
                AppConfig.curSource = 8;
                startActivity(intent);
            }
        });
        // After 250 ms the password view is clicked programmatically so the soft keyboard comes up
        // once the dialog is on screen.
        gridPasswordView.postDelayed(new Runnable() {
            public void run() {//显示软键盘
                gridPasswordView.performClick();
            }
        }, 250);
        // Back closes the dialog, but a touch outside it does not.
        pswDialog.setCancelable(true);
        pswDialog.setCanceledOnTouchOutside(false);
        pswDialog.create();
        pswDialog.show();
    }

    /**
     *  提现金额限制
     */
    public class Edit2PointTextWatcher implements TextWatcher {
        /**
         * The limits are copied as strings from the info when the watcher is built and are parsed
         * as doubles on each change.
         */
        private EditText et;
        private TextView tv;
        private String minLimitMoney;
        private String maxLimitMoney;
        private String balanceMoney;


        public Edit2PointTextWatcher(EditText et) {
            this.et = et;
        }

        public Edit2PointTextWatcher(EditText et, TextView tv,SellerCentreWithdrawInfo withdrawInfo) {
            this.tv = tv;
            this.et = et;
            minLimitMoney = withdrawInfo.getCash_min_money();
            maxLimitMoney = withdrawInfo.getCash_max_money();
            balanceMoney = withdrawInfo.getCan_cash_money();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps at most two decimals. For "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 >
            // 2, so the text becomes "12.34" with the cursor at the end. setText runs this watcher
            // again with the shortened text.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor placed after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                et.setText(s);
                et.setSelection(2);
            }

            // A leading zero may only be followed by a dot: "05" is reset to "0" and this call
            // returns early. The setText call re-runs the watcher on "0", which is then checked
            // against the limits, while "0.5" passes through unchanged.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1);
                    return;
                }
            }

            // The checks run in order (balance, then minimum, then maximum) and the first that
            // fails sets the message. With balance 100, minimum 10 and maximum 5000: "150" exceeds
            // the balance, "5" is below the minimum, and "50" enables the button.
            if (!TextUtils.isEmpty(s)) {
                //判断输入金额是否大于 可提现余额、小于最小提现额、大于最大提现额，不能点击。
                if(Double.parseDouble(s.toString()) > Double.parseDouble(balanceMoney)) {
                    tv.setText("输入金额超过可提现余额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));

                }else if(Double.parseDouble(s.toString()) < Double.parseDouble(minLimitMoney)) {
                    tv.setText("输入金额不能少于最小提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));

                }else if(Double.parseDouble(s.toString()) > Double.parseDouble(maxLimitMoney)) {
                    tv.setText("输入金额不能多于最大提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                }else {
                    tv.setText("");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(true);
                    withdrawBtn.setBackgroundResource(R.drawable.btn_rectangle_selector);
                }
            }else {
                // Empty input clears the message and disables the button, so a withdraw can't
                // start without an amount.
                tv.setText("");
                tv.setTextColor(Color.BLACK);   //起始输入的时候，字体为黑色，判断有不正确输入金额时，字体为红色
                withdrawBtn.setEnabled(false);
                withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    }


    /**
     * 点击提现记录，再跳提现详情
     */
    private OnWithdrawRecordClickListener recordClickListener = new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord bean) {
            Intent intent = new Intent(SellerCentreWithdrawActivity.this, SellerCentreWithdrawRecordDetailsActivity.class);
            intent.putExtra("key-withdraw-item",bean.getId());
            startActivity(intent);
        }
    };
}
