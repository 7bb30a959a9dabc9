/*
 * Runs the agent withdrawal screen. On creation it fetches withdrawal info, fills in the bank
 * card, balance, limits and record list, and attaches a watcher to the amount field. The watcher
 * trims the amount to two decimals and checks it against balance, minimum and maximum. It shows
 * the tax and enables the submit button only when the amount is in range. Submitting opens an SMS
 * dialog that requests a code at once; a successful request stores mer_order_num and starts the
 * countdown, and filling the code grid sends the withdrawal with that serial number. Either
 * request's failure opens a resend dialog, and onDestroy stops the countdown and cancels the
 * request held in subscribe.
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
 * 代理提现界面
 */

public class WithdrawForAgentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the withdrawal records from the info response; it is hidden and replaced by
     * noWithdrawDataTv when the log is empty.
     */
    private RecyclerView mRecyclerView;
    private WithdrawListAdapter adapter;

    private TextView bankCardNoTv, bankNameTv, bankNumTv;
    /**
     * feeMoneyTv is the watcher's message line, holding either a validation error or the computed
     * tax.
     */
    private TextView allGoTv, scopeTv, feeMoneyTv, balanceTv;
    private EditText amountEdt;
    private LinearLayout bankCardExistLnr;
    /**
     * Enabled, disabled and restyled by Edit2PointTextWatcher as the amount changes.
     */
    private Button withdrawBtn;
    /**
     * getValidateCodeTv and gridPasswordView are views inside the SMS dialog, so they stay null
     * until showPaySmsDialog first runs and are rebound on every later submit.
     */
    private TextView getValidateCodeTv;
    private GridPasswordView gridPasswordView;
    /**
     * Replaced on each submit; the cancel button of showErrorDialog dismisses whichever instance
     * is current.
     */
    private TipsDialog pswDialog;
    private TextView noWithdrawDataTv;

    /**
     * Shared loading dialog, shown and dismissed by the info and apply requests but not by the
     * SMS-code request.
     */
    private QMUITipDialog tipDialog;
    /**
     * Holds only the most recently started request, so onDestroy can cancel just that one.
     */
    private Subscription subscribe;
    /**
     * 提现申请信息（开通银行卡信息、提现记录等）
     */
    private WithdrawInfo withdrawInfo;

    /**
     * 提现申请流水号，获取短信验证码成功后更新
     */
    private String mer_order_num = "";

    /**
     * 提现记录的点击事件处理
     */
    private OnWithdrawRecordClickListener recordClickListener = new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord record) {
            Intent intent = new Intent(WithdrawForAgentActivity.this, WithdrawRecordDetailsActivity.class);
            intent.putExtra("key-withdraw-item",record.getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and initWidgets, because both look views up
        // by id.
        setContentView(R.layout.activity_withdraw);

        initStatusBar();
        initWidgets();
    }

    private void initWidgets() {
        // Built before getWithdrawInfo runs, because that request's onStart shows it.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("提现");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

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
        LinearLayout withdrawRecordLnr = (LinearLayout) findViewById(R.id.lnr_withdraw_record);

        noWithdrawDataTv = (TextView) findViewById(R.id.tv_withdraw_listNoData);

        // All these clicks route to the onClick switch below.
        bankCardNoTv.setOnClickListener(this);
        bankCardExistLnr.setOnClickListener(this);
        allGoTv.setOnClickListener(this);
        withdrawRecordLnr.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_withdraw_list);
        // The adapter gets recordClickListener so that tapping a row opens that record's details.
        adapter = new WithdrawListAdapter(recordClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);

        // Called last so that every view and the adapter exist when the response arrives.
        getWithdrawInfo();
    }

    /**
     * 设置状态栏文字颜色，并将状态栏占位视图的高度设为状态栏高度
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        // The cast requires the placeholder's parent to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    /**
     * Replaced on each successful SMS request; stopCountDownTime cancels whichever instance is
     * current.
     */
    private CountDownTimerUtils mCountDownTimerUtils;
    private void startCountDownTime() {
        // Counts down 60000 ms in 1000 ms ticks on the resend-code text of the current SMS dialog.
        mCountDownTimerUtils = new CountDownTimerUtils(getValidateCodeTv, 60000, 1000);
        mCountDownTimerUtils.start();
    }

    /**
     * Does nothing before any code has been requested; otherwise cancels the timer, restores the
     * resend text and re-enables clicks so another code can be requested.
     */
    private void stopCountDownTime() {
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
            if (getValidateCodeTv != null) {
                getValidateCodeTv.setText("重新获取");
                getValidateCodeTv.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                // Hides the keyboard before finishing so it does not linger over the previous
                // screen.
                TDevice.hideSoftInputWindow(this);
                finish();
                break;
            case R.id.lnr_withdraw_record:
                Intent intent = new Intent(this,WithdrawRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_withdraw_allGo:  //全部提现
                // withdrawInfo stays null until an info response succeeds, so the "all" button
                // does nothing before then.
                if (withdrawInfo != null) {
                    String canCashMoney = withdrawInfo.getCan_cash_money();
                    // Setting the text fires the watcher, so the full amount is validated and its
                    // tax is shown.
                    amountEdt.setText(canCashMoney);
                    amountEdt.setSelection(canCashMoney.length());
                }
                break;
            case R.id.btn_withdraw_exe:  //提现申请
                // Read before the null check; it is also the amount shown in the SMS dialog and
                // sent for the code.
                String withdrawAmountStr = amountEdt.getText().toString().trim();
                if (withdrawInfo != null) {
                    // Without a bound card no SMS dialog opens; only a toast appears.
                    if (withdrawInfo.getBank() == null) {
                        Toast.makeText(this, "请先绑定银行卡", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The amount is passed as typed, because the watcher has already gated the
                    // button.
                    showPaySmsDialog(withdrawInfo.getBank().getCont_mobile(),withdrawAmountStr);
                }
                break;
        }
    }

    /**
     * 获取提现信息
     */
    private void getWithdrawInfo() {
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token",GalreTecApplication.token);
        // The request runs on the IO scheduler, and its callbacks come back on the main thread so
        // they can touch views.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayWithdrawAgentInfo(params)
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
                    public void onError(Throwable e) {
                        Toast.makeText(WithdrawForAgentActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(WithdrawIndexData bean) {
                        // Status "0000" takes the success path and "0002" shows the login-expired
                        // dialog; any other status toasts the server message.
                        if ("0000".equals(bean.getStatus())) {
                            // Kept so that the "all" button and the submit button can read the
                            // card and the withdrawable amount later.
                            withdrawInfo = bean.getInfo();
                            updateDisplay(withdrawInfo);
                        } else if (TextUtils.equals("0002", bean.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(WithdrawForAgentActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fills the screen from one info response and attaches the amount watcher built from its
     * limits.
     */
    private void updateDisplay(WithdrawInfo info) {
        BankCardItem bankCard = info.getBank();
        if (bankCard != null) {
            String bankAcctNo = bankCard.getAcct_no();
            String lastFourBankCard = "";
            if (!TextUtils.isEmpty(bankAcctNo)) {
                // Keeps the last four characters, e.g. "12345678" becomes "5678", shown as
                // "BankName(5678)".
                lastFourBankCard = bankAcctNo.substring(bankAcctNo.length() - 4);
            }
            bankNameTv.setText(String.format("%1$s(%2$s)", bankCard.getBank_name(), lastFourBankCard));
            bankNumTv.setText("该卡本次最多可转出5000.00元");
            bankCardExistLnr.setVisibility(View.VISIBLE);
            // A bound card shows the card row and hides the no-card text.
            bankCardNoTv.setVisibility(View.GONE);
        }
        balanceTv.setText(String.format("当前余额%1$s元,可提现金额%2$s元", info.getAccount_money(), info.getCan_cash_money()));
        // The "%" sign is passed as an argument so it needs no escaping in the format string, e.g.
        // rate "20" shows as "20%".
        scopeTv.setText(String.format("注:单笔最小提现金额%1$s元/笔,\n\t\t个人所得税%2$s%3$s,由平台代扣", info.getCash_min_money(), info.getCash_fee_rate(), "%"));

        List<WithdrawRecord> list = info.getLog();
        // getLog() must not be null; an empty list shows the no-data text instead of the list.
        if (list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            noWithdrawDataTv.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noWithdrawDataTv.setVisibility(View.GONE);
            // Appends this response's records to the adapter.
            adapter.addMoreData2(list);
        }

        // The watcher copies this info's limits; clearing the text right after fires it with empty
        // input, which blanks the message and disables submit.
        amountEdt.addTextChangedListener(new Edit2PointTextWatcher(amountEdt, feeMoneyTv, info));
        amountEdt.setText("");

        // The amount field and the "all" button are enabled here, after info has loaded.
        amountEdt.setEnabled(true);
        allGoTv.setEnabled(true);
    }

    /**
     * 提现申请及结果
     * @param acct_sms 短信动态密码
     */
    private void applyWithdraw(String acct_sms) {
        // Read again at send time; it is final so onNext can pass it on to showErrorDialog for a
        // resend.
        final String cash_money = amountEdt.getText().toString().trim();  //提现金额

        Map<String,String> params = new LinkedHashMap<>();
        params.put("token",GalreTecApplication.token);
        params.put("cash_money",cash_money);  //提现金额
        // Set by the last successful SMS-code request; still "" if none succeeded.
        params.put("mer_order_num",mer_order_num);  //提现申请流水号
        params.put("acct_sms",acct_sms);  //短信动态密码
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayDoCash(params)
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
                    public void onError(Throwable e) {
                        Toast.makeText(WithdrawForAgentActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ApplyWithdrawData data) {
                        // On success the server message goes to showMsgDialog.
                        if ("0000".equals(data.getStatus())) {
                            showMsgDialog(data.getMessage());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            // On failure the typed code is cleared and the countdown stopped, so
                            // the resend dialog starts from a clean state.
                            gridPasswordView.clearPassword();
                            stopCountDownTime();
                            showErrorDialog(data.getMessage(), cash_money);
                        }
                    }
                });
    }

    /**
     * 获取短信动态密码异常（获取短信验证码异常，也可能是输入短信验证码后后台提现申请失败）后，弹出提示框
     * @param message 后台返回的信息
     * @param cashMoney 提现金额
     */
    private void showErrorDialog(String message, final String cashMoney) {
        // Two-button dialog: one button resends the SMS for the same amount, the other cancels the
        // whole withdrawal.
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this,R.layout.dialog_message_btn_two);
        TextView msgInfoTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msgInfoTv.setText(String.format("申请失败,需重发短信:%1$s",message));
        Button resendBtn = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        resendBtn.setText("重发短信");
        Button cancelBtn = (Button) tipsDialog.findViewById(R.id.btnCancel_exit);
        cancelBtn.setText("取消操作");

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // Taps the code grid 250 ms later, after this dialog has been dismissed, as
                // showPaySmsDialog also does.
                gridPasswordView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gridPasswordView.performClick();
                    }
                }, 250);
                // A new code request for the same amount; on success it replaces mer_order_num and
                // restarts the countdown.
                getValidateCode(cashMoney);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                // Closes the SMS dialog too; pswDialog exists here because both callers run only
                // after showPaySmsDialog.
                pswDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * 弹出提现金额，获取短信验证码
     * @param mobile 接收短信的手机号
     * @param cash_money 提现金额
     */
    private void showPaySmsDialog(String mobile, final String cash_money) {
        // A fresh dialog per submit, whose views become the targets of the countdown and the code
        // input.
        pswDialog = TipsDialog.createTipsDialog(this,R.layout.dialog_amount_pay_sms);
        Button closeDialogBtn = (Button) pswDialog.findViewById(R.id.btn_dialog_inputSms_close);
        TextView mobileTv = (TextView) pswDialog.findViewById(R.id.tv_input_pwdSms_mobile);
        if (!TextUtils.isEmpty(mobile)) {
            // Shows only the last four characters of the mobile number, e.g. "13800001234" as
            // "1234".
            mobileTv.setText(String.format("短信已发送至尾号'%1$s'的手机", mobile.substring(mobile.length() - 4)));
        }
        TextView amountTv = (TextView) pswDialog.findViewById(R.id.tv_input_pwdSms_amount);
        amountTv.setText(String.format("￥%1$s", cash_money));
        gridPasswordView = (GridPasswordView) pswDialog.findViewById(R.id.pv_input_sms);
        // Switches how typed characters in the code grid are displayed.
        gridPasswordView.togglePasswordVisibility();
        getValidateCodeTv = (TextView) pswDialog.findViewById(R.id.tv_input_getValidateCode);

        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();
                // Closing the dialog also cancels the countdown and resets the resend text.
                stopCountDownTime();
            }
        });
        getValidateCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual resend first clears any partly typed code.
                gridPasswordView.clearPassword();
                getValidateCode(cash_money);
            }
        });
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String psw) {
                // Fires once every cell of the grid is filled, and submits the withdrawal with
                // that code.
                applyWithdraw(psw);
            }

            @Override
            public void onTextChanged(String psw) {

            }
        });

        // Taps the code grid 250 ms after the dialog is shown.
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridPasswordView.performClick();
            }
        }, 250);
        pswDialog.setCancelable(true);
        // Back can close the dialog, but a touch outside it cannot.
        pswDialog.setCanceledOnTouchOutside(false);
        pswDialog.show();

        // The code is requested as soon as the dialog opens, so the "sent to" line is shown before
        // the request completes.
        getValidateCode(cash_money);
    }

    /**
     * 根据金额获取短信验证码
     * @param amount 金额
     */
    private void getValidateCode(final String amount) {
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token",GalreTecApplication.token);
        params.put("cash_money",amount);
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayWithdrawSms(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawSmsData>() {
                    // This request shows no loading dialog; the countdown, a toast or the error
                    // dialog report its result.
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(WithdrawForAgentActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(WithdrawSmsData bean) {
                        if ("0000".equals(bean.getStatus())) {
                            //保存后台返回的提现流水号，点击确认提现申请时，用到此参数
                            mer_order_num = bean.getInfo().getMer_order_num();
                            // The countdown starts only after a successful request, so failed
                            // requests leave the resend text usable.
                            startCountDownTime();

                            Toast.makeText(WithdrawForAgentActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("0002", bean.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            // A failed code request offers a resend for the same amount.
                            showErrorDialog(bean.getMessage(), amount);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep updating views of a destroyed screen.
        stopCountDownTime();
        // Cancels only the request currently held in subscribe, so its callbacks do not run after
        // destruction.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }

    /**
     * An inner class so it can reach withdrawBtn and getResources; all its work happens in
     * onTextChanged.
     */
    public class Edit2PointTextWatcher implements TextWatcher {
        private EditText et;
        private TextView tv;
        /**
         * 最低提现金额
         */
        private String minLimitMoney;
        /**
         * 最高提现金额
         */
        private String maxLimitMoney;
        /**
         * 账户余额
         */
        private String balanceMoney;

        /**
         * 个人所得税税率（百分比）
         */
        private String taxRate;

        /**
         * Sets only the field; tv and the limit strings stay null.
         */
        public Edit2PointTextWatcher(EditText et) {
            this.et = et;
        }

        /**
         * Copies the limits from info as strings; they are parsed on every text change.
         */
        public Edit2PointTextWatcher(EditText et, TextView tv, WithdrawInfo info) {
            this.tv = tv;
            this.et = et;
            this.minLimitMoney = info.getCash_min_money();
            this.maxLimitMoney = info.getCash_max_money();
            this.balanceMoney = info.getCan_cash_money();
            this.taxRate = info.getCash_fee_rate();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps at most two decimals, e.g. "12.345" has its dot at index 2 and length 6,
            // 6-1-2=3>2, so it is cut to "12.34".
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    // setText re-enters this watcher; this outer call then carries on with the
                    // trimmed local copy of s.
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after it at position 2.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                et.setText(s);
                et.setSelection(2);
            }

            // A leading zero must be followed by a dot, e.g. "05" is reset to "0" while "0.5"
            // passes; the return skips the checks below, and the re-entered call from setText
            // validates "0".
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1);
                    return;
                }
            }

            // Checks run in order: balance, then minimum, then maximum, and the first failure
            // wins; e.g. with balance 100 and minimum 10, "5" shows the minimum error.
            if (!TextUtils.isEmpty(s)) {
                if (Double.parseDouble(s.toString()) > Double.parseDouble(balanceMoney)) {
                    tv.setText("输入金额超过可提现余额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                } else if (Double.parseDouble(s.toString()) < Double.parseDouble(minLimitMoney)) {
                    tv.setText("输入金额不能少于最小提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                } else if (Double.parseDouble(s.toString()) > Double.parseDouble(maxLimitMoney)) {
                    tv.setText("输入金额不能多于最大提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                } else {
                    // Tax is amount times rate times 0.01 in MathExtend string arithmetic, e.g.
                    // "200" at rate "20" gives 200×0.2=40, shown as "40.00".
                    double fee = Double.parseDouble(MathExtend.multiply(s.toString(), MathExtend.multiply(taxRate, "0.01")));
                    // Formats the tax to two decimal places for display.
                    String taxMoney = String.format("%.2f", fee);
                    tv.setText(String.format("本次提现需缴纳个人所得税%1$s元", taxMoney));
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(true);
                    withdrawBtn.setBackgroundResource(R.drawable.btn_rectangle_selector);
                }
            } else {
                // Empty input clears the message, resets its colour to black and disables submit.
                tv.setText("");
                tv.setTextColor(Color.BLACK);
                withdrawBtn.setEnabled(false);
                withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }
        }

        /**
         * Not used; all validation runs in onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Not used, so rewriting happens during onTextChanged instead of after the edit is
         * committed.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
