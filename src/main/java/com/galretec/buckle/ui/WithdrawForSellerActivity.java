/*
 * Runs a seller's withdrawal screen. On creation it fetches the balance, limits, tax rate, bound
 * bank card and recent records, fills the views, and attaches an amount validator to the input
 * field. The validator enables the withdraw button only for an acceptable amount; the button opens
 * an SMS-code dialog that requests a code for that amount right away. A successful code request
 * stores the server's order number in mer_order_num and starts a 60-second resend countdown.
 * Filling every code cell submits the token, amount, order number and code. Each of the three
 * requests treats status "0000" as success and "0002" as an expired login.
 */
package com.galretec.buckle.ui;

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

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.WithdrawListAdapter;
import com.galretec.buckle.beans.ApplyWithdrawData;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.beans.WithdrawIndexData;
import com.galretec.buckle.beans.WithdrawInfo;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.beans.WithdrawSmsData;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.CountDownTimerUtils;
import com.galretec.buckle.utils.MathExtend;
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
 * Holds the loaded WithdrawInfo, the current order number and the latest request subscription as
 * shared state between the click handlers, the dialog callbacks and the network callbacks.
 */
public class WithdrawForSellerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private LinearLayout bankCardExistLnr;
    private TextView noWithdrawDataTv,bankCardNoTv,bankNameTv,bankNumTv,
            balanceTv,allGoTv,scopeTv,feeMoneyTv,getValidateCodeTv;
    private Button withdrawBtn;
    private EditText amountEdt;
    private TipsDialog pswDialog;

    private QMUITipDialog tipDialog;
    private CountDownTimerUtils mCountDownTimerUtils;
    private WithdrawListAdapter adapter;
    private GridPasswordView gridPasswordView;
    /**
     * Stays null until the first fetch returns status "0000", so the "all" and withdraw click
     * handlers do nothing before then.
     */
    private WithdrawInfo withdrawInfo;
    /**
     * Every request method overwrites this field, so onDestroy can only unsubscribe whichever
     * request was started most recently.
     */
    private Subscription subscribe;
    /**
     * Empty until a code request succeeds; applyWithdraw sends whatever value is here, so the
     * submit must follow a successful code request.
     */
    private String mer_order_num="";

    // 点击列表-条目，查看详情
    private OnWithdrawRecordClickListener recordClickListener=new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord data) {
            // Only the record id is passed, under the key "key-withdraw-item"; the detail screen
            // gets the rest from that id.
            Intent intent =new Intent(WithdrawForSellerActivity.this, WithdrawRecordDetailsActivity.class);
            intent.putExtra("key-withdraw-item", data.getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initStatusBar();
        initWidgets();
    }

    /**
     * The loading dialog built here is shared by getWithdrawInfo and applyWithdraw, each of which
     * shows it on start and hides it on completion or error.
     */
    private void initWidgets(){
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("提现");
        ((TextView)findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        bankCardNoTv = findViewById(R.id.tv_withdraw_bankCardNo);
        bankCardExistLnr = findViewById(R.id.lnr_withdraw_bankCard);
        bankNameTv = findViewById(R.id.tv_withdraw_bankName);
        bankNumTv = findViewById(R.id.tv_withdraw_bankNum);
        amountEdt = findViewById(R.id.edt_withdraw_money);
        balanceTv = findViewById(R.id.tv_withdraw_balance);
        allGoTv = findViewById(R.id.tv_withdraw_allGo);
        scopeTv = findViewById(R.id.tv_withdraw_scope);
        feeMoneyTv = findViewById(R.id.tv_withdraw_feeMoney);
        withdrawBtn = findViewById(R.id.btn_withdraw_exe);
        LinearLayout recordLnr = findViewById(R.id.lnr_withdraw_record);
        noWithdrawDataTv = findViewById(R.id.tv_withdraw_listNoData);

        bankCardNoTv.setOnClickListener(this);
        bankCardExistLnr.setOnClickListener(this);
        allGoTv.setOnClickListener(this);
        recordLnr.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_withdraw_list);
        adapter = new WithdrawListAdapter(recordClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);

        // Runs last, because its success path writes into the views and the adapter set up above.
        getWithdrawInfo();
    }

    /**
     * Makes the placeholder view exactly as tall as the system status bar and switches the status
     * bar text to the dark style, so the content starts below it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
        layoutParams.height = height;
        statusBarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.lnr_withdraw_record:
                TDevice.hideSoftInputWindow(this);
                startActivity(new Intent(this,WithdrawRecordActivity.class));
                break;
            case R.id.tv_withdraw_allGo:
                if(withdrawInfo!=null) {
                    // Setting the text runs the amount watcher, so the maximum is checked and the
                    // tax line is updated just as if the user had typed it.
                    String cash_max_money = withdrawInfo.getCan_cash_money();
                    amountEdt.setText(cash_max_money);
                    // Places the cursor after the inserted amount.
                    amountEdt.setSelection(cash_max_money.length());
                }
                break;
            case R.id.btn_withdraw_exe:
                // The amount is read as shown; it was already checked by the watcher, which is the
                // only place that enables this button.
                String amount = amountEdt.getText().toString().trim();
                // 获取手机号
                if(withdrawInfo!=null){
                    BankCardItem bank = withdrawInfo.getBank();
                    // A missing card stops the flow with a prompt, before any dialog or SMS
                    // request is made.
                    if(bank==null){
                        Toast.makeText(this,"请先绑定银行卡",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String mobile = bank.getCont_mobile();
                    showPaySmsDialog(mobile,amount);
                }
                break;
            default:
                break;
        }
    }

    // 提现短信验证码输入
    private void showPaySmsDialog(String mobile, final String amount) {
        // A new dialog is built on each call and stored in pswDialog, which the error dialog's
        // cancel button and the countdown helpers also use.
        final int layoutId=R.layout.dialog_amount_pay_sms;
        pswDialog=TipsDialog.createTipsDialog(this,layoutId);
        final Button cancelBtn=pswDialog.findViewById(R.id.btn_dialog_inputSms_close);

        // 显示手机号码
        TextView mobileTv=pswDialog.findViewById(R.id.tv_input_pwdSms_mobile);
        if(!TextUtils.isEmpty(mobile)){
            // Shows only the last four characters of the card's contact number, e.g. "13800001234"
            // gives "1234".
            String s = String.format("短信已发送至尾号'%1$s'的手机", mobile.substring(mobile.length() - 4));
            mobileTv.setText(s);
        }
        // 显示提现金额
        TextView amountTv=pswDialog.findViewById(R.id.tv_input_pwdSms_amount);
        String s = String.format("￥%1$s", amount);
        amountTv.setText(s);

        gridPasswordView=pswDialog.findViewById(R.id.pv_input_sms);
        // Switches the grid's password visibility, so the entered SMS code is shown or masked.
        gridPasswordView.togglePasswordVisibility();

        // 倒计时
        getValidateCodeTv=pswDialog.findViewById(R.id.tv_input_getValidateCode);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
                // Stopping the countdown resets the resend label, so a later dialog does not start
                // with a running timer.
                stopCountDownTime();
            }
        });

        // 点击重新获取验证码
        getValidateCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field again instead of using the captured amount; both match unless
                // the field was changed while the dialog was open.
                String textAmount = amountEdt.getText().toString().trim();
                gridPasswordView.clearPassword();
                getValidateCode(textAmount);
            }
        });

        // 输入完毕后，申请提现
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }
            @Override
            public void onInputFinish(String psw) {
                // Fires once every cell is filled, so entering the last digit of the code submits
                // the withdrawal with no separate confirm button.
                applyWithdraw(psw);
            }
        });

        // 输入对话框，弹出软键盘
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed 250 ms so the dialog is on screen before the simulated click opens the
                // soft keyboard on the grid.
                gridPasswordView.performClick();
            }
        },250);

        pswDialog.setCancelable(true);
        // Back can close the dialog but a stray tap outside cannot, which protects a half-typed
        // code.
        pswDialog.setCanceledOnTouchOutside(false);
        pswDialog.show();

        // The first code is requested right after the dialog is shown; the countdown begins only
        // when that request reports "0000".
        getValidateCode(amount);
    }

    /**
     * Only the token is sent; the response carries everything updateDisplay needs. Any status
     * other than "0000" or "0002" shows the server's message and leaves withdrawInfo unchanged.
     */
    private void getWithdrawInfo(){
        Map<String,String> map=new LinkedHashMap<>();
        map.put("token", GalreTecApplication.token);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayWithdrawSeller(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawIndexData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(WithdrawForSellerActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(WithdrawIndexData withdrawIndexData) {
                        // Only this branch sets withdrawInfo.
                        if("0000".equals(withdrawIndexData.getStatus())){
                            withdrawInfo=withdrawIndexData.getInfo();
                            // 显示信息
                            updateDisplay(withdrawInfo);
                        }else if(TextUtils.equals("0002",withdrawIndexData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(WithdrawForSellerActivity.this,withdrawIndexData.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private void updateDisplay(WithdrawInfo withdrawInfo) {
        BankCardItem bank = withdrawInfo.getBank();
        if(bank!=null) {
            String acctNo = bank.getAcct_no();
            String tail = "";
            if(!TextUtils.isEmpty(acctNo)){
                // Keeps the last four digits of the account number, e.g. "6222020200001234"
                // becomes "Bank(1234)". An empty number gives "Bank()".
                tail = acctNo.substring(acctNo.length() - 4);
            }
            String bankNameNum = String.format("%1$s(%2$s)", bank.getBank_name(), tail);
            bankNameTv.setText(bankNameNum);
            bankNumTv.setText("该卡本次最多可转入5000.00元");
            bankCardExistLnr.setVisibility(View.VISIBLE);
            // Swaps the "no card" prompt for the card row; if there is no card, both views keep
            // their layout state.
            bankCardNoTv.setVisibility(View.GONE);
        }
        // The first value is the whole balance; the second, can_cash_money, is also the upper
        // bound the watcher checks and the value the "all" button inserts.
        String bal = String.format("当前余额%1$s元,可提现金额%2$s元", withdrawInfo.getAccount_money(), withdrawInfo.getCan_cash_money());
        balanceTv.setText(bal);
        String prompt = String.format("注:单笔最小提现金额%1$s元/笔,\n" +
                        "\t\t个人所得税%2$s%3$s,由平台代扣",
                withdrawInfo.getCash_min_money(), withdrawInfo.getCash_fee_rate(), "%");
        scopeTv.setText(prompt);

        List<WithdrawRecord> log = withdrawInfo.getLog();
        // An empty record list hides the list and shows the "no data" label instead.
        if(log.isEmpty()){
            mRecyclerView.setVisibility(View.GONE);
            noWithdrawDataTv.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            noWithdrawDataTv.setVisibility(View.GONE);
            adapter.addMoreData2(log);
        }

        EditText et= amountEdt;
        // The watcher copies the limits from this WithdrawInfo when it is built, so it checks
        // amounts against the values from this fetch.
        et.addTextChangedListener(new Edit2PointTextWatcher(et,feeMoneyTv,withdrawInfo));
        // Clearing the field triggers the watcher's empty-input branch, which disables the
        // withdraw button until a valid amount is typed.
        amountEdt.setText("");
    }

    // 申请提现
    private void applyWithdraw(final String smsCode) {
        // The amount comes from the input field at submit time, not from the value shown in the
        // dialog.
        final String cashMoney = amountEdt.getText().toString().trim();
        Map<String,String> map=new LinkedHashMap<>();
        map.put("token",GalreTecApplication.token);
        map.put("cash_money",cashMoney);
        map.put("mer_order_num",mer_order_num);
        map.put("acct_sms",smsCode);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayDoCash(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyWithdrawData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(WithdrawForSellerActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ApplyWithdrawData applyWithdrawData) {
                        if("0000".equals(applyWithdrawData.getStatus())){
                            showMsgDialog(applyWithdrawData.getMessage());
                        }else if(TextUtils.equals("0002",applyWithdrawData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            // On a rejected submit the typed code is cleared and the timer is
                            // stopped, so the code must be requested again through the error
                            // dialog.
                            gridPasswordView.clearPassword();
                            stopCountDownTime();
                            showErrorDialog(applyWithdrawData.getMessage(),cashMoney);
                        }
                    }

                });
    }

    /**
     * Takes the amount as an argument because the server ties the SMS code and the returned order
     * number to that amount. Unlike the other requests it shows no loading dialog, so the SMS
     * dialog stays usable.
     */
    private void getValidateCode(final String cashMoney){
        Map<String,String> map=new LinkedHashMap<>();
        map.put("token",GalreTecApplication.token);
        map.put("cash_money",cashMoney);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayWithdrawSms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawSmsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(WithdrawForSellerActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(WithdrawSmsData withdrawSmsData) {
                        if("0000".equals(withdrawSmsData.getStatus())){
                            // Replaces any earlier order number, so only the newest code request's
                            // number is submitted with the code.
                            mer_order_num=withdrawSmsData.getInfo().getMer_order_num();
                            // 重新获取短信验证码-倒计时，若返回码为0000，则进行倒计时，否则，不进行倒计时。
                            startCountDownTime();

                            Toast.makeText(WithdrawForSellerActivity.this,withdrawSmsData.getMessage(), Toast.LENGTH_SHORT).show();
                        }else if(TextUtils.equals("0002",withdrawSmsData.getStatus())){
                            showLoginExpireDialog();
                        }else{
                            // A rejected code request uses the same error dialog as a rejected
                            // submit, offering to resend for the same amount.
                            showErrorDialog(withdrawSmsData.getMessage(),cashMoney);
                        }
                    }

                });
    }

    /**
     * Offers two choices after a failure: resend the code for cashMoney and keep the SMS dialog,
     * or cancel and close both dialogs.
     */
    private void showErrorDialog(String bodyMsg,final String cashMoney){
        final int layoutId=R.layout.dialog_message_btn_two;
        final TipsDialog tipsDialog=TipsDialog.createTipsDialog(this,layoutId);

        TextView titleTv=tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        titleTv.setText(String.format("申请失败,需重发短信:%1$s", bodyMsg));

        Button okBtn=tipsDialog.findViewById(R.id.btnConfirm_exit);
        okBtn.setText("重发短信");

        Button cancelBtn=tipsDialog.findViewById(R.id.btnCancel_exit);
        cancelBtn.setText("取消操作");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // The 250 ms delay lets the error dialog close before focus and the keyboard
                // return to the code grid.
                gridPasswordView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridPasswordView.performClick();
                    }
                },250);
                // 重新获取短信验证码
                getValidateCode(cashMoney);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // Closing pswDialog as well ends the SMS flow and returns to the amount screen.
                pswDialog.dismiss();
            }
        });

        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Cleans up amount input as it is typed, checks it against the balance, minimum and maximum,
     * and either shows the tax and enables the withdraw button, or shows a red error and disables
     * it.
     */
    public  class Edit2PointTextWatcher implements TextWatcher {
        private EditText et;
        private TextView tv;
        private String minLimitMoney,maxLimitMoney,balanceMoney,taxRate;

        public Edit2PointTextWatcher(EditText et){
            this.et=et;
        }

        /**
         * Copies the minimum, maximum, withdrawable balance and tax rate as strings; they are
         * parsed again on every change.
         */
        public Edit2PointTextWatcher(EditText et, TextView tv, WithdrawInfo data)
        {
            this.tv=tv;
            this.et=et;
            minLimitMoney=data.getCash_min_money();
            maxLimitMoney=data.getCash_max_money();
            balanceMoney=data.getCan_cash_money();
            taxRate=data.getCash_fee_rate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        // 输入过程中发生的变化
        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // Cuts input to two decimal places, e.g. "12.345": the dot is at index 2, 6-1-2=3 is
            // more than 2, so it becomes "12.34". setText runs this watcher again on the shortened
            // text.
            if(cs.toString().contains(".") && cs.length()-1-cs.toString().indexOf(".")>2) {
                cs = cs.toString().subSequence(0, cs.toString().indexOf(".") + 3);
                et.setText(cs);
                et.setSelection(cs.length());
            }
            // A lone "." becomes "0." with the cursor after the dot, so the parse below sees "0."
            // (0.0) and not ".".
            if(cs.toString().trim().substring(0).equals(".")) {
                cs = "0" + cs;
                et.setText(cs);
                et.setSelection(2);
            }
            // A leading zero may only be followed by a dot, e.g. "05" is reset to "0" and "0.5" is
            // kept. The early return skips the checks, which ran in the nested call made by
            // setText.
            if(cs.toString().startsWith("0") && cs.toString().trim().length()>1 && !cs.toString().substring(1, 2).equals(".")) {
                et.setText(cs.subSequence(0, 1));
                et.setSelection(1);
                return;
            }
            if(!TextUtils.isEmpty(cs)) {
                // 大于总金额
                double current = Double.parseDouble(cs.toString());
                double balance = Double.parseDouble(balanceMoney);
                // The checks run in this order and the first failure wins, e.g. with a balance of
                // 50 and a minimum of 100, typing 60 shows the balance message.
                if (current > balance) {
                    tv.setText("输入金额超过可提现余额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }

                // 小于最小可提现金额
                double min=Double.parseDouble(minLimitMoney);
                if (current < min) {
                    tv.setText("输入金额不能少于最小提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }

                // 大于最大可提现金额
                double max=Double.parseDouble(maxLimitMoney);
                if (current > max) {
                    tv.setText("输入金额不能多于最大提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }
                // 可提现
                String a=MathExtend.multiply(taxRate,"0.01");
                String b=MathExtend.multiply(cs.toString(),a);
                String taxValue = String.format("%.2f",Double.parseDouble(b));

                String s = String.format("本次提现需缴纳个人所得税%1$s元", taxValue);
                tv.setText(s);
                tv.setTextColor(Color.RED);
                withdrawBtn.setEnabled(true);
                withdrawBtn.setBackgroundResource(R.drawable.btn_rectangle_selector);
            }else {
                // Empty input shows no message and disables the button, in black so a later error
                // still shows in red.
                tv.setText("");
                tv.setTextColor(Color.BLACK);
                withdrawBtn.setEnabled(false);
                withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}

    }

    // 倒计时
    private void startCountDownTime() {
        // Runs for 60 seconds with a tick every second on the resend label; a new timer is created
        // each time a code request succeeds.
        mCountDownTimerUtils = new CountDownTimerUtils(getValidateCodeTv, 60*1000, 1000);
        mCountDownTimerUtils.start();
    }

    private void stopCountDownTime(){
        // Does nothing until a countdown has been started once. After that it cancels the timer
        // and makes the resend label say "重新获取" and accept clicks again.
        if(mCountDownTimerUtils!=null){
            mCountDownTimerUtils.cancel();
            if(getValidateCodeTv!=null){
                getValidateCodeTv.setText("重新获取");
                getValidateCodeTv.setClickable(true);
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        stopCountDownTime();

        // Cancels the stored request if it is still running, so its callbacks do not touch views
        // or dialogs after the screen is gone.
        if(subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
