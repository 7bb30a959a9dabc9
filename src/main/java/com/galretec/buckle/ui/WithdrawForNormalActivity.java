/*
 * Runs a withdrawal screen. On creation it loads the account's withdrawal info over the network
 * and fills in the balance, the limit note and the record list, then shows either the bound card
 * or a prompt to add one. Each edit to the amount is checked by Edit2PointTextWatcher against the
 * loaded limits, and that check decides whether the submit button is enabled. Pressing submit
 * opens a pay-password dialog; a completed password sends the request with the card id stored in
 * bankNumTv's tag. That tag, withdrawInfo and the dialog views errorTv and gridPasswordView are
 * shared state: one step writes them and later steps read them, so the info load and the dialog
 * must come before the code that reads them.
 */
package com.galretec.buckle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.galretec.buckle.beans.BankCardData;
import com.galretec.buckle.beans.BankCardInfo;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.WithdrawInfo;
import com.galretec.buckle.beans.WithdrawInfo2;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.MathExtend;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.google.gson.reflect.TypeToken;
import com.jungly.gridpasswordview.GridPasswordView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests run as RxJava subscriptions that deliver results on the main thread, so every view
 * write in the callbacks happens there. Three of the subscriptions are kept in fields so that
 * onDestroy can unsubscribe them.
 */
public class WithdrawForNormalActivity extends BaseActivity
        implements View.OnClickListener{

    /**
     * feeMoneyTv receives the watcher's validation or tax message. bankNumTv also stores the
     * selected card id in its tag, and applyWithdraw reads it back as bank_id. errorTv is bound
     * only once a pay-password dialog has been built.
     */
    private TextView bankCardNoTv, bankNameTv, bankNumTv, balanceTv, scopeTv, allGoTv,
            feeMoneyTv, errorTv;
    private LinearLayout bankCardExistLnr;
    private EditText amountEdt;
    private Button withdrawBtn;
    /**
     * Built on the first showPopWindow call and reused after that.
     */
    private PopupWindow popWindow;
    /**
     * Null until getBankList succeeds. showPopWindow uses null to decide whether to fetch, and the
     * pop-up's row click indexes into this list by position.
     */
    private List<BankCardItem> bankCardItems;
    private BankCardWithdrawAdapter bankCardAdapter;
    /**
     * Rebound to the grid of the newest pay-password dialog on each showPayPwdDialog call.
     * applyWithdraw clears it when the server rejects a request.
     */
    private GridPasswordView gridPasswordView;
    private WithdrawListAdapter adapter;
    private RecyclerView mRecyclerView;
    private TextView noWithdrawDataTv;
    /**
     * Loading indicator shown from the start to the end of each getWithdrawInfo request.
     */
    private QMUITipDialog tipDialog;
    /**
     * Replaced on every press of submit. updateDialogUI dismisses whichever dialog is current
     * after a successful withdrawal.
     */
    private TipsDialog pswDialog;
    /**
     * Null until an info load succeeds. The "all" shortcut and onActivityResult both test it
     * before using it.
     */
    private WithdrawInfo withdrawInfo;
    private Subscription withdrawDetailsSubscribe;
    private Subscription withdrawRecordSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // The status bar spacer is sized first, then initWidgets binds the views and starts the
        // info request.
        initStatusBar();
        initWidgets();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps late callbacks from writing to the views of a destroyed activity.
        // Each field is still null if its request never started, hence the checks.
        if (withdrawInfoSubscribe != null) withdrawInfoSubscribe.unsubscribe();
        if (applyWithdrawSubscribe != null) applyWithdrawSubscribe.unsubscribe();
        if (listSubscribe != null) listSubscribe.unsubscribe();
        super.onDestroy();
    }

    private void initWidgets() {
        // Created once and reused by every info request.
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();

        TextView toolBarTitleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        toolBarTitleTv.setText("提现");

        TextView toolbarBackTv = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbarBackTv.setOnClickListener(this);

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

        // The add-card prompt and the bound-card row share this activity as their click handler;
        // onClick tells them apart by view id.
        bankCardNoTv.setOnClickListener(this);
        bankCardExistLnr.setOnClickListener(this);
        allGoTv.setOnClickListener(this);
        withdrawRecordLnr.setOnClickListener(this);
        withdrawBtn.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_withdraw_list);
        // recordClickListener is set in a field initializer, so it is already assigned when
        // onCreate reaches this line.
        adapter = new WithdrawListAdapter(recordClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter);

        // Started last so that every view the response handler writes is already bound.
        getWithdrawInfo();
    }

    /**
     * Sets the status_bar view's height to the value StatusUtils reports, so the layout below it
     * starts under the system status bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        linearParams.height = statusBarHeight;
        statusBar.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.tv_withdraw_bankCardNo:
                //新增银行卡
                checkRealNameVerify();
                break;
            case R.id.lnr_withdraw_bankCard:
                showPopWindow();
                break;
            case R.id.lnr_withdraw_record:
                //查看提现记录
                startActivity(new Intent(this, WithdrawRecordActivity.class));
                break;
            case R.id.tv_withdraw_allGo:
                //点击全部
                if (withdrawInfo != null) {
                    String canWithdrawAmount = withdrawInfo.getAccount_money();
                    amountEdt.setText(canWithdrawAmount);
                    amountEdt.setSelection(canWithdrawAmount.length());
                }

                break;
            case R.id.btn_withdraw_exe:
                //立即提现
                showPayPwdDialog();
                break;
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Reads the cached user profile and does nothing if there is none. A realname_status of "0"
     * opens the verification prompt. Any other value opens the add-card screen with request code
     * 9, and onActivityResult handles its result.
     */
    private void checkRealNameVerify() {
        PersonalInfo personalInfo = ((GalreTecApplication) this.getApplication()).getDataManager(this).getUserInfo();
        if (personalInfo != null) {
            String status = personalInfo.getRealname_status();
            //状态 0 为未实名
            if (TextUtils.equals("0", status)) {
                showRealNameVerifyDialog();
            } else {
                Intent it = new Intent(this, AddBankCardActivity.class);
                it.putExtra("add-bank-card-withdraw", 1);
                startActivityForResult(it, 9);
            }
        }
    }

    /**
     * Two-button prompt. Confirm closes it and opens the real-name screen; cancel or back only
     * closes it.
     */
    private void showRealNameVerifyDialog() {
        final TipsDialog tipsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView goVerifyTv = (TextView) tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        goVerifyTv.setText("您还未实名认证,去认证");
        Button confirmBtn = (Button) tipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelBtn = (Button) tipsDialog.findViewById(R.id.btnCancel_exit);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去实名认证
                tipsDialog.dismiss();
                // Started without asking for a result, so returning from it does not reload
                // anything on this screen.
                startActivity(new Intent(WithdrawForNormalActivity.this, RealNameAuthenticateActivity.class));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消按钮
                tipsDialog.dismiss();

            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 with RESULT_OK and non-null data is handled. A cancelled or empty
        // result leaves the screen as it was.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case 9:
                //获取新增银行卡数据
                BankCardItem item = data.getParcelableExtra("bank-card-item");
                // Without a finished getWithdrawInfo load, the info is loaded again instead, which
                // also picks up the new card.
                if (withdrawInfo == null) {
                    // Cancelling a load still in flight keeps two responses from both writing the
                    // screen.
                    if (withdrawInfoSubscribe != null) withdrawInfoSubscribe.unsubscribe();
                    getWithdrawInfo();
                    break;
                }
                // Storing the new card in withdrawInfo keeps later reads of getBank() in step with
                // what is shown.
                withdrawInfo.setBank(item);
                // Rebuilds the card row the same way updateDisplay2's bound-card branch does.
                PersonalInfo personalInfo = ((GalreTecApplication) this.getApplication()).getDataManager(this).getUserInfo();
                BankCardItem bankCardItem = withdrawInfo.getBank();
                if (bankCardItem != null) {
                    String bankNum = bankCardItem.getBank_num();
                    String bankNumTail = ""; //截取银行卡号后四位
                    if (!TextUtils.isEmpty(bankNum)) {
                        // Keeps the last four characters. For a 16-digit number, substring(12)
                        // gives digits 13 to 16, and the row reads like name(5678).
                        bankNumTail = bankNum.substring(bankNum.length() - 4);
                    }

                    bankNameTv.setText(String.format("%1$s(%2$s)", personalInfo.getRealname(), bankNumTail));
                    bankNumTv.setText("该卡本次最多可转入5000.00元");
                    // The tag now holds the new card's id, which applyWithdraw will send as
                    // bank_id.
                    bankNumTv.setTag(bankCardItem.getId()); //设置 tag
                }
                // Reverses the locked state that updateDisplay2 sets when no card is bound: the
                // card row shows, the prompt hides, and amount entry and the shortcut work again.
                bankCardExistLnr.setVisibility(View.VISIBLE);
                bankCardNoTv.setVisibility(View.GONE);
                amountEdt.setEnabled(true);
                allGoTv.setEnabled(true);
                break;
        }
    }

    /**
     * Kept so that onDestroy and onActivityResult can cancel an info request in flight.
     */
    private Subscription withdrawInfoSubscribe;
    /**
     * Posts only the session token and takes the raw body, so the status can be checked here and
     * the info can be handled by the JSON type of its bank field. Called from initWidgets, after a
     * successful withdrawal, and from onActivityResult when a card is added before the first load
     * has finished.
     */
    private void getWithdrawInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        RetrofitService service = retrofitUtils.create(RetrofitService.class);

        withdrawInfoSubscribe = service.withdrawInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Every caller runs on the main thread, and onStart runs on the
                        // subscribing thread, so the dialog is shown from the main thread.
                        tipDialog.show();
                    }

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava does not call onCompleted after onError, so the loading dialog
                        // must be dismissed here as well.
                        Toast.makeText(WithdrawForNormalActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The body text is read once into jo and passed to updateDisplay2,
                            // which parses it again for the info object.
                            String jo = responseBody.string();
                            JSONObject jsonObject = new JSONObject(jo);
                            String status = jsonObject.getString("status");
                            // Only "0000" updates the screen and "0002" shows the login-expired
                            // dialog. Any other status is ignored; unparsable JSON shows an error
                            // toast.
                            if (TextUtils.equals(status, "0000")) {
                                //更新UI
                                updateDisplay2(jo);
                            } else if (TextUtils.equals("0002", status)) {

                                showLoginExpireDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WithdrawForNormalActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(WithdrawForNormalActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fills the card row, balance, limit note and records from a WithdrawInfo that has already
     * been parsed, then attaches a new amount watcher built from it.
     */
    private void updateDisplay(WithdrawInfo info) {
        PersonalInfo personalInfo = ((GalreTecApplication) this.getApplication()).getDataManager(this).getUserInfo();
        BankCardItem bankCardItem = info.getBank();
        if (bankCardItem != null) {
            String bankNum = bankCardItem.getBank_num();
            String bankNumTail = ""; //截取银行卡号后四位
            if (!TextUtils.isEmpty(bankNum)) {
                bankNumTail = bankNum.substring(bankNum.length() - 4);
            }

            // The row shows the profile's real name followed by the card's last four digits in
            // parentheses.
            bankNameTv.setText(String.format("%1$s(%2$s)", personalInfo.getRealname(), bankNumTail));
            bankNumTv.setText("该卡本次最多可转入50000.00元");
            bankNumTv.setTag(bankCardItem.getId()); //设置 tag
        }

        //更新账户余额
        balanceTv.setText(String.format("当前余额%1$s元", info.getAccount_money()));
        //注
        scopeTv.setText(String.format("注:单笔最小提现金额%1$s元,\n\t\t个人所得税%2$s%3$s,由平台代扣",
                info.getCash_min_money(), info.getCash_fee_rate(), "%"));

        //提现记录
        adapter.addMoreData2(info.getLog());

        //输入框属性更新
        amountEdt.addTextChangedListener(new Edit2PointTextWatcher(amountEdt, feeMoneyTv, info));
        // Clearing the field fires the watcher with empty text, which greys out and disables the
        // submit button.
        amountEdt.setText(""); //清空一下
    }

    /**
     * Chooses the model by the JSON type of info.bank. A string means no card is bound: the data
     * is read as WithdrawInfo2 and its fields are copied into a new WithdrawInfo. Any other type
     * is read directly as WithdrawInfo. Both branches fill the balance, limit note, records and
     * amount watcher, then set the card row, amount field and shortcut for their own case.
     */
    private void updateDisplay2(String jsonString) {
        JSONObject jsonObject = null;
        Object temp = null;
        try {
            jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("info");

            // If any step above throws, temp stays null. null is not a String, so control then
            // goes to the bound-card branch.
            temp = jsonObject.get("bank");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (temp instanceof String) {
            //未绑定银行卡
            Type type = new TypeToken<WithdrawInfo2>() {
            }.getType();
            WithdrawInfo2 temres = null;
            try {
                temres = (WithdrawInfo2) GsonUtils.getObject(jsonObject.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the six fields listed below are copied, and bank is never set here.
            // onActivityResult sets it once a card has been added.
            withdrawInfo = new WithdrawInfo();
            withdrawInfo.setAccount_money(temres.getAccount_money());
            withdrawInfo.setCash_fee_rate(temres.getCash_fee_rate());
            withdrawInfo.setCash_max_money(temres.getCash_max_money());
            withdrawInfo.setCash_min_money(temres.getCash_min_money());
            withdrawInfo.setLog(temres.getLog());
            withdrawInfo.setPaypass(temres.getPaypass());

            //更新账户余额
            balanceTv.setText(String.format("当前余额%1$s元", withdrawInfo.getAccount_money()));
            //注
            scopeTv.setText(String.format("注:单笔最小提现金额%1$s元,\n\t\t个人所得税%2$s%3$s,由平台代扣",
                    withdrawInfo.getCash_min_money(), withdrawInfo.getCash_fee_rate(), "%"));


            //提现记录
            List<WithdrawRecord> items = withdrawInfo.getLog();
            // An empty log hides the list and shows the no-data text; otherwise the list is shown
            // and the records go to the adapter.
            if (items.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                noWithdrawDataTv.setVisibility(View.VISIBLE);
            } else {
                //添加数据
                mRecyclerView.setVisibility(View.VISIBLE);
                noWithdrawDataTv.setVisibility(View.GONE);
                adapter.addMoreData2(items);
            }

            //输入框属性更新
            amountEdt.addTextChangedListener(new Edit2PointTextWatcher(amountEdt, feeMoneyTv, withdrawInfo));
            // Fires the new watcher with empty text, so submit stays disabled until an amount is
            // typed.
            amountEdt.setText(""); //清空一下

            bankCardExistLnr.setVisibility(View.GONE);
            bankCardNoTv.setVisibility(View.VISIBLE);

            // Amount entry and the "all" shortcut stay disabled until a card exists;
            // onActivityResult enables them again.
            amountEdt.setEnabled(false);
            allGoTv.setEnabled(false);

        } else {
            //json 转换为对象
            Type type = new TypeToken<WithdrawInfo>() {
            }.getType();
            try {
                // If mapping throws, withdrawInfo keeps whatever value it held before this call.
                withdrawInfo = (WithdrawInfo) GsonUtils.getObject(jsonObject.toString(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PersonalInfo personalInfo = ((GalreTecApplication) this.getApplication()).getDataManager(this).getUserInfo();
            BankCardItem bankCardItem = withdrawInfo.getBank();
            if (bankCardItem != null) {
                String bankNum = bankCardItem.getBank_num();
                String bankNumTail = ""; //截取银行卡号后四位
                if (!TextUtils.isEmpty(bankNum)) {
                    bankNumTail = bankNum.substring(bankNum.length() - 4);
                }

                bankNameTv.setText(String.format("%1$s(%2$s)", personalInfo.getRealname(), bankNumTail));
                bankNumTv.setText("该卡本次最多可转入50000.00元");
                bankNumTv.setTag(bankCardItem.getId()); //设置 tag
            }

            //更新账户余额
            balanceTv.setText(String.format("当前余额%1$s元", withdrawInfo.getAccount_money()));
            //注
            scopeTv.setText(String.format("注:单笔最小提现金额%1$s元,\n\t\t个人所得税%2$s%3$s,由平台代扣",
                    withdrawInfo.getCash_min_money(), withdrawInfo.getCash_fee_rate(), "%"));

            //提现记录
            List<WithdrawRecord> items = withdrawInfo.getLog();
            if (items.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                noWithdrawDataTv.setVisibility(View.VISIBLE);
            } else {
                //添加数据
                mRecyclerView.setVisibility(View.VISIBLE);
                noWithdrawDataTv.setVisibility(View.GONE);
                adapter.addMoreData2(items);
            }

            //输入框属性更新
            amountEdt.addTextChangedListener(new Edit2PointTextWatcher(amountEdt, feeMoneyTv, withdrawInfo));
            amountEdt.setText(""); //清空一下

            // Shows the card row and unlocks amount entry, the reverse of the unbound branch.
            bankCardExistLnr.setVisibility(View.VISIBLE);
            bankCardNoTv.setVisibility(View.GONE);

            amountEdt.setEnabled(true);
            allGoTv.setEnabled(true);
        }

    }

    /**
     * Kept so that onDestroy can cancel a withdrawal request in flight.
     */
    private Subscription applyWithdrawSubscribe;
    /**
     * Sends the token, the card id from bankNumTv's tag, the trimmed amount and the entered pay
     * password. "0000" hands the server message to updateDialogUI, and "0002" shows the
     * login-expired dialog. Any other status puts the server message in errorTv and clears the
     * grid so the password can be entered again.
     */
    private void applyWithdraw(String payPass) {
        //获取银行卡id
        String bankNumTag = String.valueOf(bankNumTv.getTag());
        //金额
        String amount = amountEdt.getText().toString().trim();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("bank_id", bankNumTag);
        params.put("cash_money", amount);
        params.put("pay_pass", payPass);

        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        RetrofitService service = retrofitUtils.create(RetrofitService.class);

        applyWithdrawSubscribe = service.withdrawApply(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplyWithdrawData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(WithdrawForNormalActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ApplyWithdrawData data) {

                        if ("0000".equals(data.getStatus())) {
                            //更新UI
                            updateDialogUI(data.getMessage());
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            // errorTv and gridPasswordView belong to the most recently built
                            // pay-password dialog.
                            errorTv.setText(data.getMessage());
                            gridPasswordView.clearPassword(); //清空输入密码

                        }
                    }
                });
    }

    /**
     * Shows the server message through showMsgDialog, closes the password dialog and reloads the
     * info, so the balance and records reflect the withdrawal.
     */
    private void updateDialogUI(String message) {
       showMsgDialog(message);
       pswDialog.dismiss();
       getWithdrawInfo();
    }

    /**
     * Opens the detail screen for a tapped record and passes only the record's id.
     */
    private OnWithdrawRecordClickListener recordClickListener = new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord item) {
            //提现明细
            Intent intent = new Intent(WithdrawForNormalActivity.this, WithdrawRecordDetailsActivity.class);
            intent.putExtra("key-withdraw-item", item.getId());
            startActivity(intent);
        }
    };

    /**
     * Builds the card pop-up on first use, dims the window to 0.8 alpha while it is open and
     * restores 1.0 when it closes. The card list is fetched only while bankCardItems is still
     * null.
     */
    private void showPopWindow() {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.popup_withdraw_choice, null);
            ListView lv = (ListView) contentView.findViewById(R.id.lv_popup_bankInChoice);
            bankCardAdapter = new BankCardWithdrawAdapter();
            lv.setAdapter(bankCardAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped row in the adapter, then stores that card's id in the tag
                    // so the next applyWithdraw sends it.
                    bankCardAdapter.checkSelectedItem(position);
                    BankCardItem selected = bankCardItems.get(position);
                    bankNumTv.setTag(selected.getId()); //设置 tag
                    String bankNum = selected.getBank_num();
                    String bankNumTail = ""; //截取银行卡号后四位
                    if (!TextUtils.isEmpty(bankNum)) {
                        bankNumTail = bankNum.substring(bankNum.length() - 4);
                    }
                    PersonalInfo personalInfo = ((GalreTecApplication) getApplication()).getDataManager(WithdrawForNormalActivity.this).getUserInfo();
                    bankNameTv.setText(String.format("%1$s(%2$s)", personalInfo.getRealname(), bankNumTail));
                }
            });

            popWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a touch
            // outside the pop-up dismiss it, which in turn runs the alpha restore below.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setAnimationStyle(R.style.anim_menu_bottombar);
            // 关闭时恢复背景透明度
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = WithdrawForNormalActivity.this.getWindow().getAttributes();
                    layoutParams.alpha = 1.0f;
                    WithdrawForNormalActivity.this.getWindow().setAttributes(layoutParams);
                }
            });
        }
        // Skipped when the pop-up is already open, so it is not shown a second time.
        if (!popWindow.isShowing()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.8f; //设置背景透明
            getWindow().setAttributes(layoutParams);
            // Anchored to the bottom edge of the screen's root lnr_withdraw layout.
            popWindow.showAtLocation((View) findViewById(R.id.lnr_withdraw), Gravity.BOTTOM, 0, 0);
        }

        // A failed or empty fetch leaves bankCardItems null, so the next time the pop-up opens it
        // fetches again.
        if (bankCardItems == null) {
            getBankList();
        }
    }

    private Subscription listSubscribe;
    /**
     * Requests page 1 of the bound cards. On "0000" with info present, the list is stored, handed
     * to the pop-up adapter and its first row is marked. Marking row 0 does not change the tag, so
     * the card that gets sent stays the one shown until a row is tapped.
     */
    private void getBankList() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("page", "1");

        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        RetrofitService service = retrofitUtils.create(RetrofitService.class);

        listSubscribe = service.bankCardList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BankCardData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Toast.makeText(WithdrawForNormalActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BankCardData data) {
                        if ("0000".equals(data.getStatus())) {

                            BankCardInfo infos = data.getInfo();
                            if (infos != null) {
                                bankCardItems = infos.getList();
                                // bankCardAdapter exists at this point because showPopWindow
                                // creates it before it calls this method.
                                bankCardAdapter.addMore(bankCardItems);
                                bankCardAdapter.checkSelectedItem(0);
                            }
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        }

                    }
                });
    }

    /** 限制最多两位小数并校验提现金额*/
    public class Edit2PointTextWatcher implements TextWatcher {
        /**
         * et is the field being watched, and the watcher also rewrites it; tv receives the
         * validation or tax message.
         */
        private EditText et;
        private TextView tv;
        /**
         * The limits stay strings and are parsed with Double.parseDouble on every check.
         */
        private String minLimitMoney, maxLimitMoney, balanceMoney, taxRate; //最小限额 最大限额  账户余额  税率

        /**
         * Leaves tv and the limits null; this activity only uses the three-argument constructor.
         */
        public Edit2PointTextWatcher(EditText et) {
            this.et = et;
        }

        /**
         * 最多两位小数
         *
         * @param et EditText
         */
        public Edit2PointTextWatcher(EditText et, TextView tv, WithdrawInfo data) {
            this.tv = tv;
            this.et = et;

            minLimitMoney = data.getCash_min_money();
            maxLimitMoney = data.getCash_max_money();
            balanceMoney = data.getAccount_money();
            taxRate = data.getCash_fee_rate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Normalizes the text first, then validates it. et.setText inside this callback runs
            // the callback again with the corrected text, and the outer call then carries on with
            // its own local s.
            if (s.toString().contains(".")) {
                // 允许输入两位小数
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    // Example: "12.345" has its dot at index 2 and a length of 6, so 6 - 1 - 2 = 3
                    // digits follow the dot. The text is cut at index 2 + 3, giving "12.34".
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    et.setText(s);
                    et.setSelection(s.length());
                }
            }

            // substring(0) is the whole trimmed text, so this matches only a lone "."; it becomes
            // "0." with the cursor after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                et.setText(s);
                et.setSelection(2); // 光标后移一位
            }
            //首位为0且后面不是小数点时只保留0
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // For "05" the second character is not a dot, so the text is cut to "0" and the
                // method returns; "0.5" passes through unchanged.
                if (!s.toString().substring(1, 2).equals(".")) {
                    et.setText(s.subSequence(0, 1));
                    et.setSelection(1); // 光标后移一位
                    return;
                }
            }

            if (!TextUtils.isEmpty(s)) {
                //校验
                if (Double.parseDouble(s.toString()) > Double.parseDouble(balanceMoney)) {
                    tv.setText("输入金额超过可提现余额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }

                if (Double.parseDouble(s.toString()) < Double.parseDouble(minLimitMoney)) {
                    tv.setText("输入金额不能少于最小提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }

                if (Double.parseDouble(s.toString()) > Double.parseDouble(maxLimitMoney)) {
                    tv.setText("输入金额不能多于最大提现金额");
                    tv.setTextColor(Color.RED);
                    withdrawBtn.setEnabled(false);
                    withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
                    return;
                }

                // The amount, the rate and 0.01 go through MathExtend.multiply, and the result is
                // formatted to two decimal places with %.2f before it is shown.
                String taxMoney = MathExtend.multiply(s.toString(), MathExtend.multiply(taxRate, "0.01"));
                taxMoney = String.format("%.2f", Double.parseDouble(taxMoney));
                tv.setText(String.format("本次提现需缴纳个人所得税%1$s元", taxMoney));
                tv.setTextColor(Color.RED);
                withdrawBtn.setEnabled(true);
                // Passing every check is the only path that enables submit and gives it back its
                // selector background.
                withdrawBtn.setBackgroundResource(R.drawable.btn_rectangle_selector);
            } else {
                // Empty text clears the message and keeps submit disabled.
                tv.setText("");
                tv.setTextColor(Color.BLACK);
                withdrawBtn.setEnabled(false);
                withdrawBtn.setBackgroundColor(getResources().getColor(R.color.btn_enable_gray));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Builds a new pay-password dialog on each call and rebinds errorTv and gridPasswordView to
     * it. Filling the grid sends the request through applyWithdraw. The forgot link closes the
     * dialog, sets AppConfig.curSource to 7 and opens the pay-password setup screen.
     */
    private void showPayPwdDialog() {
        //支付密码弹窗
        pswDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_amount_pay);
        Button closeBtn = (Button) pswDialog.findViewById(R.id.btn_dialog_inputPwd_close);
        errorTv = (TextView) pswDialog.findViewById(R.id.tv_input_pwd_error);
        gridPasswordView = (GridPasswordView) pswDialog.findViewById(R.id.pv_input_pwd);
        TextView forgetPayPassTv = (TextView) pswDialog.findViewById(R.id.tv_pay_forgetPayPsw);

        closeBtn.setOnClickListener(new View.OnClickListener() {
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
                //执行提现操作
                applyWithdraw(psw);

            }
        });
        forgetPayPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pswDialog.dismiss();

                Intent intent = new Intent(WithdrawForNormalActivity.this, PayPasswordSettingSmsNewActivity.class);
                // A static value written just before the launch; it is not put into the intent.
                AppConfig.curSource = 7;
                startActivity(intent);

            }
        });
        //模拟点击事件,自动弹出输入法
        gridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 250 ms delay means this click runs after pswDialog.show() below has been
                // called.
                gridPasswordView.performClick();
            }
        }, 250);

        pswDialog.setCancelable(true);
        // Cancelable, so back closes the dialog without sending anything.
        pswDialog.show();
    }

}
